/*
 * Shows a vertical, page-by-page list of RobTravel items and opens GoodsDetailActivity for a
 * tapped row. Each request sends a fixed quotient of "10" and the popularity sort flag. onCreate
 * finds the views, then attaches listeners, then builds the list and adapter and fires the first
 * request. Pull-to-refresh resets page to 1 and reloads, and stopping at the last row loads the
 * next page. Every load goes through getTravelsyByType, whose background run reads the shared page
 * field and whose result adds to robTravelList, the list the adapter is built on.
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

import com.norvato.R;
import com.norvato.adapter.BaseRecyclerAdapter;
import com.norvato.adapter.TenZoneAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.RobTravel;
import com.norvato.result.RobResult;
import com.norvato.util.StringUtil;
import com.norvato.view.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TenRmbZoneActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private RecyclerView rvContent;
    private SwipeRefreshLayout swipRefresh;

    /**
     * Sent as the sort argument of every list request.
     */
    private final String FLAG_SORT_POPULARITY = "popularity";//按人气排序

    private TenZoneAdapter tenZoneAdapter;

    private List<RobTravel> robTravelList;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Category argument sent unchanged with every request.
     */
    private String cid = "0";

    private String quotient = "10";//10元专区的商品都是10元区

    /**
     * Page size: sent as the row count of each request and used to tell whether the last page came
     * back full.
     */
    private final int NUM = 10;

    /**
     * One-based number of the last page requested. It is reset to 1 on refresh, incremented
     * before each further load and set back to the full pages held after a failed load.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenrmb_zone);
        initView();
        bindView();
        initData();
    }

    private void initView() {
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        swipRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
    }

    private void bindView() {
        llLeft.setOnClickListener(this);
        swipRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getTravelsyByType(true, false);
            }
        });
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped with the final row visible and the
                // list holds exactly page * NUM rows, meaning every page so far came back full.
                // With page 2 and 20 rows it asks for page 3; with 17 rows the last page was short
                // and nothing more is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == tenZoneAdapter.getItemCount() && robTravelList.size() == page * NUM) {
                    page++;
                    getTravelsyByType(false, false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Cached on every scroll so the idle check can compare it with the adapter's item
                // count.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Adapter position of the last visible row, kept current by onScrolled; 0 until the first
     * scroll.
     */
    private int lastVisibleItem = 0;

    private void initData() {
        tvTitle.setText("10元专区");
        robTravelList = new ArrayList<>();
        // Built before the first request, so a successful answer always has an adapter to notify.
        tenZoneAdapter = new TenZoneAdapter(robTravelList, this);
        tenZoneAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                Intent intent = new Intent(TenRmbZoneActivity.this, GoodsDetailActivity.class);
                intent.putExtra("flags", "underway");
                intent.putExtra("quotient", quotient);
                // position indexes robTravelList directly, so the adapter's rows and the list must
                // stay in the same order.
                intent.putExtra("pid", robTravelList.get(position).getPid());
                startActivity(intent);
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvContent.setLayoutManager(linearLayoutManager);
        rvContent.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(this)
                .color(0xffdbdbdb)
                .build());
        rvContent.setAdapter(tenZoneAdapter);
        // First page load, and the only call that passes isShow as true.
        getTravelsyByType(false, true);
    }


    @Override
    protected void onDestroy() {
        // Once the list is null, a result arriving after destruction skips the success branch,
        // because onCompleteTask checks robTravelList first.
        if (robTravelList != null) {
            robTravelList.clear();
            robTravelList = null;
        }
        if (tenZoneAdapter != null) {
            tenZoneAdapter.notifyDataSetChanged();
            tenZoneAdapter = null;
        }
        if (rvContent != null) {
            rvContent.setAdapter(null);
            rvContent = null;
        }
        swipRefresh = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
        }
    }

    // 获取10元专区商品列表，按人气排序
    private void getTravelsyByType(final boolean isRefresh, boolean isShow) {
        // Runs getAllTravel in the background with the current page, then merges the answer into
        // robTravelList. The list is replaced rather than extended only while the pull-to-refresh
        // indicator is spinning.
        new BaseHttpAsyncTask<Void, Void, RobResult>(this, isShow) {
            @Override
            protected void onCompleteTask(RobResult result) {
                if (result.getCode() == 0) {
                    if (robTravelList != null) {
                        // A spinning indicator marks this answer as a pull-to-refresh, so the old
                        // rows are dropped before page 1 is added.
                        if (swipRefresh != null && swipRefresh.isRefreshing()) {
                            robTravelList.clear();
                            swipRefresh.setRefreshing(false);
                        }
                        if (result.getRobTravels() != null && result.getRobTravels().size() > 0) {
                            robTravelList.addAll(result.getRobTravels());
                        }

                        tenZoneAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The list keeps its rows, so page goes back to the full pages it holds and the
                    // next scroll to the end asks again.
                    if (robTravelList != null) {
                        // Example: a request for page 3 fails with 20 rows held; page becomes 20 /
                        // 10 = 2, so 20 == 2 * NUM and the next idle stop at the end asks for page
                        // 3 again. With fewer than NUM rows page stays 1.
                        page = Math.max(1, robTravelList.size() / NUM);
                    }
                    // A blank server message falls back to a generic toast text.
                    if (StringUtil.isBlank(result.getMsg()))
                        showMyToast("服务器异常，请稍后再试");
                    else
                        showMyToast(result.getMsg());
                }
            }

            @Override
            protected RobResult run(Void... params) {
                // page and NUM are read when the task runs and sent as strings.
                return HttpRequestUtil.getInstance().getAllTravel(cid, quotient, FLAG_SORT_POPULARITY,
                        NUM + "", page + "");
            }

            @Override
            protected void finallyRun() {
                super.finallyRun();
                // Stops the indicator after any answer; the null check covers a result arriving
                // after onDestroy.
                if (swipRefresh != null && swipRefresh.isRefreshing()) {
                    swipRefresh.setRefreshing(false);
                }
            }
        }.execute();
    }

}
