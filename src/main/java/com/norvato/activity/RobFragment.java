/*
 * Shows a paged, sortable list of RobTravel items under a header with a banner gallery, a
 * scrolling winner notice, sort buttons and links to other screens. getAllTravels sends the
 * current cid, quotient, sort, NUM and page to HttpRequestUtil and, on success, fills travels (the
 * list RobAdapter draws), notices and the gallery banners. Two background loop threads post
 * messages to imageChangeHandler, which turns the gallery and swaps the notice text. Sort clicks,
 * pull-to-refresh and refresh() start again from page 1, while scrolling to the end appends the
 * next page. A banner flagged as popup opens by itself once per new server day, tracked by the
 * "firsttime" preference, and a 30 s countdown posts two events on the UI bus.
 */
package com.norvato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.squareup.otto.Bus;
import com.norvato.R;
import com.norvato.adapter.BaseRecyclerAdapter;
import com.norvato.adapter.FirstPageImageAdapter;
import com.norvato.adapter.RobAdapter;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.Banner;
import com.norvato.model.RobTravel;
import com.norvato.result.RobResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.GuideGallery;
import com.norvato.view.RoundImageView;
import com.norvato.view.UpMarqueeTextView;
import com.norvato.view.WrapRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so the header buttons and the close icon all route to
 * one onClick that switches on the view id.
 */
public class RobFragment extends BaseFragment implements View.OnClickListener {
    private View view, head;
    /**
     * The banner gallery in the list's header, turned by startPlayPic.
     */
    private GuideGallery gallery;
    private LinearLayout layoutContainer, llTenRmbZone, llClassify, llManTime, llPopularity, llSchedule, llNewest, llShow, llQuestion, llAll;
    private UpMarqueeTextView tvNotice;
    private ImageView ivSort, ivClose;
    private TextView tvPopularity, tvNewest, tvSchedule, tvManTime;
    private WrapRecyclerView recyclerView;
    private RobAdapter myAdapter;
    private SwipeRefreshLayout swipRefresh;
    private LinearLayoutManager layoutManager;
    private List<Banner> banners;
    /**
     * travels is the same list handed to RobAdapter, so changing it and then notifying the adapter
     * changes what is shown; notices is also read by the notice thread, so it is changed only
     * while synchronized on it.
     */
    private List<RobTravel> travels, notices;
    private Bus bus;
    /**
     * isSort picks which of the two mantime orders comes next, isClose records whether the popup
     * counts as open, and isStart marks that the countdown has finished and may be restarted.
     */
    private boolean isSort, isClose, isStart;
    private SimpleDateFormat sdf;
    private PopupWindow popupWindow;
    private CountDownTimer timer;
    private Banner popBanner;


    private static final int CHANGE_IMG = 1;
    private static final int CHANGE_NOTICE = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * messages sent by the loop threads are handled there, where views may be touched.
     */
    protected Handler imageChangeHandler = new MyHandler();
    /**
     * Keeps the banner thread looping; set by that thread and cleared in onDestroyView.
     */
    private boolean run = false;

