/*
 * Shows the signed-in user's shopping cart in a pull-to-refresh RecyclerView, loads it from the
 * server, and lets the user delete selected items or submit the cart for checkout.
 * shopCartInfoList and checkList are shared with ShopCartAdapter, so in-place changes to them plus
 * a notify call are how the list view is updated. oldJsonData holds the last {pid,total} JSON sent
 * or loaded. Refresh, hiding and view destruction compare it with a fresh writeListJSON() and
 * upload only when quantities changed. An edit mode swaps the checkout bar for a selection bar,
 * and selected rows are removed through DeleteDialog, then deleteGoods. After each load or delete,
 * the item count is posted on the UI bus.
 */
package com.norvato.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.norvato.R;
import com.norvato.adapter.BaseRecyclerAdapter;
import com.norvato.adapter.ShopCartAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.interfaces.OnClickCountListener;
import com.norvato.model.ShopCartInfo;
import com.norvato.result.BaseResult;
import com.norvato.result.CartPayResult;
import com.norvato.result.ShopCartResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 购物车Fragment页面
 */
public class ShopCartFragment extends BaseFragment implements View.OnClickListener,OnClickCountListener {

    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private TextView tvTotal;
    private TextView tvPriceInfo;
    private TextView tvCancelPriceInfo;
    private TextView tvGoRob;
    private RecyclerView rvContent = null;
    private SwipeRefreshLayout swipeRefresh =null;
    private Button btnSurePrice;
    private Button btnDeletePrice;
    private CheckBox cbChoice;
    private RelativeLayout rlSureGoodsInfo;
    private RelativeLayout rlCancelGoodsInfo;
    private RelativeLayout rlContent;
    private LinearLayout llEmpty;

