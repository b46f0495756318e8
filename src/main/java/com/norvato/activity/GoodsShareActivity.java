/*
 * Shows a paged, pull-to-refresh list of shared order records for the item id passed in the
 * launching Intent's "tid" extra. onCreate finds the views, then wires the listeners, then builds
 * the adapter and asks for page 1. getShareInfo runs each request on a BaseHttpAsyncTask and
 * appends the returned records to sharedInfoList, and the adapter displays that same list. The
 * refresh listener, the scroll listener and the task share the page field: the listeners set it
 * before a request, and run() reads it. After each request, either the list or an empty
 * placeholder is shown, depending on whether any record is held.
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
import com.norvato.adapter.ShowRecordAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.SharedInfo;
import com.norvato.result.SharedResult;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品晒单分享界面
 */
public class GoodsShareActivity extends BaseActivity implements View.OnClickListener {


	private LinearLayout llLeft;
	private TextView tvTitle;
	private RecyclerView recyclerView;
	private LinearLayoutManager linearLayoutManager;
	private List<SharedInfo> sharedInfoList = null;
	private ShowRecordAdapter adapter = null;
	private SwipeRefreshLayout swipeRefresh = null;
	private View topBar;

	private LinearLayout llEmpty;
	private ImageView ivEmpty;
	private TextView tvEmptyTip;
	private TextView tvGoRob;

	/**
	 * NUM is only used to tell whether every page so far came back full; the request itself passes
	 * the literal "10", so the two must change together.
	 */
	private final int NUM = 10;
	private int page = 1;// 显示的页数
	/**
	 * Refreshed on every scroll event and read once scrolling stops, to know if the last row is on
	 * screen.
	 */
	private int lastVisibleItem = 0;
	private String tid = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_recycler_record);
		// initViews must come first, because bindViews and initData dereference the view fields it
		// sets.
		initViews();
		bindViews();
		initData();
	}

	private void initViews() {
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

	private void bindViews() {
		llLeft.setOnClickListener(this);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				// isRefresh=true makes a successful response clear the old list before adding;
				// false is passed as the task's show flag, while first load and paging pass true.
				getShareInfo(true,false);
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Loads more only when scrolling stops with the last row visible and the list
				// holds exactly page*NUM items. Example: on page 2 the list needs 20 items; if
				// page 2 returned 7, the list holds 17 and no further page is requested.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisibleItem + 1 == adapter.getItemCount()
						&& sharedInfoList.size()==page*NUM) {
					// page is raised before the request starts, because run() reads it to choose
					// the page to fetch.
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
		tvTitle.setText("晒单分享");
		// Without the extra, tid keeps its default "0".
		if (getIntent().getStringExtra("tid")!=null) {
			tid = getIntent().getStringExtra("tid");
		}
		sharedInfoList = new ArrayList<>();
		// The adapter is given this list instance, so a later clear or addAll followed by
		// notifyDataSetChanged changes what is shown.
		adapter = new ShowRecordAdapter(sharedInfoList,this,"");
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, long id) {
				Intent intent = new Intent(GoodsShareActivity.this, DisplayOrderActivity.class);
				startActivity(intent);
			}
		});
		linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
				.color(0xfff5f5f5).size(Util.dip2px(this, 3)).build());
		recyclerView.setAdapter(adapter);
		// The first load is not a refresh, so nothing is cleared before page 1 is added.
		getShareInfo(false,true);
	}

	private void emptyLayout(){
		// The empty state hides swipeRefresh as well, and shows a fixed image and tip with the go
		// button hidden.
		if (sharedInfoList!=null && sharedInfoList.size() > 0) {
			llEmpty.setVisibility(View.GONE);
			swipeRefresh.setVisibility(View.VISIBLE);
		} else {
			ivEmpty.setImageResource(R.drawable.icon_empty_show_record);
			tvEmptyTip.setText("还没有晒单记录哦");
			tvGoRob.setVisibility(View.GONE);
			swipeRefresh.setVisibility(View.GONE);
			llEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取晒单信息
	 * @param isRefresh
	 * @param isShow
	 */
	private void getShareInfo(final boolean isRefresh,final boolean isShow) {
		new BaseHttpAsyncTask<Void, Void, SharedResult>(this,isShow) {

			@Override
			protected void onCompleteTask(SharedResult result) {
				if (result.getCode() == 0) {
					// The list is cleared only after a successful response, so a failed refresh
					// keeps the old records on screen.
					if (isRefresh) {
						sharedInfoList.clear();
						swipeRefresh.setRefreshing(false);
					}
					// An empty page adds nothing and skips the adapter notify.
					if (result!=null && result.getSharedInfos().size()>0) {
						sharedInfoList.addAll(result.getSharedInfos());
						adapter.notifyDataSetChanged();
					}
				} else {
					// a failed next page is asked for again on the next scroll to the end
					if (page > 1) {
						page--;
					}
					if (!StringUtil.isBlank(result.getMsg())) {
						showMyToast(result.getMsg());
					} else {
						showMyToast("服务器异常，请稍后再试");
					}
				}
			}

			@Override
			protected SharedResult run(Void... params) {
				// The page is turned into a string when run executes, so it uses the value the
				// listener set just before.
				return HttpRequestUtil.getInstance().getGoodsShareInfo(tid, "10", ""+page);
			}

			@Override
			protected void finallyRun() {
				super.finallyRun();
				// The spinner is also stopped here, and the empty placeholder is re-evaluated from
				// whatever sharedInfoList now holds.
				swipeRefresh.setRefreshing(false);
				emptyLayout();
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		// Only the back area is handled; it closes this screen.
		switch (v.getId()) {
			case R.id.ll_left:
				finish();
				break;
		}
	}
}
