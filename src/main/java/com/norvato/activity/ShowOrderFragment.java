/*
 * Shows the shared-order records from the server as a vertical list that reloads on
 * pull-to-refresh and fetches the next page of ten when scrolled to the end. onCreateView runs
 * initView, bindView and initData in that order, because the listeners and the list setup use the
 * views found first. sharedInfoList is the one list handed to the adapter. Each successful answer
 * appends to it, or replaces it on refresh, and emptyLayout then swaps between the list and the
 * empty-state layout. The fields page and lastVisibleItem link the scroll listener to
 * getShareInfo, which reads page when its request runs.
 */
package com.norvato.activity;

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
import com.norvato.adapter.ShowRecordAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.SharedInfo;
import com.norvato.result.SharedResult;
import com.norvato.util.LogUtil;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ShowOrderFragment extends BaseFragment implements View.OnClickListener {
    private List<SharedInfo> sharedInfoList = null;
    private ShowRecordAdapter adapter = null;

    /** 刷新部分 */
    private SwipeRefreshLayout swipeRefresh = null;

    /** 空布局 */
    private LinearLayout llEmpty;
    private ImageView ivEmpty;
    private TextView tvEmptyTip;
    private TextView tvGoRob;

    private View view;
    private View topBar;
    private TextView tvLeft;
    private TextView tvTitle;

    private String quotient = "0";

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Page size for the load-more check: a list made only of full pages holds exactly page * NUM
     * items, e.g. 20 after page 2, which lets page 3 be asked for.
     */
    private final int NUM = 10;
    private int page = 1;
    /**
     * Adapter position of the last row on screen, kept current by onScrolled and read when
     * scrolling stops.
     */
    private int lastVisibleItem = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recycler_record, null);
        initView();
        bindView();
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        // Nulling the list makes a request that answers after destroy skip its list updates, since
        // onCompleteTask checks sharedInfoList for null first.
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
        topBar = view.findViewById(R.id.top_bar);
        tvLeft = (TextView) view.findViewById(R.id.tv_left);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        llEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
        ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        tvEmptyTip = (TextView) view.findViewById(R.id.tv_empty_tip);
        tvGoRob = (TextView) view.findViewById(R.id.tv_go_rob);
    }

    private void bindView() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over at page 1 and passes isRefresh true, so the answer
                // replaces the list rather than appending to it.
                page = 1;
                getShareInfo(true,false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped, the last adapter item is visible,
                // and every page so far came back full; e.g. 17 items after page 2 is not 20, so
                // paging ends.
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
        tvLeft.setVisibility(View.GONE);
        topBar.setVisibility(View.VISIBLE);
        tvTitle.setText("晒单分享");

        sharedInfoList = new ArrayList<SharedInfo>();

        // Shows the empty-state layout until the first answer fills the list.
        emptyLayout();
        // The adapter is given sharedInfoList, which getShareInfo later changes in place before
        // calling notifyDataSetChanged.
        adapter = new ShowRecordAdapter(sharedInfoList,getActivity(),"");

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        // Rows are separated by a 3 dp divider, converted to pixels for this screen.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(0xfff5f5f5).size(Util.dip2px(getActivity(), 3)).build());
        recyclerView.setAdapter(adapter);

        // The first load asks for page 1 with isRefresh false, so its results are appended to the
        // empty list.
        getShareInfo(false, true);
    }

    private void emptyLayout() {
        if (sharedInfoList != null && sharedInfoList.size() > 0) {
            llEmpty.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        } else {

            ivEmpty.setImageResource(R.drawable.icon_empty_show_record);
            tvEmptyTip.setText("还没有晒单记录哦");

            // The go-rob button is hidden in every empty state here.
            tvGoRob.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void getShareInfo(final boolean isRefresh, final boolean isShow) {
        new BaseHttpAsyncTask<Void, Void, SharedResult>(getActivity(),isShow) {
            @Override
            protected SharedResult run(Void... params) {
                // The page size is sent as the literal "10", equal to NUM. page is read when run
                // executes, after the caller has already changed it.
                return HttpRequestUtil.getInstance().getGoodsShareInfo("", "10", String.valueOf(page));
            }

            @Override
            protected void onCompleteTask(SharedResult result) {
                LogUtil.e("ERROR",result.getMsg()+"/"+result.getCode());
                if(result.getCode() == 0) {
                    if(sharedInfoList != null) {
                        // On refresh the old rows are cleared before page 1 is added, and the
                        // swipe indicator stops.
                        if(isRefresh) {
                            sharedInfoList.clear();
                            swipeRefresh.setRefreshing(false);
                        }
                        // An empty page adds nothing and skips the adapter notify, but emptyLayout
                        // still runs.
                        if(result != null && result.getSharedInfos().size() > 0) {
                            sharedInfoList.addAll(result.getSharedInfos());
                            adapter.notifyDataSetChanged();
                        }
                        emptyLayout();
                    }
                }else if(sharedInfoList != null){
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
                // Stops the indicator if it is still spinning, which covers refreshes whose answer
                // failed and so never reached the success branch.
                if(swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }.execute();
    }
}
