/*
 * Lists the latest revealed travel items, with pull-to-refresh, load-more on scroll, and taps that
 * open GoodsDetailActivity with the item's quotient and pid. Each successful getLatestShow
 * replaces latestlist completely, removing the timers of status "2" items before dropping them,
 * then notifies the adapter and starts the handler's message-1 loop. Load-more never advances
 * page: it raises PAGE_COUNT by 10 and asks for page 1 again with the larger count, so the list is
 * always fetched from its start. A 30-second CountDownTimer posts two events on the UI bus when it
 * ends, and is restarted when the fragment becomes visible again. onDestroyView cancels the timer
 * and any pending handler message.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.adapter.BaseRecyclerAdapter;
import com.norvato.adapter.LatestShowAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.RobTravel;
import com.norvato.result.LatestShowResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新揭晓
 */
public class LatestShowFragment extends BaseFragment implements View.OnClickListener {

    private View root;
    private TextView tvTitle;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvContent;


    private TextView tvLeft;
    private LinearLayoutManager manager;
    private LatestShowAdapter mAdapter;
    private List<RobTravel> latestlist;

    private CountDownTimer timer;

    /**
     * The size sent with each request, which grows by 10 on every load-more; a pull-to-refresh and
     * refresh() reset it to 10.
     */
    private int PAGE_COUNT = 10;
    private int page = 1;//显示的页数
    private int lastVisibleItem = 0;//最后可见条目位置

    /**
     * Set once the timer has finished, so onHiddenChanged only restarts a timer that is no longer
     * running.
     */
    private boolean isStart;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root must be set before initView, which looks up every view through it.
        root = inflater.inflate(R.layout.fragment_latest_show, null);
        initView();
        bindView();
        initData();
        return root;
    }

    private void initView() {
        tvLeft = (TextView) root.findViewById(R.id.tv_left);
        tvTitle = (TextView) root.findViewById(R.id.tv_title);
        rvContent = (RecyclerView) root.findViewById(R.id.rv_content);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);

        tvLeft.setVisibility(View.GONE);
        tvTitle.setText("最新揭晓");

    }

    private void bindView() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Resetting the count with page makes a refresh ask for only the first 10 items
                // again.
                PAGE_COUNT = 10;
                getLatestShow(false);
            }
        });
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recycler, int newState) {
                super.onScrollStateChanged(recycler, newState);
                // Since page stays 1, this checks that the last response filled the whole
                // PAGE_COUNT. Example: with PAGE_COUNT 10 and 10 items held, the count becomes 20
                // and 20 are requested; if only 14 come back, 14 != 20 and scrolling loads no
                // more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && latestlist.size() == page * PAGE_COUNT) {
                    PAGE_COUNT = PAGE_COUNT + 10;
                    getLatestShow(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recycler, int dx, int dy) {
                super.onScrolled(recycler, dx, dy);
                lastVisibleItem = manager.findLastVisibleItemPosition();
            }
        });
    }

    private void initData() {
        latestlist = new ArrayList<>();
        manager = new LinearLayoutManager(getActivity());
        // The adapter shows this same list object, so clearList and addAll change what it
        // displays.
        mAdapter = new LatestShowAdapter(latestlist);
        rvContent.setLayoutManager(manager);
        rvContent.setAdapter(mAdapter);
        // The first load starts before the click listener is set; the listener reads latestlist
        // only when a row is tapped.
        getLatestShow(true);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                // The tapped position indexes latestlist directly, since the adapter shows that
                // list.
                intent.putExtra("quotient", latestlist.get(position).getMinQuotient());
                intent.putExtra("pid", latestlist.get(position).getPid());
                startActivity(intent);
            }
        });
        // A 30000 ms countdown with 1000 ms ticks; ticks do nothing, and it runs once per start.
        timer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                isStart=true;
                // Two string events are posted on the UI bus when the countdown ends.
                BusProvider.getUIBusInstance().post("refresh_lattest");
                BusProvider.getUIBusInstance().post("refresh_rob");
            }
        };
        timer.start();
    }

    /**
     * 页面重新可见时，若定时器已结束则重新启动
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            // Restarts only on becoming visible after a finished run, and clears the flag so a
            // second show does not restart it again.
            if (isStart){
                isStart=false;
                timer.start();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are stopped so that neither the timer's finish nor message 1 runs after the view is
        // gone.
        timer.cancel();
        mHandler.removeMessages(1);
    }

    /**
     * 判断登录状态
     *
     * @return
     */
    private boolean validateLogin() {
        // Logged in only when the "login" preference equals "login_in"; otherwise every "COMMON"
        // preference is deleted.
        boolean status = "login_in".equals(readPreference("login"));
        if (!status) {
            deleteAllPreference("COMMON");
        }
        return status;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 获取最新揭晓数据
     */
    private void getLatestShow(final boolean isShowProgress) {
        new BaseHttpAsyncTask<Void, Void, LatestShowResult>(getActivity(), isShowProgress) {

            @Override
            protected void onCompleteTask(LatestShowResult result) {
                if (result.getCode() == 0) {
                    if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                        clearList();
                    }
                    // This call runs on every success, so each response replaces the list; after a
                    // pull-to-refresh it runs a second time on an already empty list.
                    clearList();
                    if (result.getLatestlist() != null && result.getLatestlist().size() > 0) {
                        latestlist.addAll(result.getLatestlist());
                    }
                    mAdapter.notifyDataSetChanged();
                    // Each successful response sends another message 1, which begins the
                    // per-second redraw loop.
                    mHandler.sendEmptyMessage(1);
                } else {
                    if (!StringUtil.isBlank(result.getMsg())) {
                        showMyToast(result.getMsg());
                    } else {
                        showMyToast("服务器异常，请稍后再试");
                    }
                }
            }

            @Override
            protected LatestShowResult run(Void... params) {
                // The count goes first and the page second, both as strings, read when run
                // executes.
                return HttpRequestUtil.getInstance().getLatestShow(PAGE_COUNT + "", page + "");
            }

            @Override
            protected void finallyRun() {
                super.finallyRun();
                // The spinner is also stopped here, guarded against a missing or idle
                // swipeRefresh.
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }.execute();
    }

    /**
     * 刷新处理
     */
    public void refresh() {
        // Scrolls to the top and empties the list with a redraw before asking again, so old rows
        // vanish right away; the request shows no progress.
        manager.scrollToPosition(0);
        clearList();
        mAdapter.notifyDataSetChanged();
        page = 1;
        PAGE_COUNT = 10;
        getLatestShow(false);
    }

    /**
     * 清空商品列表
     */
    private void clearList() {
        // The timers of status "2" items are removed before the items are dropped from the list.
        for (RobTravel data : latestlist) {
            if ("2".equals(data.getStatus())) {
                data.removeTimer();
            }
        }
        latestlist.clear();
    }

    /**
     * Message 1 removes the timers of status "2" items and redraws the list. It resends itself
     * every second while at least one such item remains, and stops once none is left or the view
     * is destroyed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    boolean isRecycle = false;
                    for (RobTravel data : latestlist) {
                        if ("2".equals(data.getStatus())) {
                            isRecycle = true;
                            data.removeTimer();
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    if (isRecycle) {
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