    private View view;
    private ShopCartAdapter adapter = null;
    /**
     * Backing list owned by this fragment and handed to the adapter. It is cleared and refilled in
     * place rather than replaced, so the adapter keeps seeing the same instance.
     */
    private List<ShopCartInfo> shopCartInfoList = null;
    /**
     * Positions of selected rows in shopCartInfoList, shared with the adapter. Values are indices,
     * not ids, so they are only valid until the list changes.
     */
    private ArrayList<Integer> checkList = null;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Last figure shown in the total label. The edit toggle re-renders it without recomputing.
     */
    private int totalPrice = 0;
    /**
     * Page size used by the load-more check. Only a list of exactly page * NUM items triggers
     * another page.
     */
    private final int NUM = 1000;
    private int page = 1;
    private int lastVisibleItem = 0;
    /**
     * Set to false by a row click just before it unchecks the select-all box. The box's listener
     * then keeps checkList instead of clearing it.
     */
    private boolean isCheckByItem = true;
    private boolean isEditMode = false;
    /**
     * Snapshot of the cart JSON taken after loading or before paying. Later syncs compare against
     * it so unchanged carts are not re-uploaded.
     */
    private String oldJsonData =null;
    private Bus bus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views must be found before listeners are bound. initData runs last because it
        // creates the list, checkList and adapter that the listeners read, then starts the first
        // load.
        view = inflater.inflate(R.layout.fragment_shop_cart, null);
        initView();
        bindView();
        initData();
        return view;
    }

    private void initView(){
        tvLeft = (TextView) view.findViewById(R.id.tv_left);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvRight = (TextView) view.findViewById(R.id.tv_right);
        tvTotal = (TextView) view.findViewById(R.id.tv_total);
        tvPriceInfo = (TextView) view.findViewById(R.id.tv_price_info);
        tvCancelPriceInfo = (TextView) view.findViewById(R.id.tv_cancel_price_info);
        tvGoRob = (TextView) view.findViewById(R.id.tv_go_rob);
        rlSureGoodsInfo = (RelativeLayout) view.findViewById(R.id.rl_sure_goodsinfo);
        rlCancelGoodsInfo = (RelativeLayout) view.findViewById(R.id.rl_cancel_goodsinfo);
        rlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
        llEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
        btnSurePrice = (Button) view.findViewById(R.id.btn_sure_price);
        btnDeletePrice = (Button) view.findViewById(R.id.btn_delete_price);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        cbChoice = (CheckBox) view.findViewById(R.id.cb_choice);
        swipeRefresh =(SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
    }

    private void bindView(){
        tvRight.setOnClickListener(this);
        btnSurePrice.setOnClickListener(this);
        btnDeletePrice.setOnClickListener(this);
        tvGoRob.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // Pushes any quantity edits to the server with an empty flag, so no pay screen
                // opens, before reloading. Both requests run asynchronously.
                if(oldJsonData != null&&!oldJsonData.equals(writeListJSON())){
                    getCartPayInfo("",writeListJSON(),false);
                }
                page = 1;
                getCartByType(true,false);
            }
        });
       rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
           @Override
           public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
               super.onScrollStateChanged(recyclerView, newState);
               // Loads more only when scrolling stops on the last item and the list is exactly
               // full for the pages so far. For example, 1000 items on page 1 moves to page 2,
               // while 999 items means there is nothing more to fetch.
               if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()
                       && shopCartInfoList.size() == (page * NUM)) {
                    page++;
                   getCartByType(false,true);
               }
           }
           @Override
               public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                   super.onScrolled(recyclerView, dx, dy);
                   //记录最后一个可见项的位置，用于加载更多
                   lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
               }
       });
        cbChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all rebuilds checkList as every index 0..size-1, replacing any partial
                // selection, so later removals by position stay consistent.
                if (isChecked) {
                    checkList.clear();
                    for (int i = 0; i < shopCartInfoList.size(); i++) {
                        checkList.add(i);
                    }
                    adapter.notifyDataSetChanged();
                    setTvCancelInfo();
                }else{
                    // Unchecking clears the selection only when the user unchecked the box
                    // directly. A row click that deselects one item leaves the other selections
                    // intact. The flag is always restored afterwards.
                    if(isCheckByItem){
                    checkList.clear();
                    adapter.notifyDataSetChanged();
                    setTvCancelInfo();
                    }
                    isCheckByItem = true;
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData(){
        bus = BusProvider.getUIBusInstance();
        tvLeft.setVisibility(View.GONE);
        tvTitle.setText("购物车");
        tvRight.setText("编辑");
        tvRight.setTextColor(0xffff4000);
        shopCartInfoList = new ArrayList<ShopCartInfo>();
        checkList = new ArrayList<Integer>();
        emptyLayout();
        // The list is still empty here, so this yields 0 until the server responds.
        totalPrice = getTotalPrice(shopCartInfoList);
        adapter = new ShopCartAdapter(shopCartInfoList, checkList, getActivity());
        adapter.setOnClickCountListener(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // In edit mode a row tap toggles both the row's checkbox and its index in
                // checkList. Outside edit mode the tap opens the goods detail screen.
                if (isEditMode) {
                    CheckBox childCheckBox = (CheckBox) view.findViewById(R.id.cb_choice);
                    if (childCheckBox.isChecked()) {
                        // Boxing the position picks List.remove(Object), which removes the
                        // matching value rather than the element at that index.
                        checkList.remove(new Integer(position));
                        setTvCancelInfo();
                        childCheckBox.setChecked(false);
                    } else {
                        checkList.add(new Integer(position));
                        setTvCancelInfo();
                        childCheckBox.setChecked(true);
                    }
                    // Selecting the last unselected row checks select-all. Its listener then
                    // refills checkList with all indices, which leaves the same set.
                    if (checkList.size() == shopCartInfoList.size()) {
                        cbChoice.setChecked(true);
                    } else {
                        // Cleared before unchecking a checked select-all so its listener leaves
                        // checkList alone; the listener sets the flag back to true. If select-all is
                        // already unchecked, no event fires, so the flag stays true.
                        isCheckByItem = !cbChoice.isChecked();
                        cbChoice.setChecked(false);
                    }
                }else{
                    Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
                    intent.putExtra("flags","underway");
                    // Passes the item's minimum quotient and pid to the detail screen, tagged as
                    // an ongoing item.
                    intent.putExtra("quotient",shopCartInfoList.get(position).getRobInfo().getMinQuotient());
                    intent.putExtra("pid",shopCartInfoList.get(position).getPid());
                    startActivity(intent);
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvContent.setLayoutManager(linearLayoutManager);
        rvContent.setAdapter(adapter);
        getCartByType(false,false);
    }


    private void emptyLayout(){
        // A non-empty cart shows the list, the bottom bars and the edit button. An empty cart
        // shows only the empty-state layout and hides the edit button, so edit mode can't be
        // entered.
        if(shopCartInfoList != null&&shopCartInfoList.size()>0){
            tvRight.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
            rlContent.setVisibility(View.VISIBLE);
        }else{
            llEmpty.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            tvRight.setVisibility(View.GONE);
            rlContent.setVisibility(View.GONE);
        }
    }

    /**
     * 获取合计价格
     */
    private int getTotalPrice(List<ShopCartInfo> data){
        // Sums each item's total string as an integer. For example, totals "20" and "35" give 55.
        // Non-numeric totals make parseInt throw.
        int temp = 0;
        for (ShopCartInfo info:data){
            temp += Integer.parseInt(info.getTotal());
        }
        return temp;
    }

    private void getStyleStr(int length,int num){
        // Also records num as totalPrice so the edit toggle can redraw the same figure later.
        totalPrice = num;
        SpannableStringBuilder style = new SpannableStringBuilder("共" + length + "件商品，总计");
        ForegroundColorSpan span = new ForegroundColorSpan(0xffff4000);
        // Colours only the count. The last 6 characters "件商品，总计" are excluded. For example, length
        // 3 gives "共3件商品，总计" (8 chars), so the span covers index 1 to 2, which is "3".
        style.setSpan(span, 1, style.length() - 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvTotal.setText(style);
        SpannableStringBuilder priceStyle = new SpannableStringBuilder(num + "元");
        // Colours every character except the trailing "元".
        priceStyle.setSpan(span, 0, priceStyle.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPriceInfo.setText(priceStyle);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_rob:
                Intent cartIntent = new Intent(getActivity(),MainActivity.class);
                //0表示第一个页面
                cartIntent.putExtra("curPage",0);
                startActivity(cartIntent);
                break;
            case R.id.btn_sure_price:
                // writeListJSON also rounds totals in place. Snapshotting first means the later
                // sync check compares against what was actually submitted.
                oldJsonData = writeListJSON();
                getCartPayInfo("pay",writeListJSON(),true);
                break;
            case R.id.btn_delete_price:
                // Without a network the toast is shown and the edit toggle is invoked, which
                // leaves edit mode, since this button is only visible there.
                if(!Util.isNetworkConnected(getActivity())){
                    showMyToast("没有网络连接");
                    onClick(tvRight);
                    break;
                }
                // The dialog is only offered with a non-empty selection. Its id string building
                // relies on that.
                if(checkList != null && checkList.size() > 0){
                    DeleteDialog dialog = new DeleteDialog(getActivity());
                    dialog.show();
                }else{
                    showMyToast("请选择要删除的商品。");
                }
                break;
            case R.id.tv_right:
                // Re-renders the totals bar from the stored totalPrice before switching modes.
                getStyleStr(shopCartInfoList.size(),totalPrice);
                if (isEditMode) {
                    tvRight.setText("编辑");
                    tvRight.setTextColor(0xffff4000);
                    rlSureGoodsInfo.setVisibility(View.VISIBLE);
                    rlCancelGoodsInfo.setVisibility(View.GONE);
                    isEditMode = false;
                } else {
                    tvRight.setText("完成");
                    tvRight.setTextColor(0xffff4000);
                    // Entering edit mode starts with nothing selected. With isCheckByItem true,
                    // unchecking select-all clears checkList, and the count label is reset to 0.
                    cbChoice.setChecked(false);
                    setTvCancelInfo();
                    rlSureGoodsInfo.setVisibility(View.GONE);
                    rlCancelGoodsInfo.setVisibility(View.VISIBLE);
                    isEditMode = true;
                }
                // Tells the adapter which mode to draw. emptyLayout then re-applies the empty or
                // non-empty visibility over the bars just toggled.
                adapter.onCheck(isEditMode);
                emptyLayout();
                break;
        }
    }


    /**
     * 提交购物车并获取结算信息
     */
    private void getCartPayInfo(final String flag,final String json,boolean isShow){
        // Uploads the cart JSON. The isShow flag controls the progress UI passed to
        // BaseHttpAsyncTask.
        new BaseHttpAsyncTask<Void, Void, CartPayResult>(getActivity(),isShow) {
            protected CartPayResult run(Void... params) {
                return	HttpRequestUtil.getInstance().getCartPayInfo(readPreference("token"),json);
            }
            protected void onCompleteTask(CartPayResult result) {
                //成功
                if(result.getCode() == 0){

                    // Only the "pay" flag opens the order screen, and only when the server returns
                    // at least one payable item. Silent syncs use "" and just update the server.
                    if(flag.equals("pay")){
                        if(result != null && result.getCartPayInfo().getList() != null && result.getCartPayInfo().getList().size() > 0){
                            Intent intent = new Intent(getActivity(), PayOrderActivity.class);
                            intent.putExtra("data",result.getCartPayInfo());
                            startActivity(intent);
                        }
                    }
                    //重新登录
                } else if(result.getCode() == 101){
                    writePreference("login", "login_out");
                    writePreference("token", "");
                    writePreference("id", "");
                    writePreference("uid", "");
                    writePreference("phone", "");
                    writePreference("nickname", "");
                    writePreference("province", "");
                    writePreference("city", "");
                    writePreference("status", "");
                    writePreference("headurl", "");
                    writePreference("email", "");
                    writePreference("gender", "");
                    writePreference("address", "");
                    BusProvider.getUIBusInstance().post("exit");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    // Falls back to a generic server-error toast when the server sends no message.
                    if(StringUtil.isBlank(result.getMsg())){
                        showMyToast("服务器异常，请稍后再试");
                    }else{
                        showMyToast(result.getMsg());
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds a JSON array of {pid,total} maps from the current list. Jackson returns "" if
     * serialization throws.
     */
    private String writeListJSON() {
        ObjectMapper objectMapper = new ObjectMapper();
        String data = "";
        List<HashMap> list = new ArrayList<HashMap>();
        list.clear();
        for (ShopCartInfo info:shopCartInfoList){
            // Items whose minimum quotient is "10" are forced to multiples of 10, and the items
            // are changed in place. A total under 10, including the -1 from a blank or non-numeric
            // string, becomes "10". Any value of 10 or more is rounded down, for example 37
            // becomes 30.
            if("10".equals(info.getRobInfo().getMinQuotient())){
                if(setStrToInt(info.getTotal()) < 10){
                    info.setTotal("10");
                }else if((setStrToInt(info.getTotal()) / 10) != 0){
                    info.setTotal(setStrToInt(info.getTotal()) / 10 * 10+"");
                }
            }
            HashMap<String ,String> map = new HashMap<String, String>();
            map.put("pid",info.getPid());
            map.put("total",info.getTotal());
            list.add(map);
        }
        try {
            data = objectMapper.writeValueAsString(list);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void setTvCancelInfo(){
        int i = 0;
        if(checkList!= null){
            i =  checkList.size();
        }
        // "全选\n共选中" is 6 characters, so the span runs from 6 to length-3 and covers only the
        // count. For example, 12 selected gives an 11-character string and colours indices 6 to 8,
        // which is "12".
        SpannableStringBuilder style = new SpannableStringBuilder("全选\n共选中" + i + "件商品");
        ForegroundColorSpan span = new ForegroundColorSpan(0xffff4000);
        style.setSpan(span, 6, style.length() - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvCancelPriceInfo.setText(style);
    }
    
    @Override
    public void onHiddenChanged(boolean hidden){
        // On hide, changed quantities are synced unless the cart is empty ("[]"). On show, the
        // list is reloaded without a progress indicator.
        if(hidden){
            if(oldJsonData != null&&!writeListJSON().equals("[]")&&!oldJsonData.equals(writeListJSON())){
                getCartPayInfo("",writeListJSON(),false);
            }
        }else{
            getCartByType(false,false);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Last chance to upload changed quantities before the view goes away.
        if(oldJsonData != null && !oldJsonData.equals(writeListJSON())){
            getCartPayInfo("",writeListJSON(),false);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops the list, the selection, the adapter and view references. swipeRefresh is nulled,
        // which is why finallyRun checks it for null.
        if(shopCartInfoList != null){
            shopCartInfoList.clear();
            shopCartInfoList=null;
        }
        if(checkList != null){
            checkList.clear();
            checkList=null;
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
            adapter=null;
        }
        if(rvContent != null){
            rvContent.setAdapter(null);
            rvContent=null;
        }
        swipeRefresh= null;
        super.onDestroy();
    }

    /**
     * 获取购物车列表
     */
    private void getCartByType(final boolean isRefresh,boolean isShow) {
        // Fetches the whole cart with the stored token. The page counter is not sent.
        new BaseHttpAsyncTask<Void, Void, ShopCartResult>(getActivity(),isShow) {
            protected ShopCartResult run(Void... params) {
                return	HttpRequestUtil.getInstance().getCartListInfo(readPreference("token"));
            }
            protected void onCompleteTask(ShopCartResult result) {
                //成功
                if(result.getCode() == 0){
                    if(isRefresh){
                        shopCartInfoList.clear();
                        swipeRefresh.setRefreshing(false);
                    }
                    // The list is cleared on every successful load, refresh or not. Only a
                    // non-empty result updates the totals, the snapshot and the adapter.
                    shopCartInfoList.clear();
                    if(result.getShopCartInfoList() != null && result.getShopCartInfoList().size() > 0){
                     shopCartInfoList.addAll(result.getShopCartInfoList());
                     getStyleStr(shopCartInfoList.size(),getTotalPrice(shopCartInfoList));
                     oldJsonData = writeListJSON();
                     adapter.notifyDataSetChanged();
                    }
                    emptyLayout();
                    // Broadcasts the new item count as a map under "total" on the UI bus.
                    HashMap hm =new HashMap();
                    hm.put("total",shopCartInfoList.size());
                    bus.post(hm);
                }else{
                    if(StringUtil.isBlank(result.getMsg())){
                        showMyToast("服务器异常，请稍后再试");
                    }else{
                        showMyToast(result.getMsg());
                    }
                }
            }

            @Override
            protected void finallyRun() {
                super.finallyRun();
                if(swipeRefresh != null&&swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
            }

        }.execute();
    }

    /**
     * 删除
     */
    private void deleteGoods(boolean isShow,final String ids) {
        // Sends the comma-joined item ids built in DeleteDialog.
        new BaseHttpAsyncTask<Void, Void, BaseResult>(getActivity(),isShow) {
            protected BaseResult run(Void... params) {
                return	HttpRequestUtil.getInstance().deleteCart(readPreference("token"),ids);
            }
            protected void onCompleteTask(BaseResult result) {
                //成功
                if(result.getCode() == 0){
                    showMyToast("删除成功！");
                    for (int checked : checkList) {
                        // Each element is unboxed to an int, so List.remove(int) removes by
                        // position rather than by value, which is why the descending sort in the
                        // dialog is required.
                        shopCartInfoList.remove(checked);
                    }
                    checkList.clear();
                    getStyleStr(shopCartInfoList.size(),getTotalPrice(shopCartInfoList));
                    adapter.notifyDataSetChanged();
                    onClick(tvRight);
                    HashMap hm =new HashMap();
                    hm.put("total",shopCartInfoList.size());
                    bus.post(hm);
                }else{
                    if(StringUtil.isBlank(result.getMsg())){
                        showMyToast("服务器异常，请稍后再试");
                    }else{
                        showMyToast(result.getMsg());
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClickCount(List<ShopCartInfo> data, int sum) {
        int length = data.size();
        getStyleStr(length,sum);
    }

    private int setStrToInt( String str){
        // Returns -1 for blank strings and for anything that isn't all ASCII digits. For example,
        // "-5" and "3.5" give -1. Digit strings too large for an int make parseInt throw.
        int number = -1;
        if(!StringUtil.isBlank(str)&&isNumeric(str)){
            number = Integer.parseInt(str);
        }
        return number;
    }

    private boolean  isNumeric(String str){
        // "[0-9]*" with matches() requires the whole string to be digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Public hook that reloads the cart without a progress indicator.
     */
    public void refreshCart(){
        getCartByType(false,false);
    }

    /**
     * Inner class so it can read checkList and shopCartInfoList and call the fragment's methods.
     */
    public class DeleteDialog extends Dialog {
        private TextView tvCancel;
        private TextView tvConfirm;

        public DeleteDialog(Context context) {
            super(context, R.style.Dialog_Fullscreen);
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
            tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
            tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
            tvCancel.setText("取消");
            tvConfirm.setText("确认");
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network, the dialog leaves edit mode and closes without deleting.
                    if (!Util.isNetworkConnected(getActivity())) {
                        showMyToast("没有网络连接");
                        ShopCartFragment.this.onClick(tvRight);
                        dismiss();
                    } else {
                        dismiss();
                        // 从大到小删除，避免下标错位
                        Collections.sort(checkList, Collections.<Integer>reverseOrder());
                        // Joins the selected items' ids with commas and strips the trailing one.
                        // For example, indices [0,2] are sorted to [2,0] and give "id2,id0". The
                        // non-empty selection checked before showing the dialog keeps the
                        // substring in range.
                        StringBuilder sb = new StringBuilder();
                        for (int checked : checkList) {
                            sb.append(shopCartInfoList.get(checked).getId()).append(",");
                        }
                        String ids = sb.substring(0, sb.length() - 1);
                        deleteGoods(true, ids);
                    }
                }
            });
            setContentView(v);
            // The dialog closes only through its two buttons, not by back press or an outside tap.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Fixed width of 280dp converted to pixels, and the height wraps its content.
            layoutParams.width = Util.dip2px(context, 280);
            window.setAttributes(layoutParams);
            setFeatureDrawableAlpha(0, 0);
        }
    }
}
