/*
 * Shows the logged-in user's winning records as a paged list and keeps it in step with the server.
 * onCreate finds the views and wires the listeners, then initData builds the adapter over
 * robInfoList and asks for page 1. Every request goes through getTravelsyByType, whose task reads
 * the shared page field when it runs; on success it appends rows to robInfoList, notifies the
 * adapter and lets emptyLayout choose between list and empty view. Pull to refresh resets page to
 * 1 and replaces the rows, and reaching the bottom after a full page raises page and appends.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.adapter.BaseRecyclerAdapter;
import com.norvato.adapter.WinningRecordAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.RobInfo;
import com.norvato.result.RobRecordResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 中奖记录
 *
 * Winning records of the logged-in user, loaded NUM rows per page. Pull to refresh reloads
 * page 1, and scrolling to the bottom loads the next page.
 */
public class WinningRecordActivity extends BaseActivity implements View.OnClickListener {
    private View topBar;
    private LinearLayout llLeft;
    private TextView tvTitle;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout llEmpty;
    private ImageView ivEmpty;
    private TextView tvEmptyTip;
    private TextView tvGoRob;
    private LinearLayoutManager linearLayoutManager;
    private List<RobInfo> robInfoList = null;
    private WinningRecordAdapter adapter = null;
    /**
     * Sent with every detail-page intent; nothing in this class assigns it again, so it stays "0".
     */
    private String quotient = "0";
    /**
     * 1-based page number read by the request task when it runs; refresh resets it to 1, load-more
     * raises it before asking, and a failed load-more lowers it back.
     */
    private int page = 1;
    private static final int NUM = 10; // 每页多少条记录
    /**
     * Adapter position of the last row on screen, updated on every scroll and compared with the
     * item count when scrolling stops.
     */
    private int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_record);
        // initView must run first because bindView and initData use the views it finds; initData
        // goes last since it sets up the adapter and then starts the first request.
        initView();
        bindView();
        initData();
    }

    //初始化控件
    private void initView() {
        this.topBar = findViewById(R.id.top_bar);
        this.llLeft = (LinearLayout) findViewById(R.id.ll_left);
        this.tvTitle = (TextView) findViewById(R.id.tv_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        this.llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        this.ivEmpty = (ImageView) findViewById(R.id.iv_empty);
        this.tvEmptyTip = (TextView) findViewById(R.id.tv_empty_tip);
        this.tvGoRob = (TextView) findViewById(R.id.tv_go_rob);
    }

    //绑定事件
    private void bindView() {
        llLeft.setOnClickListener(this);
        tvGoRob.setOnClickListener(this);

        // 刷新操作
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for page 1 again; isRefresh true makes a successful result
                // replace the list instead of appending to it.
                page = 1;
                getTravelsyByType(true, false);
            }
        });

        // 自动加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops with the final adapter position on screen, for
                // example lastVisibleItem 19 with 20 items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // A further page is asked for only if every page so far came back full: with
                    // page 2 and 20 rows, 20 == 2 * 10 so page 3 is requested; with 17 rows the
                    // last page was short and nothing is sent.
                    if (robInfoList.size() == page * NUM) {
                        page = page + 1;
                        getTravelsyByType(false, true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    //初始化数据
    private void initData() {
        // Shows the layout's top bar, which holds the title and the ll_left control that closes
        // the screen.
        topBar.setVisibility(View.VISIBLE);
        this.tvTitle.setText("中奖记录");
        this.robInfoList = new ArrayList<>();
        // Called while the list is still empty, so the empty view shows and the list stays hidden
        // until a response adds rows.
        emptyLayout();
        this.adapter = new WinningRecordAdapter(robInfoList, this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                Intent intent = new Intent(WinningRecordActivity.this, GoodsDetailActivity.class);
                intent.putExtra("flags", "underway");
                intent.putExtra("quotient", quotient);
                // The clicked position is used as an index into robInfoList, so this relies on
                // adapter positions matching list order.
                intent.putExtra("pid", robInfoList.get(position).getPid());
                startActivity(intent);
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置 recyclerview 布局方式为listview风格
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(0xfff5f5f5).size(Util.dip2px(this, 3)).build()); // 分割线
        recyclerView.setAdapter(adapter);
        getTravelsyByType(false, true); // 请求服务器获取数据
    }

    // 空布局设置
    private void emptyLayout() {
        // Shows either the empty view or the list, never both; hiding swipeRefresh also hides its
        // pull gesture, so an empty screen can't be refreshed by pulling.
        if (robInfoList == null || robInfoList.size() <= 0) {
            // 无数据
            this.ivEmpty.setImageResource(R.drawable.icon_empty_winning_record);
            this.tvEmptyTip.setText("您还没有中奖记录哦");
            this.llEmpty.setVisibility(View.VISIBLE);
            this.swipeRefresh.setVisibility(View.GONE);
        } else {
            // 有数据
            this.llEmpty.setVisibility(View.GONE);
            this.swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Clears and drops the list first, so a successful response that arrives later is skipped
        // by the null check in onCompleteTask.
        if (robInfoList != null) {
            robInfoList.clear();
            robInfoList = null;
        }
        if (adapter != null) {
            // Notifies the adapter after the list is cleared, then the recycler view lets go of
            // it.
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        this.swipeRefresh = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_go_rob:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("curPage", 0);
                startActivity(intent);
                break;
        }
    }

    // 获取服务器数据
    private void getTravelsyByType(final boolean isRefresh, boolean isShow) {
        // isShow is handed to BaseHttpAsyncTask unchanged: refreshes pass false, the first load
        // and load-more pass true.
        new BaseHttpAsyncTask<Void, Void, RobRecordResult>(this, isShow) {
            @Override
            protected void onCompleteTask(RobRecordResult result) {
                if (result.getCode() != 0 && !isRefresh && page > 1) {
                    // A failed load-more gives back its page, so scrolling to the end asks again.
                    page--;
                }
                if (result.getCode() == 0) {
                    // robInfoList is null only after onDestroy, so this drops results for a closed
                    // screen.
                    if (robInfoList != null) {
                        // Old rows are cleared only when a refresh succeeds; on failure the
                        // previous list stays on screen.
                        if (isRefresh) {
                            robInfoList.clear();
                            swipeRefresh.setRefreshing(false);
                        }
                        // A null or empty page adds nothing, and emptyLayout then decides the view
                        // from the rows already held.
                        if (result.getRobInfoList() != null && result.getRobInfoList().size() > 0) {
                            robInfoList.addAll(result.getRobInfoList());
                        }
                        emptyLayout();
                        adapter.notifyDataSetChanged();
                    }
                } else if (result.getCode() == 101) {
                    // Code 101 wipes the stored login fields, posts "exit" on the UI bus and opens
                    // LoginActivity.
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
                    BusProvider.getUIBusInstance().post("exit"); // 通知退出登录
                    Intent intent = new Intent(WinningRecordActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Any other code shows the server's message, or a fixed fallback text when the
                    // message is blank.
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
                // A refresh stops its indicator whatever the answer; swipeRefresh is null once the
                // screen is destroyed.
                if (isRefresh && swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            protected RobRecordResult run(Void... params) {
                // token and uid come from stored preferences, page size and page number are sent
                // as strings, and page is read now, after any change made before execute.
                return HttpRequestUtil.getInstance().getRobRecordInfo(readPreference("token"),
                        readPreference("uid"), NUM + "",
                        page + "", "0", "true");
            }
        }.execute();
    }
}
