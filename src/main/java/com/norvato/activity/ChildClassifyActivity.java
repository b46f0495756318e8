/*
 * Shows the goods of one category as a paged vertical list, using the "cid" and "title" intent
 * extras. getTravelsyByType requests page number page, holding NUM items, with the fixed quotient
 * and sort. Successful rows are appended to robTravelList, which backs the adapter.
 * Pull-to-refresh resets page to 1, and the list is cleared when that response succeeds. Reaching
 * the last row while idle loads the next page only when the list holds exactly page*NUM rows.
 * Tapping a row opens GoodsDetailActivity with the row's pid and tid.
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
import com.norvato.adapter.ChildClassifyAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.RobTravel;
import com.norvato.result.RobResult;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChildClassifyActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llLeft;
    private TextView tvTitle, tvRight;
    private RecyclerView rvContent = null;
    private SwipeRefreshLayout swipeRefresh = null;
    private ChildClassifyAdapter childClassifyAdapter = null;
    private LinearLayoutManager linearLayoutManager;
    private List<RobTravel> robTravelList = null;

    /**
     * Replaced in initData by the "cid" extra, which becomes null if the intent lacks it.
     */
    private String cid = "0";
    /**
     * quotient and sort never change here. They go with every list request, and quotient is also
     * passed to the detail screen.
     */
    private String quotient = "0";
    private String sort = "popularity";

    /**
     * Page size. It sets the request size and decides whether another page may exist.
     */
    private final int NUM = 10;
    private int page = 1;
    /**
     * Adapter position of the last visible row, refreshed on every scroll.
     */
    private int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_classify);
        initView();
        bindView();
        initData();
    }

    private void initView() {
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
    }

    private void bindView() {
        llLeft.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 with isShow false, unlike the first load and page
                // loads, which pass true.
                page = 1;
                getTravelsyByType(true, false);
            }
        });
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the adapter's last position visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem + 1 == childClassifyAdapter
                        .getItemCount())) {
                    // A full list suggests more pages. With NUM 10 and page 2, the list must hold
                    // 20 rows; 17 rows means the last page was short, so nothing is requested.
                    // After page becomes 3, 20 no longer equals 30, so repeated end scrolls send
                    // no second request while one is pending.
                    if (robTravelList.size() == page * NUM) {
                        page++;
                        getTravelsyByType(false, true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
            }
        });
    }

    private void initData() {
        // cid must be set before the first request at the end of initData, which sends it.
        cid = getIntent().getStringExtra("cid");
        String title = getIntent().getStringExtra("title");
        tvTitle.setText(title);

        robTravelList = new ArrayList<>();
        childClassifyAdapter = new ChildClassifyAdapter(robTravelList, this);
        childClassifyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                Intent intent = new Intent(ChildClassifyActivity.this, GoodsDetailActivity.class);
                intent.putExtra("flags", "underway");
                intent.putExtra("quotient", quotient);
                // Rows are read from robTravelList at the tapped position, so the list must stay
                // in the order the adapter shows.
                intent.putExtra("pid", robTravelList.get(position).getPid());
                intent.putExtra("tid", robTravelList.get(position).getTid());
                startActivity(intent);
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvContent.setLayoutManager(linearLayoutManager);
        rvContent
                .addItemDecoration(new HorizontalDividerItemDecoration.Builder(
                        this)
                        .color(0xFFDBDBDB)
                        .margin(
                                Util.dip2px(ChildClassifyActivity.this, 10.0F), 0)
                        .build());
        rvContent.setAdapter(childClassifyAdapter);
        // The first page loads with isRefresh false, so rows are appended to the empty list.
        getTravelsyByType(false, true);
    }

    @Override
    protected void onDestroy() {
        // Clears the data and drops the list and view references. Pending request callbacks check
        // robTravelList and swipeRefresh for null before using them.
        if (robTravelList != null) {
            robTravelList.clear();
            robTravelList = null;
        }
        if (childClassifyAdapter != null) {
            childClassifyAdapter.notifyDataSetChanged();
            childClassifyAdapter = null;
        }
        if (rvContent != null) {
            rvContent.setAdapter(null);
            rvContent = null;
        }
        swipeRefresh = null;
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

    /**
     * 按分类分页获取商品列表
     *
     * @param isRefresh 是否为下拉刷新
     */
    private void getTravelsyByType(final boolean isRefresh, boolean isShow) {

        new BaseHttpAsyncTask<Void, Void, RobResult>(this, isShow) {
            @Override
            protected RobResult run(Void... params) {
                // Page size and page number are sent as strings, for example "10" and "2".
                return HttpRequestUtil.getInstance().getAllTravel(cid, quotient, sort, NUM + "", page + "");
            }

            @Override
            protected void onCompleteTask(RobResult result) {
                if (result.getCode() == 0) {
                    if (robTravelList != null) {
                        // The list is cleared only when a refresh response succeeds, so a failed
                        // refresh leaves the old rows visible.
                        if (isRefresh) {
                            robTravelList.clear();
                            swipeRefresh.setRefreshing(false);
                        }
                        // An empty page adds nothing. The empty toast appears only when the whole
                        // list is empty, as with an empty first page; an empty later page is
                        // silent.
                        if (result.getRobTravels() != null && result.getRobTravels().size() > 0) {
                            robTravelList.addAll(result.getRobTravels());
                            childClassifyAdapter.notifyDataSetChanged();
                        } else if (robTravelList.size() <= 0) {
                            showMyToast("暂时没有任何商品。");
                        }
                    }
                } else {
                    // The list keeps its rows, so page goes back to the full pages it holds and the
                    // next scroll to the end asks again.
                    if (robTravelList != null) {
                        // Example: with 20 rows and a failed request for page 3, page becomes 2.
                        // The next end scroll sees 20 == 2*10 and asks for page 3 again. With 0
                        // rows, max keeps page at 1.
                        page = Math.max(1, robTravelList.size() / NUM);
                    }
                    if (StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    } else {
                        showMyToast(result.getMsg());
                    }
                }
            }

            @Override
            protected void finallyRun() {
                super.finallyRun();
                // Stops the spinner for outcomes that skip the success branch's
                // setRefreshing(false), such as error codes. The null check covers a response that
                // arrives after onDestroy cleared swipeRefresh.
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

        }.execute();
    }
}
