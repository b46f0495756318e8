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
import com.norvato.adapter.MineShowRecordAdapter;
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
 * Lists the user's show records, 10 per page, with pull-to-refresh and load-more at the end of the
 * list.
 */
public class MineShowRecordActivity extends BaseActivity implements View.OnClickListener {

    private View topBar = null;
    private LinearLayout llLeft = null;
    private TextView tvTitle = null;
    private RecyclerView recyclerView = null;
    private List<RobInfo> robList = null;
    private MineShowRecordAdapter adapter = null;
    private SwipeRefreshLayout swipeRefresh = null;
    private final int NUM = 10;
    /**
     * Pages are 1-based. Refresh and returning from posting both reset to 1.
     */
    private int page = 1;
    private LinearLayout llEmpty = null;
    private ImageView ivEmpty = null;
    private TextView tvEmptyTip = null;
    private TextView tvGoRob = null;
    private LinearLayoutManager linearLayoutManager = null;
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
        // robList becomes null here, and the response handler checks for null, so a request
        // finishing after destroy leaves the list alone.
        if (robList != null) {
            robList.clear();
            robList = null;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        if (recyclerView != null) {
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
        llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        ivEmpty = (ImageView) findViewById(R.id.iv_empty);
        tvEmptyTip = (TextView) findViewById(R.id.tv_empty_tip);
        tvGoRob = (TextView) findViewById(R.id.tv_go_rob);
    }

    private void bindView() {
        llLeft.setOnClickListener(this);
        tvGoRob.setOnClickListener(this);
        //刷新监听
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefresh makes the response replace the list. isShow is false because the swipe
                // spinner already shows progress.
                page = 1;
                getShareInfo(true, false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // More is loaded only when the list is idle, the last row is visible, and every
                // page so far came back full. With page 2, 20 items load page 3, but 17 items mean
                // the last page was short.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        (lastVisibleItem + 1) == adapter.getItemCount() &&
                        robList.size() == page * NUM) {
                    page++;
                    getShareInfo(false, true);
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
        tvTitle.setText("我的晒单");
        // The list must exist before the adapter, the listeners and the first request use it.
        robList = new ArrayList<RobInfo>();
        // The empty state shows until the first response arrives with items.
        emptyLayout();
        adapter = new MineShowRecordAdapter(robList, this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // Only an isShare of exactly "false" opens posting. Any other value, null
                // included, opens the detail view.
                if ("false".equals(robList.get(position).getIsShare())) { // 发表
                    Intent intent = new Intent(MineShowRecordActivity.this, DisplayOrderActivity.class);
                    intent.putExtra("pid", robList.get(position).getPid());
                    // Builds a title such as "(第5期)" followed by the product name, for periods 5.
                    intent.putExtra("name", "(第" + robList.get(position).getPeriods() + "期)" + robList.get(position).getName());
                    intent.putExtra("picture", robList.get(position).getPicUrl());
                    // Request 1001 is handled in onActivityResult, which reloads from page 1.
                    startActivityForResult(intent, 1001);
                } else { // 查看
                    Intent intent = new Intent(MineShowRecordActivity.this, ShowDetailActivity.class);
                    intent.putExtra("pid", robList.get(position).getPid());
                    startActivity(intent);
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 设置分隔线
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xfff5f5f5)
                .size(Util.dip2px(this, 3f))
                .build());
        recyclerView.setAdapter(adapter);
        // This is the first load. The list is empty, so appending gives the same result as
        // replacing.
        getShareInfo(false, true);
    }

    private void emptyLayout() {
        // An empty list hides the swipe layout as well, so pull-to-refresh is not available until
        // items exist.
        if (robList != null && robList.size() > 0) {
            llEmpty.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        } else {
            ivEmpty.setImageResource(R.drawable.icon_empty_show_record);
            tvEmptyTip.setText("您还没有晒单记录哦");
            llEmpty.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
        }
    }

    private void getShareInfo(final boolean isRefresh, final boolean isShow) {
        new BaseHttpAsyncTask<Void, Void, RobRecordResult>(this, isShow) {
            @Override
            protected RobRecordResult run(Void... arg0) {
                return HttpRequestUtil.getInstance().getRobRecordInfo(readPreference("token"), readPreference("uid"),
                        "" + NUM, "" + page, "", "true");
            }

            @Override
            protected void onCompleteTask(RobRecordResult result) {
                if (result.getCode() == 0) {
                    if (robList != null) {
                        // Clearing happens only once the response arrives, so the old rows stay
                        // visible while the request runs.
                        if (isRefresh) {
                            robList.clear();
                            swipeRefresh.setRefreshing(false);
                        }
                        if (result != null && result.getRobInfoList().size() > 0) {
                            robList.addAll(result.getRobInfoList());
                            adapter.notifyDataSetChanged();
                        }
                        emptyLayout();
                    }
                } else {
                    // A failed load-more gives its page back, so the next scroll to the end asks
                    // for it again.
                    if (page > 1) {
                        page--;
                    }
                    if (result.getCode() == 101) { // 登录过期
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
                        Intent intent = new Intent(MineShowRecordActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        if (StringUtil.isBlank(result.getMsg())) {
                            showMyToast("服务器异常，请稍后再试");
                        } else {
                            showMyToast(result.getMsg());
                        }
                    }
                }
            }

            @Override
            protected void finallyRun() {
                super.finallyRun();
                // Stops the pull-to-refresh spinner whatever the outcome; swipeRefresh is null
                // after onDestroy.
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go_rob: {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("curPage", 0);
                startActivity(intent);
                break;
            }
            case R.id.ll_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Page 1 is reloaded whatever the result code, so a record posted there shows up as
            // shared.
            case 1001: {
                page = 1;
                getShareInfo(true, false);
                break;
            }
        }
    }
}