    /**
     * Request fields read by run() when a load executes; cid and quotient stay "0" here, and sort
     * starts at "progress", the order of the schedule button.
     */
    private String cid = "0";
    private String quotient = "0";
    private String sort = "progress";
    private final int NUM = 10;
    /**
     * 1-based page number; with NUM rows per page, travels.size() == page * NUM means the last
     * page came back full.
     */
    private int page = 1;
    private int lastVisibleItem = 0;
    /**
     * Advanced by MyHandler and read by the notice thread modulo the notice count, so it picks
     * which notice is shown next.
     */
    private int notice_index = 1;
    private boolean isNotice = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rob, null);
        head = inflater.inflate(R.layout.head_rob, null);
        // initView must run first, because bndView and initData use the views it looks up;
        // initData then starts the first load.
        initView();
        bndView();
        initData();
        return view;
    }

    private void initView() {
        gallery = (GuideGallery) head.findViewById(R.id.default_gallery);
        layoutContainer = (LinearLayout) head.findViewById(R.id.layout_container);
        llTenRmbZone = (LinearLayout) head.findViewById(R.id.ll_tenrmb_zone);
        llClassify = (LinearLayout) head.findViewById(R.id.ll_classify);
        tvNotice = (UpMarqueeTextView) head.findViewById(R.id.tv_notice);
        llManTime = (LinearLayout) head.findViewById(R.id.ll_mantime);
        llPopularity = (LinearLayout) head.findViewById(R.id.ll_popularity);
        llSchedule = (LinearLayout) head.findViewById(R.id.ll_schedule);
        llNewest = (LinearLayout) head.findViewById(R.id.ll_newest);
        tvPopularity = (TextView) head.findViewById(R.id.tv_popularity);
        tvNewest = (TextView) head.findViewById(R.id.tv_newest);
        tvSchedule = (TextView) head.findViewById(R.id.tv_schedule);
        tvManTime = (TextView) head.findViewById(R.id.tv_mantime);
        ivSort = (ImageView) head.findViewById(R.id.iv_sort);
        llShow = (LinearLayout) head.findViewById(R.id.ll_show);
        llQuestion = (LinearLayout) head.findViewById(R.id.ll_question);

        recyclerView = (WrapRecyclerView) view.findViewById(R.id.recycler);
        swipRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        llAll = (LinearLayout) view.findViewById(R.id.ll_all);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void bndView() {
        llTenRmbZone.setOnClickListener(this);
        llClassify.setOnClickListener(this);
        llShow.setOnClickListener(this);
        llQuestion.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        swipRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for page 1 with isRefresh true, so travels is cleared only
                // once a successful reply arrives and the old rows stay until then; no progress
                // dialog, since the spinner already shows.
                page = 1;
                getAllTravels(true, false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once scrolled to the end and the current page was full
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == myAdapter.getItemCount() && travels.size() == page * NUM) {
                    // page is raised before the request, so run() asks for the new page; e.g. with
                    // 20 rows on page 2 it loads page 3, but a short page of 17 rows fails the
                    // size check and stops further loads.
                    page++;
                    getAllTravels(false, true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle check above compares against the latest
                // visible position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        llNewest.setOnClickListener(this);
        llPopularity.setOnClickListener(this);
        llSchedule.setOnClickListener(this);
        llManTime.setOnClickListener(this);
    }

    private void initData() {
        // Date-only pattern, so the popup check in onCompleteTask compares whole days.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        banners = new ArrayList<Banner>();
        travels = new ArrayList<RobTravel>();
        notices = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The header takes position 0, so item positions are one ahead of travels indexes.
        recyclerView.addHeaderView(head);
        myAdapter = new RobAdapter(travels, getActivity());
        myAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long l) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                // position - 1 skips the header: tapping the first row gives position 1 and reads
                // travels.get(0).
                intent.putExtra("quotient", travels.get(position - 1).getMinQuotient());
                intent.putExtra("pid", travels.get(position - 1).getPid());
                intent.putExtra("tid", travels.get(position - 1).getTid());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(myAdapter);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x;
        // Gallery height is two fifths of the screen width, e.g. 1080 px wide gives 432 px tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 2 / 5);
        gallery.setLayoutParams(params);
        // First load, page 1, with the progress indicator.
        getAllTravels(false, true);
        bus = BusProvider.getUIBusInstance();
        // Ticks are ignored; after 30 s onFinish sets isStart and posts two string events on the
        // UI bus.
        timer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                isStart = true;
                bus.post("refresh_lattest");
                bus.post("refresh_rob");
            }
        };
        timer.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so the fragment is on the bus only while resumed.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Restarts the countdown only after it has finished once and the fragment is shown
            // again; start() runs the full 30 s again.
            if (isStart) {
                timer.start();
                isStart = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ends both loop threads after their current sleep, and the 30 s countdown
        run = false;
        isNotice = false;
        timer.cancel();
    }

    /**
     * CHANGE_IMG moves the gallery one item forward; CHANGE_NOTICE shows the text and pid prepared
     * by the notice thread and advances notice_index, wrapping from past the notice count back to
     * 1.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_IMG) {
                if (gallery != null) {
                    gallery.setCurrentItem(gallery.getCurrentItem() + 1);
                }
            } else if (msg.what == CHANGE_NOTICE) {
                // With 3 notices the index goes 1, 2, 3, 1, and the thread reads index % 3, so
                // positions 1, 2, 0 are shown in turn.
                notice_index++;
                if (notice_index > notices.size()) {
                    notice_index = 1;
                }
                tvNotice.setText((String) msg.obj);
                // arg1 carries the pid as an int; it is turned back into a string tag that the
                // click listener below passes on as "pid".
                tvNotice.setTag("" + msg.arg1);
                tvNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                        intent.putExtra("pid", (String) view.getTag());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    private void startPlayPic() {
        // Sleeps 5 s, then posts CHANGE_IMG, until run is false; an interrupt is swallowed and the
        // loop goes on.
        new Thread() {
            @Override
            public void run() {
                Log.d("Thread run:", "" + run);
                run = true;
                while (run) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                    Message msg = imageChangeHandler.obtainMessage();
                    msg.what = CHANGE_IMG;
                    imageChangeHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    private void startNoticePlay(final List<RobTravel> list) {
        // Every 3 s builds the notice text for position notice_index % list.size() and posts it as
        // CHANGE_NOTICE; the loop stops once isNotice is false.
        new Thread() {
            @Override
            public void run() {
                isNotice = true;
                while (isNotice) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                    Message msg = imageChangeHandler.obtainMessage();
                    msg.what = CHANGE_NOTICE;
                    // Locks the same list that onCompleteTask clears and refills under the same
                    // lock, so the entry is not replaced while it is read.
                    synchronized (list) {
                        // E.g. notice_index 4 with 3 notices gives position 1.
                        int pos = notice_index % list.size();
                        if (StringUtil.isBlank(list.get(pos).getLuckyNickname())) {
                            // A blank nickname is replaced with a fixed placeholder written back
                            // into the list item, so later passes find it set.
                            list.get(pos).setLuckyNickname("陌生人");
                        }
                        msg.obj = "恭喜" + list.get(pos).getLuckyNickname() + "获得" + list.get(pos).getName();
                        try {
                            // If the pid is not a number the failure is only printed and the
                            // message is still sent.
                            msg.arg1 = Integer.parseInt(list.get(pos).getPid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    imageChangeHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_close:
                // When the popup counts as open, a tap dismisses it and the dismiss listener
                // restores alpha and icon; otherwise the window is built on first use by showPopup
                // or shown again. The flag flips after either branch.
                if (isClose) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                } else {
                    ivClose.setImageResource(R.drawable.icon_close_popup);
                    ivClose.requestLayout();
                    llAll.setAlpha(0.7f);
                    if (popupWindow == null) {
                        showPopup(popBanner);
                    } else {
                        popupWindow.showAsDropDown(ivClose);
                    }
                }
                isClose = !isClose;
                break;
            case R.id.ll_classify:
                Intent classifyIntent = new Intent(getActivity(), ClassifyActivity.class);
                startActivity(classifyIntent);
                break;
            case R.id.ll_tenrmb_zone:
                Intent zoneIntent = new Intent(getActivity(), TenRmbZoneActivity.class);
                startActivity(zoneIntent);
                break;
            case R.id.ll_show:
                Intent showIntent = new Intent(getActivity(), ShowOrderInnerActivity.class);
                startActivity(showIntent);
                break;
            case R.id.ll_question:
                intent = new Intent(getActivity(), QAActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_schedule:
                // Each sort button empties the list first, so the new order starts from an empty
                // list, then highlights its label and loads page 1 with progress.
                travels.clear();
                resetBtn();
                tvSchedule.setTextColor(getResources().getColor(R.color.text_lightred));
                page = 1;
                sort = "progress";
                getAllTravels(false, true);
                break;
            case R.id.ll_newest:
                travels.clear();
                resetBtn();
                tvNewest.setTextColor(getResources().getColor(R.color.text_lightred));
                page = 1;
                sort = "newest";
                getAllTravels(false, true);
                break;
            case R.id.ll_popularity:
                travels.clear();
                resetBtn();
                tvPopularity.setTextColor(getResources().getColor(R.color.text_lightred));
                page = 1;
                sort = "popularity";
                getAllTravels(false, true);
                break;
            case R.id.ll_mantime:
                travels.clear();
                resetBtn();
                tvManTime.setTextColor(getResources().getColor(R.color.text_lightred));
                page = 1;
                // The mantime button alternates: first tap "lowtotal" with the desc icon, next tap
                // "uptotal" with the asc icon. Other sort buttons leave isSort alone, so the
                // alternation carries on.
                if (!isSort) {
                    sort = "lowtotal";
                    ivSort.setImageResource(R.drawable.icon_number_desc);
                } else {
                    sort = "uptotal";
                    ivSort.setImageResource(R.drawable.icon_number_asc);
                }
                isSort = !isSort;
                getAllTravels(false, true);
                break;
            default:
                break;
        }
    }

    private void getAllTravels(final boolean isRefresh, boolean isProgress) {
        // run() performs the request from the current fields, onCompleteTask applies the reply and
        // finallyRun stops the refresh spinner.
        new BaseHttpAsyncTask<Void, Void, RobResult>(getActivity(), isProgress) {
            @Override
            protected void onCompleteTask(RobResult result) {
                // Code 0 is success; any other code shows the server message, or a fixed fallback
                // text when it is blank.
                if (result.getCode() == 0) {
                    // Only a refresh replaces the rows here; other callers either append the next
                    // page or have already cleared travels.
                    if (isRefresh) {
                        swipRefresh.setRefreshing(false);
                        travels.clear();
                    }
                    if (result.getRobTravels() != null) {
                        travels.addAll(result.getRobTravels());
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                    if (result.getNotices() != null && result.getNotices().size() > 0) {
                        synchronized (notices) {
                            notices.clear();
                            notices.addAll(result.getNotices());
                        }
                        // The notice thread is started once and then keeps reading the same
                        // notices list, which later replies only refill.
                        if (!isNotice) {
                            startNoticePlay(notices);
                        }
                    }

                    if (result.getBanners() != null && result.getBanners().size() > 0) {
                        gallery.bottomFrame = layoutContainer;
                        banners.clear();
                        banners.addAll(result.getBanners());
                        boolean flag = false;
                        // Banners whose isPopup is "true" are removed from the reply's list while
                        // the loop walks the separate banners copy; the last one found becomes
                        // popBanner, so the gallery shows only the other banners.
                        for (Banner banner : banners) {
                            if (banner.getIsPopup().equals("true")) {
                                result.getBanners().remove(banner);
                                popBanner = banner;
                                flag = true;
                            }
                        }
                        // the popup opens by itself only the first time on a new server day
                        boolean isFirst = false;
                        // If the server day is after the stored day, or none is stored, isFirst is
                        // set and the day saved; the same day gives false. A parse failure leaves
                        // isFirst false.
                        try {
                            Date date = sdf.parse(result.getServerTime());
                            if (!StringUtil.isBlank(readPreference("firsttime"))) {
                                Date olddate = sdf.parse(readPreference("firsttime"));
                                if (date.getTime() > olddate.getTime()) {
                                    isFirst = true;
                                    writePreference("firsttime", sdf.format(date));
                                }
                            } else {
                                isFirst = true;
                                writePreference("firsttime", sdf.format(date));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // With a popup banner the close icon is shown, and on the first time that
                        // day the popup opens dimmed with the close image; otherwise the icon
                        // offers to open it. Without one the icon is hidden.
                        if (flag) {
                            if (isFirst) {
                                isClose = true;
                                llAll.setAlpha(0.7f);
                                ivClose.setVisibility(View.VISIBLE);
                                ivClose.setImageResource(R.drawable.icon_close_popup);
                                showPopup(popBanner);
                            } else {
                                ivClose.setVisibility(View.VISIBLE);
                                ivClose.setImageResource(R.drawable.icon_open_popup);
                            }
                        } else {
                            ivClose.setVisibility(View.GONE);
                        }
                        // The gallery's own auto play is off because the startPlayPic thread turns
                        // it.
                        gallery.setAutoPlay(false);
                        gallery.setImageSize(result.getBanners().size());
                        gallery.initPoints();
                        if (!run) {
                            startPlayPic();
                        }
                        FirstPageImageAdapter adapter = new FirstPageImageAdapter(getActivity(), result.getBanners(), true, R.layout.gallery_item_first_page, R.id.iv_gallery);
                        gallery.setAdapter(adapter);
                        // Starts at banner count times 5000, e.g. 4 banners gives 20000, a
                        // multiple of the count, so index modulo count is 0.
                        gallery.setCurrentItem(result.getBanners().size() * 5000);
                    }
                } else if (StringUtil.isBlank(result.getMsg())) {
                    showMyToast("服务器异常，请稍后再试");
                } else {
                    showMyToast(result.getMsg());
                }
            }

            @Override
            protected RobResult run(Void... voids) {
                // Page size and page are sent as strings, e.g. "10" and "2" for the second page.
                return HttpRequestUtil.getInstance().getAllTravel(cid, quotient, sort, String.valueOf(NUM), page + "");
            }

            @Override
            protected void finallyRun() {
                // Runs after the task whatever its outcome, so the spinner also stops when the
                // reply is not a success.
                super.finallyRun();
                if (swipRefresh != null && swipRefresh.isRefreshing()) {
                    swipRefresh.setRefreshing(false);
                }
            }
        }.execute();
    }

    /**
     * Returns all four sort labels to the plain colour and the mantime icon to neutral before one
     * button highlights itself.
     */
    private void resetBtn() {
        tvManTime.setTextColor(getResources().getColor(R.color.text_lightblack));
        tvPopularity.setTextColor(getResources().getColor(R.color.text_lightblack));
        tvNewest.setTextColor(getResources().getColor(R.color.text_lightblack));
        tvSchedule.setTextColor(getResources().getColor(R.color.text_lightblack));
        ivSort.setImageResource(R.drawable.icon_number);
    }

    /**
     * Public reload: scrolls to the top, empties the list at once so stale rows vanish, then loads
     * page 1 without a progress dialog.
     */
    public void refresh() {
        layoutManager.scrollToPosition(0);
        travels.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        page = 1;
        getAllTravels(false, false);
    }

    private void showPopup(final Banner banner) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        // Image width is the screen minus 14 dp each side and height is 4/3 of it; if dip2px(14)
        // gave 42 on a 1080 px screen, that is 996 by 1328, and the window adds 23 dp on top.
        int width = mScreenWidth - Util.dip2px(getActivity(), 14) * 2;
        int heigh = width * 4 / 3;
        popupWindow = new PopupWindow(mScreenWidth, Util.dip2px(getActivity(), 23) + heigh);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_rob_popup, null);
        View line = view.findViewById(R.id.line);
        RoundImageView ivImg = (RoundImageView) view.findViewById(R.id.iv_img);
        popupWindow.setContentView(view);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, heigh);
        params.leftMargin = Util.dip2px(getActivity(), 14);
        params.topMargin = Util.dip2px(getActivity(), 23);
        ivImg.setLayoutParams(params);
        // A 1 dp wide, 23 dp tall line, right-aligned 23 dp from the edge, fills the gap above the
        // image.
        RelativeLayout.LayoutParams lineP = new RelativeLayout.LayoutParams(Util.dip2px(getActivity(), 1), Util.dip2px(getActivity(), 23));
        lineP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lineP.rightMargin = Util.dip2px(getActivity(), 23);
        line.setLayoutParams(lineP);
        UrlImageViewHelper.setUrlDrawable(ivImg, banner.getPicUrl());
        // An outside-touchable window with a background drawable lets a tap outside dismiss the
        // popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(ivClose);
        // The dismiss listener restores full opacity and the open icon but leaves isClose to the
        // callers.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                llAll.setAlpha(1f);
                ivClose.setImageResource(R.drawable.icon_open_popup);
            }
        });
        ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type "1" opens goods detail with the value as pid, "2" opens the child classify
                // screen with it as cid, and any other type opens it as a web url.
                if (banner.getType().equals("1")) {
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("pid", banner.getValue());
                    getActivity().startActivity(intent);
                } else if (banner.getType().equals("2")) {
                    Intent intent = new Intent(getActivity(), ChildClassifyActivity.class);
                    intent.putExtra("cid", banner.getValue());
                    intent.putExtra("title", banner.getTitle());
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), WebEventActivity.class);
                    intent.putExtra("url", banner.getValue());
                    intent.putExtra("title", banner.getTitle());
                    getActivity().startActivity(intent);
                }
                // isClose is cleared before dismissing, so the next tap on the close icon shows
                // the popup again.
                isClose = false;
                popupWindow.dismiss();
            }
        });
    }
}
