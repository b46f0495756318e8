/*
 * Shows the user's saved addresses in a pull-to-refresh list, loaded from the server with the
 * token kept in preferences. onCreate finds the views, wires the click, refresh and scroll
 * listeners, then creates the adapter over the shared addressInfoList and starts the first load.
 * Each successful response replaces the list contents, switches between the list and the
 * empty-state view, and stores a default address in preferences. It then posts "update_address" on
 * the UI bus. Tapping a row or either add button opens ChangeAddressActivity for a result, and a
 * result code of 1 triggers a reload.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Produce;
import com.norvato.R;
import com.norvato.adapter.AddressListAdapter;
import com.norvato.adapter.BaseRecyclerAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.AddressInfo;
import com.norvato.result.AddressResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.HorizontalDividerItemDecoration;
import com.norvato.view.SyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseActivity implements View.OnClickListener{

    public static final String EXTRA_ADDRESSINFO = "addressinfo";
    public static final String EXTRA_ADDRESSINFO_POSITION = "position";
    public static final String EXTRA_TYPE_ADDRESS = "type_address";
    /**
     * Type value for editing an existing address; also used as the request code when a row is
     * opened.
     */
    public static final int EXTRA_TYPE_UPDATE_1 = 1;
    /**
     * Type value for a new address; also the request code for add launches, and
     * ChangeAddressActivity falls back to it when the type extra is missing.
     */
    public static final int EXTRA_TYPE_ADD_2 = 2;
    private SwipeRefreshLayout swipeRefresh = null;
    private RecyclerView recyclerView = null;
    private AddressListAdapter adapter = null;
    private List<AddressInfo> addressInfoList = null;
    private SyLinearLayoutManager layoutManager = null;
    /**
     * Page size for the scroll check: with page 1 the list must hold exactly 10 items before page
     * advances.
     */
    private final int NUM = 10;
    private int page = 1;
    private LinearLayout llLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private TextView tvAddAddress;
    /**
     * Written in onScrolled and read when scrolling stops, so the idle check sees the most recent
     * position.
     */
    private int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        initView();
        bindView();
        initData();
    }

    private void initView() {
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvAddAddress = (TextView) findViewById(R.id.tv_add_address);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
    }

    private void bindView() {
        llLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvAddAddress.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page is reset before the reload; isRefresh true makes a successful response stop
                // the swipe spinner.
                page = 1;
                getAddressByHttp(true, false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: scrolling stops with item 9 of 10 visible and page 1, so 9 + 1 == 10
                // and 10 == 1 * 10; page becomes 2 and a fetch runs without the loading indicator.
                if(newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == adapter.getItemCount()
                        && addressInfoList.size() == page*NUM){
                    page++;
                    getAddressByHttp(false, false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void initData() {
        tvTitle.setText("地址列表");
        tvRight.setText("添加地址");
        tvRight.setTextColor(0xFF1966FF);

        addressInfoList = new ArrayList<>();
        // The adapter is given this same list instance, so clearing or filling addressInfoList and
        // then calling notifyDataSetChanged is how the rows change.
        adapter = new AddressListAdapter(addressInfoList);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                Intent updateIntent = new Intent(AddressListActivity.this, ChangeAddressActivity.class);
                // The address, its row position and type 1 go to the edit screen; request code 1
                // matches that type.
                updateIntent.putExtra(EXTRA_ADDRESSINFO, addressInfoList.get(position));
                updateIntent.putExtra(EXTRA_ADDRESSINFO_POSITION, position);
                updateIntent.putExtra(EXTRA_TYPE_ADDRESS, EXTRA_TYPE_UPDATE_1);
                startActivityForResult(updateIntent, EXTRA_TYPE_UPDATE_1);
            }
        });

        layoutManager = new SyLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xFFB2B2B2)
                .margin(Util.dip2px(this, 16f), 0)
                .build());
        recyclerView.setAdapter(adapter);
        // Only the first load passes isShow true; every later call passes false.
        getAddressByHttp(false, true);
    }

    /**
     * isRefresh decides whether the swipe spinner is stopped on success; isShow is handed to the
     * task constructor.
     */
    private void getAddressByHttp(final boolean isRefresh, final boolean isShow) {
        new BaseHttpAsyncTask<Void, Void, AddressResult>(this, isShow) {

            @Override
            protected void onCompleteTask(AddressResult addressResult) {
                // onDestroy drops the list and the views, and an answer can still come after it.
                if (addressInfoList == null) {
                    return;
                }
                // Code 0 is success; any other code stops the spinner and shows either the server
                // message or a generic error when the message is blank.
                if (addressResult.getCode() == 0) {
                    if (isRefresh) {
                        addressInfoList.clear();
                        swipeRefresh.setRefreshing(false);
                    }
                    // The list is cleared on every success, not only on refresh, so each response
                    // replaces the contents instead of adding to them.
                    addressInfoList.clear();

                    // A null or empty list from the server shows the add-address prompt in place
                    // of the list.
                    if (addressResult.getAddressInfoList() != null && addressResult.getAddressInfoList().size() > 0) {
                        swipeRefresh.setVisibility(View.VISIBLE);
                        tvAddAddress.setVisibility(View.GONE);
                        addressInfoList.addAll(addressResult.getAddressInfoList());
                        //取默认地址
                        boolean hasDefault = false;
                        // The loop does not stop at the first match, so if several addresses are
                        // marked "true" the last one is the one stored.
                        for (AddressInfo addressInfo : addressInfoList) {
                            if ("true".equals(addressInfo.getIsDefault())) {
                                hasDefault = true;
                                writePreference("address", addressInfo.getAddress());
                            }
                        }
                        // With no address marked default, the first address in the response is
                        // stored instead.
                        if (!hasDefault) {
                            writePreference("address", addressInfoList.get(0).getAddress());
                        }
                    } else {
                        tvAddAddress.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.GONE);
                        // An empty string is stored when the user has no addresses.
                        writePreference("address","");
                    }
                    // update() supplies the "update_address" string posted to bus subscribers; the
                    // adapter is then told the data changed.
                    BusProvider.getUIBusInstance().post(update());
                                adapter.notifyDataSetChanged();
                } else if (StringUtil.isBlank(addressResult.getMsg())) {
                    swipeRefresh.setRefreshing(false);
                    showMyToast("服务器异常，请稍后再试");
                } else {
                    swipeRefresh.setRefreshing(false);
                    showMyToast(addressResult.getMsg());
                }
            }

            @Override
            protected AddressResult run(Void... params) {
                // The token is read from preferences each time the request runs.
                return HttpRequestUtil.getInstance().getAddressInfo(readPreference("token"));
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChangeAddressActivity sets result 1 after a successful add, update or delete; the
        // request code is not checked, so either launch reloads.
        if (resultCode == 1) {
            getAddressByHttp(false, false);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits bus delivery to while the screen is
        // in front; while registered, Otto calls the @Produce method to give new String
        // subscribers its value.
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getUIBusInstance().unregister(this);
    }
    /**
     * Producer for String events, returning the same constant string that is posted after each
     * load.
     */
    @Produce
        public String update() {
            return "update_address";
        }

    @Override
    protected void onDestroy() {
        // The list is nulled here, which is the state onCompleteTask checks before touching views.
        if (addressInfoList != null) {
            addressInfoList.clear();
            addressInfoList = null;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        if (recyclerView != null) {
            // Detaching the adapter releases the RecyclerView's hold on it before the fields are
            // cleared.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        swipeRefresh = null;
        layoutManager = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            // The title-bar button and the empty-state prompt both start the add flow with type 2
            // and request code 2.
            case R.id.tv_right: {
                Intent addIntent = new Intent(this, ChangeAddressActivity.class);
                addIntent.putExtra(EXTRA_TYPE_ADDRESS, EXTRA_TYPE_ADD_2);
                startActivityForResult(addIntent, EXTRA_TYPE_ADD_2);
            }
            break;
            case R.id.tv_add_address:
                Intent intent = new Intent(this, ChangeAddressActivity.class);
                intent.putExtra(EXTRA_TYPE_ADDRESS, EXTRA_TYPE_ADD_2);
                startActivityForResult(intent, EXTRA_TYPE_ADD_2);
                break;
        }
    }
}
