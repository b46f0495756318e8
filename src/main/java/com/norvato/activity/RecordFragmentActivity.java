/*
 * Hosts three record tabs in a ViewPager under a title indicator. A boolean extra picks the tab
 * set. Own records shows three status tabs with the profile bar hidden. A user profile shows
 * records, wins and shares, with the head, id and nickname taken from extras. Page-change
 * callbacks forward scroll offsets and selections to the indicator and track the current and last
 * tab, and onDestroy releases the tab list, adapter and pager.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvato.R;
import com.norvato.adapter.RecordFragmentPagerAdapter;
import com.norvato.model.TabInfo;
import com.norvato.view.CircleImageView;
import com.norvato.view.TitleIndicator;

import java.util.ArrayList;

/**
 * 夺宝记录、中奖记录和晒单记录的导航Activity
 */

public class RecordFragmentActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * mCurrentTab follows each page selection, but mLastTab catches up only when scrolling goes
	 * idle, so during a swipe the two can differ.
	 */
	protected int mCurrentTab = 0;
	protected int mLastTab = -1;
	protected TitleIndicator mIndicator;
	protected ViewPager mPager;
	protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	protected RecordFragmentPagerAdapter myAdapter = null;
	public final static String EXTRA_TAB = "tab";
	private TextView tvLeft;
	private TextView tvTitle;
	private RelativeLayout titlebar;
	private CircleImageView ivHead;
	private TextView tvNickName;
	private TextView tvId;
	/**
	 * This defaults to true here and also when the extra is missing from the intent.
	 */
	public boolean mineRobRecord=true;
	public final static String FROM_WHERE_MINE = "mine_rob_record";
	public final static String EXTRA_ID = "id";
	public final static String EXTRA_UID = "uid";
	public final static String EXTRA_HEADURL = "headurl";
	public final static String EXTRA_NICKNAME = "nickname";
	/**
	 * The tab ids 0 to 2 match the page positions in the order the tabs are added.
	 */
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.titled_fragment_tab_activity);
		initView();
		bindView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private final void initView() {
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);

		mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
		mPager = (ViewPager) findViewById(R.id.pager);
		ivHead = (CircleImageView) findViewById(R.id.iv_head);
		tvNickName = (TextView) findViewById(R.id.tv_nick_name);
		tvId = (TextView) findViewById(R.id.tv_id);

	}

	/**
	 * 监听事件
	 */
	private void bindView() {
		tvLeft.setOnClickListener(this);

		mPager.addOnPageChangeListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mineRobRecord = getIntent().getBooleanExtra(FROM_WHERE_MINE, true);
		if(mineRobRecord){
			tvTitle.setText("夺宝记录");
			titlebar.setVisibility(View.GONE);
			mTabs.add(new TabInfo(FRAGMENT_ONE, "全部", RobRecordFragment.class));
			mTabs.add(new TabInfo(FRAGMENT_TWO, "进行中", UnderwayRobFragment.class));
			mTabs.add(new TabInfo(FRAGMENT_THREE, "已揭晓", FinishedRobFragment.class));
		}else{
			String headUrl = getIntent().getStringExtra(EXTRA_HEADURL);
			String uid;
			// uid falls back to "" when the extra is missing. The equals call below then gets a
			// non-null argument, and the id line shows nothing after "ID：".
			if(getIntent().getStringExtra(EXTRA_UID)!=null){
				uid = getIntent().getStringExtra(EXTRA_UID);
			}else{
				uid="";
			}
			String nickName=getIntent().getStringExtra(EXTRA_NICKNAME);
			// The "mine" title is shown only when the passed uid equals the stored one; any other
			// value, including "", gets the other-user title.
			if(readPreference("uid").equals(uid)){
				tvTitle.setText("我的个人中心");
			}else{
				tvTitle.setText("TA的个人中心");
			}
			UrlImageViewHelper.setUrlDrawable(ivHead, headUrl,
					R.drawable.icon_mine_default);
			tvId.setText("ID："+uid);
			tvNickName.setText(nickName);
			mTabs.add(new TabInfo(FRAGMENT_ONE, "夺宝记录", RobRecordFragment.class));
			mTabs.add(new TabInfo(FRAGMENT_TWO, "中奖记录", WinningRecordFragment.class));
			mTabs.add(new TabInfo(FRAGMENT_THREE, "晒单记录", ShowRecordFragment.class));
		}
		Intent intent = getIntent();
		if (intent != null)
			mCurrentTab = intent.getIntExtra(EXTRA_TAB, mCurrentTab);
		myAdapter = new RecordFragmentPagerAdapter(this,
				getSupportFragmentManager(), mTabs);
		mPager.setAdapter(myAdapter);
		// The limit equals the tab count (3), so every page stays alive once created and switching
		// tabs does not rebuild fragments.
		mPager.setOffscreenPageLimit(mTabs.size());
		// The indicator is given the start tab directly, then setCurrentItem moves the pager to
		// the same page, and mLastTab starts equal to it.
		mIndicator.init(mCurrentTab, mTabs, mPager);
		mPager.setCurrentItem(mCurrentTab);
		mLastTab = mCurrentTab;
		
	}

	@Override
	protected void onDestroy() {
		// The tab list is cleared before the adapter is notified and the pager detached from it.
		if (null != mTabs) {
			mTabs.clear();
			mTabs = null;
		}
		if (null != myAdapter) {
			myAdapter.notifyDataSetChanged();
			myAdapter = null;
		}
		if (null != mPager) {
			mPager.setAdapter(null);
			mPager = null;
		}
		mIndicator = null;
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		// The absolute scroll offset is pages passed times page width plus margin, plus the pixels
		// into the current page. For example, with a width of 1080, no margin, position 1 and 540
		// pixels, the offset is 1620.
		mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin())
				* position + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mIndicator.onSwitched(position);
		mCurrentTab = position;

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// mLastTab is updated only once the pager has settled on a page.
		if (state == ViewPager.SCROLL_STATE_IDLE)
			mLastTab = mCurrentTab;
	}

	// 布局中的点击事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.tv_left:
			finish();
			break;
		default:
			break;
		}
	}
}
