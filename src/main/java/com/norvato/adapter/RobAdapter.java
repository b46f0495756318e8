/*
 * Shows RobTravel products as item_rob_travel cards with a picture, name, required total, progress
 * and a corner mark, and wires each card's add button to a cart request. A click checks the stored
 * login flag, then either opens LoginActivity or calls addCartByHttp. addCartByHttp sends the
 * product id, a unit value derived from the minimum quotient and the stored token, then reacts to
 * the result code. Preference reads and writes and toasts cast mContext to BaseFragmentActivity,
 * so the context must be one.
 */
package com.norvato.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.squareup.otto.Produce;
import com.norvato.R;
import com.norvato.activity.BaseFragmentActivity;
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

public class RobAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, RobTravel> {
    private Context mContext;
    private MyOnClickListener myOnClickListener;

    public RobAdapter(List<RobTravel> list, Context context) {
        super(list);
        this.mContext = context;
    }

    @Override
    public BaseRecyclerAdapter.BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rob_travel, parent, false);
        BaseRecyclerAdapter.BaseRecyclerViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseRecyclerViewHolder holder,
                                    final int position, final RobTravel data) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UrlImageViewHelper.setUrlDrawable(viewHolder.ivPic, data.getPicUrl());
        viewHolder.mTitle.setText(data.getName()); //商品名称
        //总需
        viewHolder.tvPrice.setText("总需" + data.getTotal() + "人次");
        //百分比
        if ("0".equals(data.getTotal())) {
            // Only the literal total "0" lands here, so the division below never runs with that
            // value. The text then shows "0" with no percent sign.
            viewHolder.tvProgress.setText("0");
            viewHolder.progress.setProgress(0);
        } else {
            // Integer math truncates: paid "30" of total "120" gives 30*100/120 = 25, shown as
            // "25%". Non-numeric strings become -1 through setStrToInt.
            viewHolder.tvProgress.setText(setStrToInt(data.getPaidTotal()) * 100 / setStrToInt(data.getTotal()) + "%");
            // The bar's max is the total and its progress the paid count, so it fills in the same
            // proportion as the percent text.
            viewHolder.progress.setMax(setStrToInt(data.getTotal()));
            viewHolder.progress.setProgress(setStrToInt(data.getPaidTotal()));
        }
        //参与抢角标
        viewHolder.ivMark.setVisibility(View.GONE);
        // The mark is reset to GONE just above because holders are recycled. It reappears only
        // when the minimum quotient is exactly "10".
        if ("10".equals(data.getMinQuotient())) {
            viewHolder.ivMark.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind so that it captures this position's data instead of
        // keeping the one left by a recycled holder.
        viewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateLogin()) {
                    String limitUnits = "";
                    // Minimum quotient "10" sends "20", "1" sends "5", and any other value sends
                    // the empty string as the unit count.
                    if ("10".equals(data.getMinQuotient())) {
                        limitUnits = "20";
                    } else if ("1".equals(data.getMinQuotient())) {
                        limitUnits = "5";
                    }
                    addCartByHttp(data.getPid(), limitUnits);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);

                }
            }
        });

    }

    /**
     * Treats the user as logged in only when the "login" preference equals "login_in". On any
     * other value, null included, it also calls deleteAllPreference("COMMON") before returning
     * false.
     */
    private boolean validateLogin() {

        String login = ((BaseFragmentActivity) mContext).readPreference("login");
        boolean flag = false;
        if ("login_in".equals(login)) {
            flag = true;
        } else {
            ((BaseFragmentActivity) mContext).deleteAllPreference("COMMON");
        }
        return flag;
    }

    /**
     * Otto producer for String events: when this object is registered on a bus, new String
     * subscribers are handed "0".
     */
    @Produce
    public String change() {
        return "0";
    }

    //添加购物车
    private void addCartByHttp(final String productId, final String num) {
        // run calls addShopCart with the token read from preferences, and onCompleteTask handles
        // the BaseResult it returns.
        new BaseHttpAsyncTask<Void, Void, BaseResult>(mContext, true) {

            @Override
            protected void onCompleteTask(BaseResult baseResult) {
                // Code 0 posts "update_cart", shows a success toast, then posts "refresh_cart" on
                // the UI bus, in that order.
                if (baseResult.getCode() == 0) {
                    BusProvider.getUIBusInstance().post("update_cart");
                    ((BaseFragmentActivity) mContext).showMyToast("添加成功！");
                    BusProvider.getUIBusInstance().post("refresh_cart");
                } else if (baseResult.getCode() == 101) {
                    ((BaseFragmentActivity) mContext).writePreference("login", "login_out");
                    ((BaseFragmentActivity) mContext).writePreference("token", "");
                    ((BaseFragmentActivity) mContext).writePreference("id", "");
                    ((BaseFragmentActivity) mContext).writePreference("uid", "");
                    ((BaseFragmentActivity) mContext).writePreference("phone", "");
                    ((BaseFragmentActivity) mContext).writePreference("nickname", "");
                    ((BaseFragmentActivity) mContext).writePreference("province", "");
                    ((BaseFragmentActivity) mContext).writePreference("city", "");
                    ((BaseFragmentActivity) mContext).writePreference("status", "");
                    ((BaseFragmentActivity) mContext).writePreference("headurl", "");
                    ((BaseFragmentActivity) mContext).writePreference("email", "");
                    ((BaseFragmentActivity) mContext).writePreference("gender", "");
                    ((BaseFragmentActivity) mContext).writePreference("address", "");
                    // On code 101 the login flag is set to "login_out" and the stored profile
                    // fields are blanked. Then "exit" is posted and LoginActivity is started.
                    BusProvider.getUIBusInstance().post("exit");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);

                } else {
                    // Any other code shows the server's message, or a fixed fallback text when
                    // that message is empty.
                    if (StringUtil.isEmpty(baseResult.getMsg()))
                        ((BaseFragmentActivity) mContext).showMyToast("服务器异常，请稍后再试！");
                    else
                        ((BaseFragmentActivity) mContext).showMyToast(baseResult.getMsg());
                }
            }

            @Override
            protected BaseResult run(Void... params) {
                BaseResult baseResult = HttpRequestUtil.getInstance().addShopCart(productId, num, ((BaseFragmentActivity) mContext).readPreference("token"));
                return baseResult;
            }
        }.execute();
    }

    /**
     * Field initializers run after super(mView) returns, so each findView lookup happens once per
     * holder, at construction.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        //商品名称
        public TextView mTitle = (TextView) findView(R.id.tv_goods_title);
        //百分比
        public TextView tvProgress = (TextView) findView(R.id.tv_progress);
        //价格
        public TextView tvPrice = (TextView) findView(R.id.tv_price);
        //图片
        public ImageView ivPic = (ImageView) findView(R.id.iv_content);
        //角标
        public ImageView ivMark = (ImageView) findView(R.id.iv_mark);
        public ProgressBar progress = (ProgressBar) findView(R.id.pb_result_progress);
        public Button btnAdd = (Button) findView(R.id.btn_add_list);

        protected ViewHolder(View mView) {
            super(mView);
        }
    }

    /**
     * Returns -1 for blank input or input with non-digit characters, such as "-5" or "1.5". A
     * digit string beyond the int range makes Integer.parseInt throw NumberFormatException.
     */
    private int setStrToInt(String s) {
        int value = -1;
        if (!StringUtil.isBlank(s) && isNumeric(s)) {
            value = Integer.parseInt(s);
        }
        return value;
    }

    private boolean isNumeric(String str) {
        // The pattern allows zero or more digits, so an empty string matches. setStrToInt rejects
        // blank input before calling this.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }


    public interface MyOnClickListener {
        void notice();
    }

    public void setMyOnClickListener(MyOnClickListener listener) {
        this.myOnClickListener = listener;
    }
}
