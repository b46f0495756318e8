/*
 * Shows the products of a sub-category with image, name, total and remaining counts and a progress
 * bar, and lets a logged-in user add a product to the shopping cart. A button click first checks
 * the "login" preference through the hosting BaseActivity. If the user is logged in, it picks a
 * quantity from the item's minimum share and sends an add-to-cart request through a
 * BaseHttpAsyncTask. Otherwise it opens LoginActivity. When the request succeeds it posts
 * "refresh_cart" and "update_cart" on the UI bus; on code 101 it resets the stored account
 * preferences, posts "exit" and sends the user to login.
 */
package com.norvato.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvato.R;
import com.norvato.activity.BaseActivity;
import com.norvato.activity.LoginActivity;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.RobTravel;
import com.norvato.result.BaseResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商品子分类
 */
public class ChildClassifyAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, RobTravel> {
    /**
     * The preference and toast calls cast this to BaseActivity, so the adapter must be built with a BaseActivity.
     */
    private Context mContext;

    public ChildClassifyAdapter(List<RobTravel> mDataList, Context context) {
        super(mDataList);
        mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_child_classify, parent, false);
        BaseRecyclerViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final RobTravel data) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UrlImageViewHelper.setUrlDrawable(viewHolder.ivGoods, data.getPicUrl());
        // The extra image is hidden only when the minimum share is "1"; any other value, null
        // included, shows it.
        if ("1".equals(data.getMinQuotient())) {
            viewHolder.ivTen.setVisibility(View.GONE);
        } else {
            viewHolder.ivTen.setVisibility(View.VISIBLE);
        }

        // A total of "0" only resets the progress and leaves the bar's max as it was.
        if ("0".equals(data.getTotal())) {
            viewHolder.pbResultProgress.setProgress(0);
        } else {
            // For example, total "50" and paid "12" give a bar with max 50 and progress 12;
            // setStrToInt yields -1 for blank or non-digit text.
            viewHolder.pbResultProgress.setMax(setStrToInt(data.getTotal()));
            viewHolder.pbResultProgress.setProgress(setStrToInt(data.getPaidTotal()));
        }

        viewHolder.tvGoodsName.setText(data.getName());
        viewHolder.tvTotalNum.setText("总需" + data.getTotal() + "次");

        // These parse the raw strings directly, so total "50" and paid "12" give 38 and the label
        // "剩余38".
        int lastSum = Integer.parseInt(data.getTotal()) - Integer.parseInt(data.getPaidTotal());
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("剩余" + lastSum);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff0080ff);
        // The span starts at index 2, after the two-character "剩余" label, so only the number is
        // colored.
        stringBuilder.setSpan(colorSpan, 2, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        viewHolder.tvRemainNum.setText(stringBuilder);

        viewHolder.btnAddList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateLogin()) {
                    String num = "";
                    // A minimum share of "10" adds 20 and "1" adds 5; any other value sends an
                    // empty quantity string.
                    if ("10".equals(data.getMinQuotient())) {
                        num = "20";
                    } else if ("1".equals(data.getMinQuotient())) {
                        num = "5";
                    }
                    addCartByHttp(data.getPid(), num);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * 验证登录状态是否在登录中
     */
    private boolean validateLogin() {
        // Returns true only when the "login" preference equals "login_in"; any other value,
        // missing included, first clears the "COMMON" preferences and then returns false.
        boolean isLogin = true;
        String status = ((BaseActivity) mContext).readPreference("login");
        if ("login_in".equals(status)) {
            isLogin = true;
        } else {
            ((BaseActivity) mContext).deleteAllPreference("COMMON");
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * 添加到购物车中
     *
     * @param pid 商品ID
     * @param num 增加的商品数量
     */
    private void addCartByHttp(final String pid, final String num) {
        // The token is read from preferences when run executes, and onCompleteTask branches on the
        // result code.
        new BaseHttpAsyncTask<Void, Void, BaseResult>(mContext, true) {
            @Override
            protected BaseResult run(Void... params) {
                return HttpRequestUtil.getInstance().addShopCart(pid, num, ((BaseActivity) mContext).readPreference("token"));
            }

            @Override
            protected void onCompleteTask(BaseResult result) {
                // Code 0 means the server accepted the request; the two bus messages let other
                // screens reload cart data.
                if (result.getCode() == 0) {// 返回成功
                    ((BaseActivity) mContext).showMyToast("添加成功！");
                    BusProvider.getUIBusInstance().post("refresh_cart");
                    BusProvider.getUIBusInstance().post("update_cart");
                } else if (result.getCode() == 101) {
                    ((BaseActivity) mContext).writePreference("login", "login_out");
                    ((BaseActivity) mContext).writePreference("token", "");
                    ((BaseActivity) mContext).writePreference("id", "");
                    ((BaseActivity) mContext).writePreference("uid", "");
                    ((BaseActivity) mContext).writePreference("phone", "");
                    ((BaseActivity) mContext).writePreference("nickname", "");
                    ((BaseActivity) mContext).writePreference("province", "");
                    ((BaseActivity) mContext).writePreference("city", "");
                    ((BaseActivity) mContext).writePreference("status", "");
                    ((BaseActivity) mContext).writePreference("headurl", "");
                    ((BaseActivity) mContext).writePreference("email", "");
                    ((BaseActivity) mContext).writePreference("gender", "");
                    ((BaseActivity) mContext).writePreference("address", "");
                    // Code 101 reaches here after "login" is set to "login_out" and every other
                    // stored account field is set to empty; "exit" is posted before LoginActivity
                    // is opened.
                    BusProvider.getUIBusInstance().post("exit");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    // An empty server message falls back to a generic error toast.
                    if (StringUtil.isEmpty(result.getMsg())) {
                        ((BaseActivity) mContext).showMyToast("服务器异常，请稍后再试！");
                    } else {
                        ((BaseActivity) mContext).showMyToast(result.getMsg());
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns -1 for null, blank or non-digit text, so "12" gives 12 and "1a" gives -1. A digit
     * string beyond int range passes the check, and parseInt then throws NumberFormatException.
     */
    private int setStrToInt(String str) {
        int number = -1;
        if (!StringUtil.isBlank(str) && isNumeric(str)) {
            number = Integer.parseInt(str);
        }
        return number;
    }

    private boolean isNumeric(String str) {
        // The whole string must be digits, so "-3" and "1.5" fail; an empty string would match,
        // but setStrToInt rejects blank text first.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public class ViewHolder extends BaseRecyclerViewHolder {
        public ImageView ivGoods;
        public ImageView ivTen;
        public TextView tvGoodsName;
        public ProgressBar pbResultProgress;
        public TextView tvTotalNum;
        public TextView tvRemainNum;
        private Button btnAddList;

        public ViewHolder(View itemView) {
            super(itemView);
            ivGoods = (ImageView) itemView.findViewById(R.id.iv_goods);
            ivTen = (ImageView) itemView.findViewById(R.id.iv_ten);
            tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            pbResultProgress = (ProgressBar) itemView.findViewById(R.id.pb_result_progress);
            tvTotalNum = (TextView) itemView.findViewById(R.id.tv_totalnum);
            tvRemainNum = (TextView) itemView.findViewById(R.id.tv_remain_num);
            btnAddList = (Button) itemView.findViewById(R.id.btn_add_list);
        }
    }
}
