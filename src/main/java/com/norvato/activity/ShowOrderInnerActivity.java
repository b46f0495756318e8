/*
 * Shows the shared-order records from the server as a full-screen list with a back button,
 * reloading on pull-to-refresh and fetching the next page of ten when scrolled to the end.
 * onCreate sets the layout, then initView finds the views that bindView and initData use.
 * sharedInfoList is the one list given to the adapter. A successful answer appends to it, or
 * replaces it on refresh, and emptyLayout then switches between the list and the empty-state
 * layout. page and lastVisibleItem are shared by the scroll listener and getShareInfo.
 */
package com.norvato.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.adapter.ShowRecordAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.SharedInfo;
import com.norvato.result.SharedResult;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ShowOrderInnerActivity extends BaseActivity implements View.OnClickListener {
    private List<SharedInfo> sharedInfoList = null;
    private ShowRecordAdapter adapter = null;

    /** 刷新部分 */
    private SwipeRefreshLayout swipeRefresh = null;

    /** 空布局 */
    private LinearLayout llEmpty;
    private ImageView ivEmpty;
    private TextView tvEmptyTip;
    private TextView tvGoRob;

    private View topBar;
    private LinearLayout llLeft;
    private TextView tvTitle;

    private String quotient = "0";

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Page size for the load-more check; with only full pages the list holds page * NUM items,
     * e.g. 30 after page 3.
     */
    private final int NUM = 10;
    private int page = 1;
    /**
     * Set by onScrolled to the last visible adapter position.
     */
    private int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_record);
        initView();
        bindView();
        initData();
    }

    @Override
    public void onDestroy() {
        // Nulling the list makes a late successful answer skip its updates, since onCompleteTask
        // checks sharedInfoList before touching the list.
        if(sharedInfoList != null) {
            sharedInfoList.clear();
            sharedInfoList = null;
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        if(recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        swipeRefresh = null;
        super.onDestroy();
    }

    private void initView() {
        topBar = findViewById(R.id.top_bar);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        llEmpty = (LinearLayout)findViewById(R.id.ll_empty);
        ivEmpty = (ImageView) findViewById(R.id.iv_empty);
        tvEmptyTip = (TextView) findViewById(R.id.tv_empty_tip);
        tvGoRob = (TextView) findViewById(R.id.tv_go_rob);
    }

    private void bindView() {
        // The back area closes the activity through onClick.
        llLeft.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and asks for the answer to replace the list.
                page = 1;
                getShareInfo(true,false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling is idle, the last item is on screen and
                // the list size equals page * NUM. After a short page, e.g. 25 items on page 3,
                // the sizes differ and no more requests are made.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && sharedInfoList.size() == page * NUM) {
                    // 加载更多
                    page = page + 1;
                    getShareInfo(false,true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void initData() {
        topBar.setVisibility(View.VISIBLE);
        tvTitle.setText("晒单分享");

        sharedInfoList = new ArrayList<SharedInfo>();

        // Shows the empty state while the first request is pending.
        emptyLayout();
        // The adapter is given sharedInfoList, which this class then changes in place and follows
        // with notifyDataSetChanged.
        adapter = new ShowRecordAdapter(sharedInfoList,this,"");

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(0xfff5f5f5).size(Util.dip2px(this, 3)).build());
        recyclerView.setAdapter(adapter);

        // The initial load of page 1, appended to the empty list.
        getShareInfo(false, true);
    }

    private void emptyLayout() {
        if(sharedInfoList != null && sharedInfoList.size() > 0) {
            llEmpty.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        } else {
            ivEmpty.setImageResource(R.drawable.icon_empty_show_record);
            tvEmptyTip.setText("还没有晒单记录哦");

            // There is no go-rob button in this screen's empty state.
            tvGoRob.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
        }
    }

    private void getShareInfo(final boolean isRefresh, final boolean isShow) {
        new BaseHttpAsyncTask<Void, Void, SharedResult>(this,isShow) {
            @Override
            protected SharedResult run(Void... params) {
                // Sends page as read at run time; the page size "10" equals NUM.
                return HttpRequestUtil.getInstance().getGoodsShareInfo("", "10", String.valueOf(page));
            }

            @Override
            protected void onCompleteTask(SharedResult result) {

                if(result.getCode() == 0) {
                    if(sharedInfoList != null){
                        // Refresh clears the old rows first so page 1 replaces them, and it stops
                        // the swipe indicator.
                        if(isRefresh) {
                            sharedInfoList.clear();
                            swipeRefresh.setRefreshing(false);
                        }
                        // Only a non-empty page is appended and announced to the adapter.
                        if(result != null && result.getSharedInfos().size() > 0) {
                            sharedInfoList.addAll(result.getSharedInfos());
                            adapter.notifyDataSetChanged();
                        }
                        // Recomputed after every success so the empty layout hides once rows
                        // arrive.
                        emptyLayout();
                    }
                }else{
                    // A failed load-more gives its page back, so the next scroll to the end asks
                    // for it again.
                    if(page > 1) {
                        page--;
                    }
                    if(StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    }else {
                        showMyToast(result.getMsg());
                    }
                }
            }

            @Override
            protected void finallyRun() {
                super.finallyRun();
                // Stops a still-spinning indicator, which a failed refresh would otherwise leave
                // running.
                if(swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }.execute();
    }
}
