/*
 * Lists RobInfo rows fetched page by page with the stored token and uid, and shows an empty panel
 * instead of the list while no rows are held. onCreateView inflates the layout, then finds the
 * views, attaches listeners and builds the adapter in that order, ending with the first request.
 * Pull-to-refresh resets page to 1 and replaces the list, and stopping at the last row of a full
 * set of pages requests the next one. A server code of 101 clears the stored login fields, posts
 * "exit" on the UI bus and opens LoginActivity. The tv_go_rob button opens MainActivity with
 * curPage 0.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.adapter.BaseRecyclerAdapter;
import com.norvato.adapter.RobRecordAdapter;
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

public class UnderwayRobFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    /**
     * Shared by the adapter, the item click handler and the result handler; onDestroy sets it to
     * null, and the result handler checks for that.
     */
    private List<RobInfo> robInfoList = null;
    private RobRecordAdapter adapter = null;
    private SwipeRefreshLayout swipeRefresh = null;
    private LinearLayout llEmpty;
    private TextView tvGoRob;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Passed to GoodsDetailActivity with each tapped row.
     */
    private String quotient = "0";

    /**
     * One-based page last requested: set to 1 by refresh, raised before a load-more and lowered
     * again when that load fails.
     */
    private int page = 1;

    private static final int NUM = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from XML are not resolved
        // against the container.
        view = inflater.inflate(R.layout.fragment_recycler_record, null);
        initView();
        bndView();
        initData();
        return view;
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        llEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
        tvGoRob = (TextView) view.findViewById(R.id.tv_go_rob);
    }

    private void bndView() {
        tvGoRob.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getTravelsyByType(true, false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With page 1 and 10 rows, an idle stop on the last row requests page 2; 7 rows
                // means the server had no more, so nothing is sent. Unlike refresh, this call
                // passes isShow as true.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && robInfoList.size() == page * NUM) {
                    page++;
                    getTravelsyByType(false, true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private int lastVisibleItem = 0;

    private void initData() {

        robInfoList = new ArrayList<>();
        // Runs before any data exists, so the empty panel shows and the swipe layout stays hidden
        // until a successful load adds rows.
        emptyLayout();
        adapter = new RobRecordAdapter(robInfoList, getActivity(), true, readPreference("uid"));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("flags", "underway");
                intent.putExtra("quotient", quotient);
                // position indexes robInfoList directly, so it must match the adapter's rows.
                intent.putExtra("pid", robInfoList.get(position).getPid());
                startActivity(intent);
            }
        });
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(getActivity())
                .color(0xfff5f5f5)
                .size(Util.dip2px(getActivity(), 3))
                .build());
        recyclerView.setAdapter(adapter);
        getTravelsyByType(false, true);
    }

    private void emptyLayout() {
        // Null and empty are treated alike; the list comes back only once at least one row is
        // held.
        if (robInfoList == null || robInfoList.size() <= 0) {
            llEmpty.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // After this, a late result finds robInfoList null and skips the success branch.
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
        swipeRefresh = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_rob:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("curPage", 0);
                startActivity(intent);
                break;
        }
    }

    // 获取夺宝记录
    private void getTravelsyByType(final boolean isRefresh, boolean isShow) {
        // Runs getRobRecordInfo in the background and acts on the returned code: 0 merges rows,
        // 101 logs out, and any other code shows the server message. isRefresh is final so the
        // anonymous task can read it.
        new BaseHttpAsyncTask<Void, Void, RobRecordResult>(getActivity(), isShow) {
            @Override
            protected void onCompleteTask(RobRecordResult result) {
                // This runs before the code branches, so a 101 answer to a load-more also steps
                // back. Example: a failure fetching page 3 with 20 rows held sets page to 2, and
                // 20 == 2 * NUM lets the next idle stop request page 3 again. Page 1 is never
                // lowered.
                if (result.getCode() != 0 && !isRefresh && page > 1) {
                    // A failed load-more gives back its page, so scrolling to the end asks again.
                    page--;
                }
                if (result.getCode() == 0) {
                    if (robInfoList != null) {
                        // Refresh answers replace the list; load-more answers append to it.
                        if (isRefresh) {
                            robInfoList.clear();
                            swipeRefresh.setRefreshing(false);
                        }
                        if (result.getRobInfoList() != null && result.getRobInfoList().size() > 0) {
                            robInfoList.addAll(result.getRobInfoList());
                        }
                        // Re-checked after every successful answer, so a refresh that returns no
                        // rows brings the empty panel back.
                        emptyLayout();
                        adapter.notifyDataSetChanged();
                    }
                } else if (result.getCode() == 101) {
                    //请重新登录
                    writePreference("login", "login_out");
                    // Every stored account field is overwritten with an empty string after login
                    // is marked as logged out.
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
                    // Posts "exit" on the shared UI bus before the login screen is opened.
                    BusProvider.getUIBusInstance().post("exit");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else {
                    if (StringUtil.isBlank(result.getMsg()))
                        showMyToast("服务器异常，请稍后再试");
                    else
                        showMyToast(result.getMsg());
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
                // token and uid are read from preferences each time the task runs; page and NUM
                // are sent as strings, followed by two fixed arguments.
                return HttpRequestUtil.getInstance().getRobRecordInfo(readPreference("token"),
                        readPreference("uid"), NUM + "", page + "", "1", "false");
            }

        }.execute();
    }

}
