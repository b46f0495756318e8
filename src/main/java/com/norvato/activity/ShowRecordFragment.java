/*
 * Shows one user's shared-order records as a paged list that reloads on pull-to-refresh and
 * fetches the next page when scrolled to the end. initData picks the user: a "uid" extra on the
 * host activity's intent selects that user, otherwise the stored uid is used. The field mine
 * records whether the list is the stored user's own. Each request sends the stored token, uid, NUM
 * and page. Success appends to sharedInfoList or replaces it on refresh, code 101 clears the
 * stored login values and opens LoginActivity, and other codes show a toast. Tapping a row opens
 * its detail screen, and the empty state can lead to MainActivity.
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
import com.norvato.adapter.ShowRecordAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.SharedInfo;
import com.norvato.result.SharedResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 *  描述：晒单记录
 */
public class ShowRecordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initView looks up every child view through it.
     */
    public View view;

    private List<SharedInfo> sharedInfoList = null;
    private ShowRecordAdapter adapter = null;
    /**
     * The page size sent to the server. The load-more check compares the list size with page * NUM.
     */
    private static final int NUM = 10;

    /** 刷新部分 */
    private SwipeRefreshLayout swipeRefresh = null;

    /**
     * 空布局
     */
    private LinearLayout llEmpty;
    private ImageView ivEmpty;
    private TextView tvEmptyTip;
    private TextView tvGoRob;

    private String quotient = "0";

    // recycler列表
    private RecyclerView recyclerView;
    /**
     * The user whose records are requested, set once in initData before the first request.
     */
    private String uid = "";
    private int page = 1;
    /**
     * Last visible adapter position, updated by onScrolled and compared with the item count when
     * scrolling stops.
     */
    private int lastVisibleItem = 0;
    private LinearLayoutManager linearLayoutManager;
    /**
     * True when the records belong to the stored user. It selects the empty-state text
     * and whether the go-rob button shows.
     */
    private boolean mine = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The three setup steps must follow in this order because
        // bindView and initData use views that initView finds.
        view = inflater.inflate(R.layout.fragment_recycler_record, null);
        initView();
        bindView();
        initData();
        return view;
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        llEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
        ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        tvEmptyTip = (TextView) view.findViewById(R.id.tv_empty_tip);
        tvGoRob = (TextView) view.findViewById(R.id.tv_go_rob);
    }

    private void bindView() {
        // Only the go-rob button is wired to onClick.
        tvGoRob.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again at page 1 and passes isRefresh true, so the answer replaces
                // the list and finallyRun stops the indicator.
                page = 1;
                getShareInfo(true, false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for more only when scrolling is idle, the last item is visible and every
                // page so far was full; e.g. after page 2 a list of 20 allows page 3, while 14
                // stops paging.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && sharedInfoList.size() == page * NUM) {
                    // 加载更多
                    page = page + 1;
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
        // A uid extra wins, and it counts as mine only when it equals the stored uid, so an extra
        // equal to the stored value shows the own-records texts. With no extra the stored uid is
        // used and mine is true.
        if (getActivity().getIntent().getStringExtra("uid") != null) {
            uid = getActivity().getIntent().getStringExtra("uid");
            if (uid.equals(readPreference("uid"))) {
                mine = true;
            }
        } else {
            mine = true;
            uid = readPreference("uid");
        }

        sharedInfoList = new ArrayList<SharedInfo>();

        // Shows the empty state until the first answer arrives; mine is already set, so the
        // matching text appears.
        emptyLayout();
        // The adapter is given sharedInfoList, which getShareInfo later changes in place before
        // notifyDataSetChanged.
        adapter = new ShowRecordAdapter(sharedInfoList, getActivity(), "viewpage_show");
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShowDetailActivity.class);
                // position is used as an index into sharedInfoList, so rows must stay in list
                // order with no extra items.
                intent.putExtra("pid", sharedInfoList.get(position).getPid());
                startActivity(intent);
            }
        });

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(0xfff5f5f5).size(Util.dip2px(getActivity(), 3)).build());
        recyclerView.setAdapter(adapter);

        // The first load of page 1 with isRefresh false, appended to the empty list.
        getShareInfo(false, true);
    }

    private void emptyLayout() {
        if (sharedInfoList != null && sharedInfoList.size() > 0) {
            llEmpty.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        } else {
            ivEmpty.setImageResource(R.drawable.icon_empty_show_record);
            // The own-records text comes with the go-rob button; another user's empty list hides
            // that button.
            if (mine) {
                tvEmptyTip.setText("你还没有晒单记录哦");
                tvGoRob.setVisibility(View.VISIBLE);
            } else {
                tvEmptyTip.setText("该用户还没有晒单记录哦");
                tvGoRob.setVisibility(View.GONE);
            }

            llEmpty.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
        }

    }


    @Override
    public void onDestroy() {
        // Nulling the list makes a success answer that arrives after destroy skip its list
        // updates.
        if (sharedInfoList != null) {
            sharedInfoList.clear();
            sharedInfoList = null;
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


    private void getShareInfo(final boolean isRefresh, final boolean isShow) {
        new BaseHttpAsyncTask<Void, Void, SharedResult>(getActivity(), isShow) {
            @Override
            protected SharedResult run(Void... params) {
                // page is read when the request runs, after a load-more has already raised it. The
                // token is read from preferences on each request.
                return HttpRequestUtil.getInstance().getShareInfo(readPreference("token"), uid, String.valueOf(NUM), String.valueOf(page));
            }

            @Override
            protected void onCompleteTask(SharedResult result) {
                // Checked before the branches below, so a failed load-more with code 101 also
                // gives back its page.
                if (result.getCode() != 0 && !isRefresh && page > 1) {
                    // A failed load-more gives back its page, so scrolling to the end asks again.
                    page--;
                }
                if (result.getCode() == 0) {
                    if (sharedInfoList != null) {
                        // Refresh clears the old rows before page 1 is added.
                        if (isRefresh) {
                            sharedInfoList.clear();
                            swipeRefresh.setRefreshing(false);
                        }
                        // An empty page leaves the list and adapter untouched. emptyLayout then
                        // shows the empty state only if nothing was loaded before.
                        if (result != null && result.getSharedInfos().size() > 0) {
                            sharedInfoList.addAll(result.getSharedInfos());
                            adapter.notifyDataSetChanged();
                        }
                        emptyLayout();
                    }
                } else if (result.getCode() == 101) {
                    // Code 101 resets every stored session value to empty and writes "login_out"
                    // to the login key, posts "exit" on the UI bus, then opens LoginActivity.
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
                // fragment is destroyed.
                if (isRefresh && swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_rob:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // Opens MainActivity with the curPage extra set to 0.
                intent.putExtra("curPage", 0);
                startActivity(intent);
                break;
        }
    }
}
