/*
 * Fragment listing the user's participation records ten at a time, with pull-to-refresh and
 * automatic loading of the next page when the list is scrolled to its end. Both paths go through
 * getTravelsyByType, which asks the server for the current page and merges the answer into
 * robInfoList. An empty list swaps the list for a placeholder whose button opens MainActivity, and
 * tapping a record opens GoodsDetailActivity for its pid. A response code of 101 clears the stored
 * login data, posts "exit" on the UI bus and opens LoginActivity.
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
 * 参与记录界面
 */
public class FinishedRobFragment extends BaseFragment implements View.OnClickListener {
	private View view;

	private RecyclerView recyclerView;
	private RobRecordAdapter adapter = null;
	private List<RobInfo> robInfoList = null;
	private SwipeRefreshLayout swipeRefresh = null;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * Passed unchanged as the "quotient" extra to GoodsDetailActivity; this fragment never assigns
	 * it again.
	 */
	private String quotient = "0";
	/**
	 * 1-based page number sent to the server; moved forward before a load-more and moved back if
	 * that load fails.
	 */
	private int page = 1;
	/**
	 * Adapter position of the last visible row, kept current by onScrolled and read when scrolling
	 * stops.
	 */
	private int lastVisibleItem = 0;
	/**
	 * Page size sent with every request, also used to tell a full page from the last one.
	 */
	private static final int NUM = 10;

	private LinearLayout llEmpty;
	private TextView tvGoRob;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not resolved against the
		// container.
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
		tvGoRob = (TextView) view.findViewById(R.id.tv_go_rob);

	}

	private void bindView() {
		tvGoRob.setOnClickListener(this);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh starts over at page 1; the list is only cleared once that request
				// succeeds.
				page = 1;
				getTravelsyByType(true, false);
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// RecyclerView停止滑动时,判断所显示的最后一个条目是否等于adapter.getItemCount()-1
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && robInfoList.size() == (page * NUM)) {
					// Only a full list (size == page * NUM) asks for more: with 10 items on page
					// 1, page 2 is loaded, but if page 2 brings 4 items the list holds 14, not 20,
					// and loading stops.
					++page;
					getTravelsyByType(false, true);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// 在滚动时，我们得知道RecyclerView最后所展示的条目的位置。
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

			}
		});

	}

	private void initData() {
		robInfoList = new ArrayList<>();
		// Runs on the still empty list, so the placeholder shows and the refresh layout stays
		// hidden until data arrives.
		emptyLayout();
		adapter = new RobRecordAdapter(robInfoList, getActivity(), true, readPreference("uid"));
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("flags", "underway");
				intent.putExtra("quotient", quotient);
				intent.putExtra("pid", robInfoList.get(position).getPid());
				startActivity(intent);
			}
		});

		linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		// Light grey divider, 3dp thick, between rows.
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration
						.Builder(getActivity())
						.color(0xfff5f5f5)
						.size(Util.dip2px(getActivity(), 3.0F))
						.build()
		);
		recyclerView.setAdapter(adapter);
		// The first load takes the load-more path (isRefresh false), so its items are appended to
		// the empty list.
		getTravelsyByType(false, true);
	}

	private void emptyLayout() {
		if (robInfoList != null && robInfoList.size() > 0) {
			llEmpty.setVisibility(View.GONE);
			swipeRefresh.setVisibility(View.VISIBLE);
		} else {
			llEmpty.setVisibility(View.VISIBLE);
			swipeRefresh.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Nulling robInfoList here makes a response that arrives later skip the list update in
		// onCompleteTask.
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
			case R.id.tv_go_rob:// 去夺宝
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("curPage", 0);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * 获取参与期数的商品列表.
	 */
	private void getTravelsyByType(final boolean isRefresh, final boolean isShow) {
		new BaseHttpAsyncTask<Void, Void, RobRecordResult>(getActivity(), isShow) {
			@Override
			protected RobRecordResult run(Void... params) {
				// Token and uid come from stored preferences; page size, page number and the
				// remaining arguments are all sent as strings.
				return HttpRequestUtil.getInstance().getRobRecordInfo(readPreference("token"), readPreference("uid"), NUM + "", page + "", "3", "false");
			}

			@Override
			protected void onCompleteTask(RobRecordResult result) {
				if (result.getCode() != 0 && !isRefresh && page > 1) {
					// A failed load-more gives back its page, so scrolling to the end asks again.
					page--;
				}
				// On success a refresh replaces the list, while a load-more appends; an empty
				// answer adds nothing, so a refresh that returns no rows leaves the placeholder
				// showing.
				if (result.getCode() == 0) {
					if (null != robInfoList) {
						if (isRefresh) {
							robInfoList.clear();
							swipeRefresh.setRefreshing(false);
						}

						if (result.getRobInfoList() != null && result.getRobInfoList().size() > 0) {
							robInfoList.addAll(result.getRobInfoList());
						}

						emptyLayout();
						adapter.notifyDataSetChanged();
					}

				} else if (result.getCode() == 101) {
					// Code 101 wipes the stored session and profile values before the exit message
					// goes out and the login screen opens.
					writePreference("login", "login_out");// 未登录
					writePreference("token", "");
					writePreference("id", "");
					writePreference("uid", "");
					writePreference("phone", "");
					writePreference("nickname", "");
					writePreference("province", "");
					writePreference("city", "");
					writePreference("status", "");
					writePreference("headurl", "");// 头像
					writePreference("email", "");
					writePreference("gender", "");
					writePreference("address", "");

					BusProvider.getUIBusInstance().post("exit");// 发送退出消息

					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					// Any other code shows the server message, or a fixed fallback text when that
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
}
