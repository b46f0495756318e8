/*
 * Binds shopping-cart entries (ShopCartInfo) to list rows, each showing a goods picture, period
 * and name, a "total / remaining" line with the remaining count coloured, and an editable purchase
 * count with minus and plus buttons. Every count change is written into the row's ShopCartInfo
 * through setTotal, and then the OnClickCountListener gets the whole list and the sum of all
 * totals from getTotalPrice. A focus listener keeps tagPos on the focused row, so that the text
 * watcher writes typed text only for that row. On focus loss it corrects the text to the row's
 * quotient. Optional checkboxes, switched by onCheck, keep checked positions in the caller's
 * checkList.
 */
package com.norvato.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvato.R;
import com.norvato.interfaces.OnClickCountListener;
import com.norvato.model.ShopCartInfo;

import java.util.ArrayList;
import java.util.List;

public class ShopCartAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ShopCartInfo> {
    public static final String STATE_BTN_MINUS = "minus"; //点击减按钮
    public static final String STATE_BTN_ADD = "add";//点击加按钮
    /**
     * Must be set before any count changes, because the watcher and button handlers call it
     * without a null check.
     */
    private OnClickCountListener mListener;

    public void setOnClickCountListener(OnClickCountListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Shared with the caller; holds the positions of checked rows, and is cleared whenever rows
     * bind with checkboxes hidden.
     */
    private ArrayList<Integer> checkList = null;
    private boolean showCheck = false;

    private Context mContext;
    /**
     * Position of the row whose count field has focus, or -1 when none; afterTextChanged writes
     * data only while it matches its own row.
     */
    private int tagPos = -1;

    /**
     * The same list given to the superclass; it is summed by getTotalPrice and passed whole to the
     * listener.
     */
    private List<ShopCartInfo> mDataList;


    public ShopCartAdapter(List<ShopCartInfo> data, ArrayList<Integer> checkList, Context mContext) {
        super(data);
        this.checkList = checkList;
        mDataList = data;
        this.mContext = mContext;
    }


    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_shopping_cart, parent, false);
        BaseRecyclerViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, final ShopCartInfo data) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        whetherChecked(viewHolder, position);
        // A minimum quotient of exactly "10" shows the ten-only badge; any other value hides it,
        // since the view may be reused.
        if ("10".equals(data.getRobInfo().getMinQuotient())) {
            ((ViewHolder) holder).ivFlagTen.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) holder).ivFlagTen.setVisibility(View.GONE);
        }
        UrlImageViewHelper.setUrlDrawable(((ViewHolder) holder).ivGoods, data.getRobInfo().getPicUrl(), R.drawable.icon_empty_rob_record);
        ((ViewHolder) holder).tvGoodsName.setText("(第" + data.getRobInfo().getPeriods() + "期)" + data.getRobInfo().getName());

        // Both fields must parse as int; e.g. total "100", paid "37" gives 63.
        int lastSum = Integer.parseInt(data.getRobInfo().getTotal()) - Integer.parseInt(data.getRobInfo().getPaidTotal());
        SpannableStringBuilder style = new SpannableStringBuilder("总需：" + data.getRobInfo().getTotal() + "人次，剩余" + lastSum + "人次");
        ForegroundColorSpan span = new ForegroundColorSpan(0xff1966ff);
        int lastSumLength = String.valueOf(lastSum).length();
        // The text ends with the digits of lastSum followed by the two characters "人次", so the
        // span runs from length-2-digits to length-2; for "…剩余63人次" that colours just "63".
        style.setSpan(span, style.length() - 2 - lastSumLength, style.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ((ViewHolder) holder).tvJoinNum.setText(style);

        // The watcher of the row this view showed before goes first, so it cannot take this row's
        // text into that row's data.
        viewHolder.etChangeNum.removeTextChangedListener(viewHolder.watcher);
        ((ViewHolder) holder).etChangeNum.setText(data.getTotal());
        ((ViewHolder) holder).etChangeNum.setFocusable(true);
        ((ViewHolder) holder).etChangeNum.setFocusableInTouchMode(true);
        // The position tag lets the focus listener find this field through findViewWithTag, which
        // matches the view itself.
        viewHolder.etChangeNum.setTag(position);
        ((ViewHolder) holder).etChangeNum.addTextChangedListener(viewHolder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (tagPos == position) {
                    // Empty or "0" text is not stored; the focus-loss handler replaces it later
                    // with a valid count.
                    if (editable == null || "".equals(editable.toString()) || "0".equals(editable.toString())) {
                        tagPos = position;
                    } else {
                        data.setTotal(editable.toString());
                        mListener.onClickCount(mDataList, getTotalPrice());
                    }
                }
            }
        });

        ((ViewHolder) holder).etChangeNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus loss, empty or "0" becomes the minimum ("10" or "1"); with quotient
                // "10", values under 10 become 10, and larger ones round down, e.g. 47 to 40.
                // These setText calls run while tagPos still equals position, so the watcher
                // stores the corrected value and notifies the listener before tagPos is reset.
                if (!b) {
                    EditText et = (EditText) view.findViewWithTag(position);
                    String num = et.getText().toString();
                    if ("".equals(num) || "0".equals(num)) {
                        if ("10".equals(data.getRobInfo().getMinQuotient())) {
                            et.setText("10");
                        } else {
                            et.setText("1");
                        }
                    } else {
                        if ("10".equals(data.getRobInfo().getMinQuotient())) {
                            if (Integer.parseInt(num) < 10) {
                                et.setText("10");
                            } else if (Integer.parseInt(num) > 10) {
                                if (Integer.parseInt(num) % 10 != 0) {
                                    et.setText(String.valueOf(Integer.parseInt(num) / 10 * 10));
                                }
                            }
                        }
                    }
                    tagPos = -1;
                } else {
                    tagPos = position;
                }
            }
        });
        ((ViewHolder) holder).ivCutNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minus button steps one quotient down but not below one quotient, stores it,
                // reports the new total and moves the cursor to the end.
                String numString = getBuyNumber(STATE_BTN_MINUS, viewHolder.etChangeNum.getText().toString(), data.getRobInfo().getMinQuotient());
                viewHolder.etChangeNum.setText(numString);
                data.setTotal(numString);
                mListener.onClickCount(mDataList, getTotalPrice());
                viewHolder.etChangeNum.setSelection(numString.length());
            }
        });

        ((ViewHolder) holder).ivAddNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus button rounds the current text down to a multiple of the quotient and
                // adds one quotient, e.g. "37" with quotient 10 gives "40".
                String numString = getBuyNumber(STATE_BTN_ADD, viewHolder.etChangeNum.getText().toString(), data.getRobInfo().getMinQuotient());
                viewHolder.etChangeNum.setText(numString);
                data.setTotal(numString);
                mListener.onClickCount(mDataList, getTotalPrice());
                viewHolder.etChangeNum.setSelection(numString.length());
            }
        });

    }

    /**
     * With checkboxes shown, the tag is set before setChecked, so the listener left from an
     * earlier bind reads this row's position. Hidden checkboxes clear the whole checkList.
     */
    private void whetherChecked(final ViewHolder viewHolder, final int position) {
        if (showCheck) {
            viewHolder.cbChoice.setTag(new Integer(position));
            if (checkList != null) {
                viewHolder.cbChoice.setChecked(checkList.contains(new Integer(position)));
            } else {
                viewHolder.cbChoice.setChecked(false);
            }
            onChecked(viewHolder);
            viewHolder.cbChoice.setVisibility(View.VISIBLE);
        } else {
            if (checkList != null) {
                checkList.clear();
            }
            viewHolder.cbChoice.setChecked(false);
            viewHolder.cbChoice.setVisibility(View.GONE);
        }
    }

    /**
     * 计算总支付人次
     */
    private int getTotalPrice() {
        // Every item's total must parse as int; an empty or non-numeric total throws
        // NumberFormatException.
        int temp = 0;
        for (ShopCartInfo rt : mDataList) {
            temp += Integer.parseInt(rt.getTotal());
        }
        return temp;
    }

    private void onChecked(final ViewHolder viewHolder) {
        //checkbox的选中状态发生改变时的回调
        viewHolder.cbChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The position comes from the tag rather than a captured value, so a reused view
                // updates the row it now shows.
                int pos = (Integer) (viewHolder.cbChoice.getTag());
                if (b) {
                    if (!checkList.contains(pos)) {
                        checkList.add(new Integer(pos));
                    }
                } else {
                    if (checkList.contains(pos)) {
                        checkList.remove(new Integer(pos));
                    }
                }
            }
        });
    }

    /**
     * 获取最终购买的单次金额
     */
    private String getBuyNumber(String flag, String buyNum, String quotient) {
        String s = "";
        int showNum = Integer.parseInt(quotient);
        // Rounds the typed count down to a multiple of the quotient; an empty count counts as 0. The
        // quotient must parse and be nonzero.
        int tempNum = ("".equals(buyNum) ? 0 : Integer.parseInt(buyNum)) / showNum * showNum;
        // Minus example with quotient 10: "37" gives tempNum 30, and t 20 is returned; "10" gives
        // t 0, so the quotient 10 itself is returned. An unknown flag also returns the quotient.
        if (STATE_BTN_MINUS.equals(flag)) {
            int t = tempNum - showNum;
            if (t > 0) {
                showNum = t;
            }
            s = String.valueOf(showNum);

        } else if (STATE_BTN_ADD.equals(flag)) {
            s = String.valueOf(showNum + tempNum);

        } else {
            s = String.valueOf(showNum);
        }
        return s;
    }

    //设置复选框是否显示
    public void onCheck(boolean b) {
        // Rebinding every row applies the new visibility, and hiding the checkboxes empties
        // checkList.
        showCheck = b;
        notifyDataSetChanged();
    }

    public class ViewHolder extends BaseRecyclerViewHolder {

        public CheckBox cbChoice;
        public ImageView ivGoods, ivCutNumber, ivAddNumber, ivFlagTen;
        public TextView tvGoodsName, tvJoinNum;
        public EditText etChangeNum;
        /**
         * Holds the watcher last attached to etChangeNum, so the next bind can remove it before
         * setting text.
         */
        public TextWatcher watcher;

        public ViewHolder(View itemView) {
            super(itemView);
            cbChoice = (CheckBox) itemView.findViewById(R.id.cb_choice);
            ivGoods = (ImageView) itemView.findViewById(R.id.iv_goods);
            ivCutNumber = (ImageView) itemView.findViewById(R.id.iv_cut_number);
            ivAddNumber = (ImageView) itemView.findViewById(R.id.iv_add_number);
            ivFlagTen = (ImageView) itemView.findViewById(R.id.iv_flag_ten);
            tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvJoinNum = (TextView) itemView.findViewById(R.id.tv_join_num);
            etChangeNum = (EditText) itemView.findViewById(R.id.et_change_num);
        }
    }

}
