/*
 * Shows a paged list of RobInfo records for one user in a pull-to-refresh list, asking the server
 * for NUM rows per request. onCreateView runs initView, bindView and initData in that order, so
 * views exist before listeners attach and the adapter exists before the first load. One loader,
 * getTravelsyByType, serves three triggers: the first load from initData, a swipe refresh that
 * resets page to 1, and scrolling to the end of a full list, which advances page. The loader fills
 * robInfoList, the same list the adapter shows, and emptyLayout then swaps between the list and an
 * empty panel.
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

/**
 * 抢拍记录
 */
public class RobRecordFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Page size: sent as the row count of each request, and used by the scroll listener to tell a
     * full page (more may follow) from a short last page.
     */
    private static final int NUM = 10;
    private View view;
    private LinearLayout llEmpty;
    private TextView tvGoRob,tvEmptyTip;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager = null;
    private List<RobInfo> robInfoList = null;
    private RobRecordAdapter adapter = null;
    private SwipeRefreshLayout swipeRefresh = null;//刷新控件
    /**
     * Passed unchanged as the quotient extra to GoodsDetailActivity on every item click; nothing
     * here changes it from "0".
     */
    private String quotient = "0";
    /**
     * 1-based page number sent with each request; refresh sets it to 1, load-more raises it, and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Kept current by onScrolled so onScrollStateChanged can tell whether the last row is on
     * screen.
     */
    private int lastVisibleItem = 0;
    private String uid = "";
    /**
     * True when the list belongs to the logged-in user; it picks the empty-state text, decides
     * whether tvGoRob shows, and is handed to the adapter.
     */
    private boolean mine = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recycler_record, null);
        initView();
        bindView();
        initData();
        return view;
    }

    private void initView(){
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        llEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
        tvGoRob = (TextView) view.findViewById(R.id.tv_go_rob);
        tvEmptyTip = (TextView) view.findViewById(R.id.tv_empty_tip);
    }

    private void bindView(){
        tvGoRob.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page; on success the loader clears the old rows
                // before adding the new ones.
                page = 1;
                getTravelsyByType(true,false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load more only when scrolling stops on the last row and the list holds exactly
                // page*NUM rows, meaning every page so far came back full. Example: page 2 with 20
                // rows loads page 3; page 2 with 14 rows means the end was reached, so nothing is
                // requested.
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&lastVisibleItem+1==adapter.getItemCount()&&robInfoList.size()==page*NUM){
                    page+=1;
                    // Not a refresh, so new rows are appended; isShow true is the javadoc's pop-up
                    // flag for BaseHttpAsyncTask.
                    getTravelsyByType(false,true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void initData(){
        // A uid extra means another user's records may be shown, and mine is true only when it
        // matches the stored uid; with no extra the stored uid is used and the list is the user's
        // own.
        if (getActivity().getIntent().getStringExtra("uid")!=null){
            uid = getActivity().getIntent().getStringExtra("uid");
            if (uid.equals(readPreference("uid"))){
                mine = true;
            }
        }else{
            mine = true;
            uid = readPreference("uid");
        }
        robInfoList = new ArrayList<RobInfo>();
        // Called before the first load so the empty panel shows until rows arrive.
        emptyLayout();
        adapter = new RobRecordAdapter(robInfoList,getActivity(),mine,uid);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("flags","underway");
                intent.putExtra("quotient",quotient);
                // position indexes robInfoList directly, the list the adapter was built on.
                intent.putExtra("pid",robInfoList.get(position).getPid());
                startActivity(intent);
            }
        });
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(0xfff5f5f5).size(Util.dip2px(getActivity(),3)).build());
        recyclerView.setAdapter(adapter);

        // First load: page 1, not a refresh, with the pop-up flag on.
        getTravelsyByType(false,true);
    }

    private void emptyLayout() {
        if (robInfoList != null && robInfoList.size() > 0) {
            llEmpty.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        } else {
            llEmpty.setVisibility(View.VISIBLE);
            if(mine){
                tvEmptyTip.setText("你还没有夺宝记录哦");
                tvGoRob.setVisibility(View.VISIBLE);
            }else{
                tvEmptyTip.setText("该用户还没有夺宝记录哦");
                tvGoRob.setVisibility(View.GONE);
            }
            swipeRefresh.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Nulling robInfoList makes a request that completes after destruction skip its success
        // branch, which checks robInfoList first.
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
        switch (v.getId()){
            case R.id.tv_go_rob:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("curPage", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取夺宝记录数据
     *
     * @param isRefresh 是否是刷新
     * @param isShow    是否弹出框
     */
    private void getTravelsyByType(final boolean isRefresh, boolean isShow) {
        new BaseHttpAsyncTask<Void, Void, RobRecordResult>(getActivity(), isShow) {
            @Override
            protected RobRecordResult run(Void... params) {
                // page and uid are read when the task runs, so callers change page before starting
                // it; numbers go as strings, e.g. NUM as "10" and page 2 as "2".
                return HttpRequestUtil.getInstance().getRobRecordInfo(readPreference("token"),uid,NUM+"",""+page,"0","");
            }

            @Override
            protected void onCompleteTask(RobRecordResult result) {
                if (result.getCode() != 0 && !isRefresh && page > 1) {
                    // A failed load-more gives back its page, so scrolling to the end asks again.
                    page--;
                }
                if (result.getCode() == 0) {
                    if (robInfoList != null) {
                        // A refresh replaces the rows: clear first, then add the new page.
                        if (isRefresh) {
                            robInfoList.clear();
                            swipeRefresh.setRefreshing(false);
                        }
                        // A null or empty page adds nothing but still updates the adapter and the
                        // empty panel.
                        if (result.getRobInfoList() != null && result.getRobInfoList().size() > 0) {
                            robInfoList.addAll(result.getRobInfoList());
                        }
                        adapter.notifyDataSetChanged();
                        emptyLayout();
                    }
                } else if (result.getCode() == 101) {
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
                } else {
                    // Any other code shows the server message, or a fixed text when it is blank.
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
        }.execute();
    }
}
