/*
 * Shows the user's notification messages in a paged list with pull-to-refresh and load-more on
 * scroll, and marks a message read when it is opened. onCreate runs initView, bindView and
 * initData in that order, and initData starts the first fetch. Every fetch goes through getMsgs.
 * It asks the server for page `page` of NUM rows using the stored token, then replaces or appends
 * msglist depending on whether the refresh spinner is showing. Its finallyRun then switches
 * between the list and the empty view. Tapping a row calls read for unread rows and opens one of
 * two detail screens.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.adapter.BaseRecyclerAdapter;
import com.norvato.adapter.MsgAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.MsgInfo;
import com.norvato.result.BaseResult;
import com.norvato.result.MsgResult;
import com.norvato.util.StringUtil;
import com.norvato.view.HorizontalDividerItemDecoration;
import com.norvato.view.SyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MsgActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout llLeft;
    private TextView tvTitle;

    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout swiperefresh = null;
    private List<MsgInfo> msglist = null;
    private MsgAdapter adapter = null;
    private SyLinearLayoutManager layoutManager = null;

    private FrameLayout flEmpty;

    /**
     * Page size sent to the server. A full list (size == page * NUM) is the only sign that more
     * rows may exist: 1000 rows on page 1 allows page 2, while 999 does not.
     */
    private final int NUM=1000;
    /**
     * One-based page number. The refresh paths reset it to 1, load-more raises it, and a failed
     * response lowers it again.
     */
    private int page=1;

    /**
     * Adapter position of the last visible row. It is updated on every scroll and read when
     * scrolling stops.
     */
    private int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        initView();
        bindView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Empties and drops the list, then detaches the adapter from the RecyclerView. The msglist
        // null checks in getMsgs and read matter because a response can still arrive after this.
        if (msglist != null) {
            msglist.clear();
            msglist = null;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        layoutManager = null;
        super.onDestroy();
    }

    private void initView() {
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        flEmpty = (FrameLayout) findViewById(R.id.fl_empty);
    }

    private void bindView() {
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture already shows the spinner, so getMsgs replaces the rows
                // instead of appending to them.
                page=1;
                getMsgs(false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recycler, int newState) {
                super.onScrollStateChanged(recycler, newState);
                // Loads the next page only when three things hold: scrolling has stopped, the last
                // row is visible, and the list holds exactly page * NUM rows (2000 on page 2). The
                // spinner is not showing here, so the response is appended.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && msglist.size() == page * NUM) {
                    page++;
                    getMsgs(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recycler, int dx, int dy) {
                super.onScrolled(recycler, dx, dy);
                // Tracked here because onScrollStateChanged gets no position of its own.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        llLeft.setOnClickListener(this);

    }

    private void initData() {
        tvTitle.setText("通知-一元旅行");

        msglist = new ArrayList<MsgInfo>();
        // The adapter is built over msglist, which stays empty until the first response fills it.
        adapter = new MsgAdapter(msglist, this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // Status "1" means already read, so only other rows are reported to the server.
                if(!"1".equals(msglist.get(position).getStatus())) {
                    read(false,position);
                }
                // Type "1" opens MsgDetailActivity2 with only the nid. Other types pass the whole
                // MsgInfo as a Serializable extra.
                if("1".equals(msglist.get(position).getType())){
                    Intent luckyIntent=new Intent(MsgActivity.this,MsgDetailActivity2.class);
                    luckyIntent.putExtra("nid",msglist.get(position).getNid());
                    startActivity(luckyIntent);
                    // 幸运用户
                }else {
                    Intent intent=new Intent(MsgActivity.this, MsgDetailActivity.class);
                    intent.putExtra("msginfo",msglist.get(position));
                    startActivity(intent);
                }
            }
        });

        // Kept in a field because the scroll listener asks it for the last visible position.
        layoutManager = new SyLinearLayoutManager(MsgActivity.this);
        layoutManager.setOrientation(SyLinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xffdbdbdb)
                .build());
        recyclerView.setAdapter(adapter);

        // First load of page 1. The spinner is not showing, so the rows are appended to the empty
        // list.
        getMsgs(true);
    }

    public void emptyLayout(){
        // The list and the empty view are shown one at a time: any row shows the swipe layout,
        // while no rows or a null list shows flEmpty.
        if (msglist!=null&&msglist.size()>0){
            swiperefresh.setVisibility(View.VISIBLE);
            flEmpty.setVisibility(View.GONE);
        }else {
            swiperefresh.setVisibility(View.GONE);
            flEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads from the first page as pull-to-refresh does, so the rows shown are replaced.
        page=1;
        swiperefresh.setRefreshing(true);
        getMsgs(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                // Opens MainActivity before closing only when the launching intent's "flag" extra
                // equals the literal checked here and the stored login preference is "login_in".
                // Otherwise it just finishes.
                if ("JPush".equals(getIntent().getStringExtra("flag")) && "login_in".equals(readPreference("login"))) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }


    /**
     * 获取通知
     */
    private void getMsgs(final boolean isShow) {
        new BaseHttpAsyncTask<Void, Void, MsgResult>(this, isShow) {

            @Override
            protected void onCompleteTask(MsgResult result) {

                // Code 0 is the only success. The list is touched only while msglist still exists,
                // since the response can arrive after onDestroy.
                if (result.getCode() == 0) {
                    if (msglist != null) {
                        // Rows are replaced only when the response belongs to a pull-to-refresh or
                        // to onNewIntent, which both show the spinner. Every other response is
                        // appended to the rows already shown.
                        if (swiperefresh != null && swiperefresh.isRefreshing()) {
                            msglist.clear();
                            swiperefresh.setRefreshing(false);
                        }
                        // A null message list in the response is treated as an empty page.
                        if(result.getMsgInfos()!=null) {
                            msglist.addAll(result.getMsgInfos());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    swiperefresh.setRefreshing(false);
                    // A next page that failed is asked again on the next scroll to the end.
                    if (page > 1) {
                        page--;
                    }
                    // A blank server message falls back to a generic error toast.
                    if (StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    } else {
                        showMyToast(result.getMsg());
                    }
                }

            }


            @Override
            protected MsgResult run(Void... params) {
                // Sends the stored token, a fixed "false" flag, the page size and the current
                // page, all as strings. For example, page 2 sends "1000" and "2".
                return HttpRequestUtil.getInstance().getMsgs(readPreference("token"), "false",NUM+"",""+page);
            }

            @Override
            protected void finallyRun() {
                // Switches between the list and the empty view according to msglist once the
                // request has been handled.
                emptyLayout();
            }

        }.execute();

    }

    /**
     * 已阅读
     */
    private void read(final boolean isShow,final int position) {
        // Read on the UI thread at click time. run then sends this object's nid from the
        // background task.
        final MsgInfo info = msglist.get(position);
        new BaseHttpAsyncTask<Void, Void, BaseResult>(this, isShow) {

            @Override
            protected void onCompleteTask(BaseResult result) {

                if (result.getCode() == 0) {
                    if (msglist != null&&msglist.size()>0) {

                        // The message clicked is marked, even if a refresh replaced the list
                        // before this response arrived.
                        info.setStatus("1");
                        adapter.notifyDataSetChanged();

                    }
                }else {
                    if (StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    } else {
                        showMyToast(result.getMsg());
                    }
                }

            }


            @Override
            protected BaseResult run(Void... params) {
                // Reports the read message to the server by its nid.
                return HttpRequestUtil.getInstance().readTopicMessage(readPreference("token"),info.getNid());
            }


        }.execute();

    }
}
