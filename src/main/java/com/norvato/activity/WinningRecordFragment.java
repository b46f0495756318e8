/*
 * Shows one user's winning records as a paged list inside a host activity. onCreateView inflates
 * the record layout, finds the views and wires the listeners, then initData picks the uid, builds
 * the adapter over robInfoList and asks for page 1. Every request goes through getTravelsyByType,
 * which reads the page and uid fields when it runs and, on success, appends or replaces rows and
 * lets emptyLayout choose the list or empty view. The mine flag, set once in initData, only
 * changes what the empty view says and shows.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 个人中心中奖记录
 *
 * Winning records for the user passed as "uid" in the host activity's intent, or for the
 * logged-in user when there is none.
 */
public class WinningRecordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initView looks up every child through it, so it must be
     * set first.
     */
    public View view;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout llEmpty;
    private ImageView ivEmpty;
    private TextView tvEmptyTip;
    private TextView tvGoRob;
    private LinearLayoutManager linearLayoutManager;
    private List<RobInfo> robInfoList = null;
    private WinningRecordAdapter adapter = null;
    private String quotient = "0";
    /**
     * Fixed once in initData and sent with every request, so later changes to the stored uid don't
     * change whose records load.
     */
    private String uid = "";
    private int page = 1;
    private static final int NUM = 10; // 每页多少条记录
    private int lastVisibleItem = 0;
    /**
     * mine is true when the records belong to the logged-in user. It selects the empty-state text
     * and whether the go-rob button shows.
     */
    private boolean mine = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recycler_record, null);
        // The order matters: view is assigned above so initView can search it, and initData runs
        // last because it reads the host intent and starts the first request.
        initView();
        bindView();
        initData();
        return view;
    }

    //初始化控件
    private void initView() {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        this.llEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
        this.ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        this.tvEmptyTip = (TextView) view.findViewById(R.id.tv_empty_tip);
        this.tvGoRob = (TextView) view.findViewById(R.id.tv_go_rob);
    }

    //绑定事件
    private void bindView() {
        this.tvGoRob.setOnClickListener(this);
        // 刷新操作
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh asks for page 1 again and, with isRefresh true, replaces the
                // rows on success.
                page = 1;
                getTravelsyByType(true, false);
            }
        });

        // 自动加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more only fires when scrolling stops with the final adapter position
                // visible, for example lastVisibleItem 9 with 10 items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // Every page so far must have come back full: page 1 with 10 rows asks for
                    // page 2, while 7 rows means no more pages are requested.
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
        // A uid extra from the host activity selects whose records load, and mine is set only if
        // it equals the stored uid; with no extra the stored uid is used and mine is true.
        if (getActivity().getIntent().getStringExtra("uid") != null) {
            uid = getActivity().getIntent().getStringExtra("uid");
            if (uid.equals(readPreference("uid")))
                mine = true;
        } else {
            mine = true;
            uid = readPreference("uid");
        }
        this.robInfoList = new ArrayList<>();
        // Runs after mine is known, so the first empty view already shows the right text and
        // go-rob state.
        emptyLayout();
        this.adapter = new WinningRecordAdapter(robInfoList, getActivity());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("flags", "underway");
                intent.putExtra("quotient", quotient);
                // The clicked position indexes robInfoList directly; quotient is never reassigned
                // here, so every detail intent carries "0".
                intent.putExtra("pid", robInfoList.get(position).getPid());
                startActivity(intent);
            }
        });
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置 recyclerview 布局方式为listview风格
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(0xfff5f5f5).size(Util.dip2px(getActivity(), 3)).build()); // 分割线
        recyclerView.setAdapter(adapter);
        // First load: page 1, not a refresh, so rows are appended to the new empty list.
        getTravelsyByType(false, true); // 获取数据
    }

    // 空布局设置
    private void emptyLayout() {
        if (robInfoList == null || robInfoList.size() <= 0) {
            // 无数据
            this.ivEmpty.setImageResource(R.drawable.icon_empty_winning_record);
            // mine decides the empty view: the user's own records get one text and a visible
            // go-rob button, another user's get a different text and no button.
            if (mine) {
                this.tvEmptyTip.setText("你还没有中奖记录哦");
                this.tvGoRob.setVisibility(View.VISIBLE);
            } else {
                this.tvEmptyTip.setText("该用户还没有中奖记录哦");
                this.tvGoRob.setVisibility(View.GONE);
            }
            this.llEmpty.setVisibility(View.VISIBLE);
            // Hiding swipeRefresh hides the list and its pull gesture while there are no rows.
            this.swipeRefresh.setVisibility(View.GONE);
        } else {
            // 有数据
            this.llEmpty.setVisibility(View.GONE);
            this.swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // After this, robInfoList is null, so a successful response that lands later is skipped by
        // the null check in onCompleteTask.
        if (robInfoList != null) {
            robInfoList.clear();
            robInfoList = null;
        }
        if (adapter != null) {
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

    // 获取服务器数据
    private void getTravelsyByType(final boolean isRefresh, boolean isShow) {
        // getActivity() is read at call time; refreshes pass isShow false, the first load and
        // load-more pass true.
        new BaseHttpAsyncTask<Void, Void, RobRecordResult>(getActivity(), isShow) {
            @Override
            protected void onCompleteTask(RobRecordResult result) {
                if (result.getCode() != 0 && !isRefresh && page > 1) {
                    // A failed load-more gives back its page, so scrolling to the end asks again.
                    page--;
                }
                if (result.getCode() == 0) {
                    if (robInfoList != null) {
                        // Old rows are cleared only when a refresh succeeds, so a failed refresh
                        // leaves the previous list showing.
                        if (isRefresh) {
                            robInfoList.clear();
                            swipeRefresh.setRefreshing(false);
                        }
                        // A null or empty page adds nothing; emptyLayout then chooses the view
                        // from the rows already held.
                        if (result.getRobInfoList() != null && result.getRobInfoList().size() > 0) {
                            robInfoList.addAll(result.getRobInfoList());
                        }
                        adapter.notifyDataSetChanged();
                        emptyLayout();
                    }
                } else if (result.getCode() == 101) {
                    // Code 101 clears the stored login fields, posts "exit" on the UI bus and
                    // opens LoginActivity.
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
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Other codes show the server's message, or a fixed fallback text when it is
                    // blank.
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
                // fragment is destroyed.
                if (isRefresh && swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            protected RobRecordResult run(Void... params) {
                // Unlike the activity, this sends the uid field rather than the stored uid, and
                // "3" instead of "0" as the fifth argument; page is read when the task runs.
                return HttpRequestUtil.getInstance().getRobRecordInfo(readPreference("token"),
                        uid, NUM + "",
                        page + "", "3", "true");
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The go-rob text in the empty view opens MainActivity with curPage 0; it is the only
            // view this fragment registers for clicks.
            case R.id.tv_go_rob:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("curPage", 0);
                startActivity(intent);
                break;
        }
    }
}
