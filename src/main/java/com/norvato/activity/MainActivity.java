/*
 * Runs the app's main screen: a five-tab bottom bar whose tab content sits in one container, and a
 * cart badge. setTabSelection creates each tab's fragment on first use, then only hides and shows
 * it, and curPage records the chosen tab. curPage is saved in onSaveInstanceState, read back in
 * onCreate, and applied in every onResume. String events from the UI bus set per-tab refresh
 * flags, which are cleared when that tab is next shown. onCreate also fetches the cart size for
 * the badge and sends the device's identifiers and IP to the server.
 */
package com.norvato.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.result.BaseResult;
import com.norvato.result.ShopCartResult;
import com.norvato.util.BusProvider;
import com.norvato.util.MD5;
import com.norvato.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives update and updateCount from the UI bus only between registration in onCreate and
 * unregistration in onDestroy.
 */
public class MainActivity extends BaseFragmentActivity  implements View.OnClickListener{

    private FragmentManager fragmentManager;

    /**
     * Index i is both the setTabSelection index and the tag of fragment(i+1), so onCreate can find
     * restored fragments by the same tag they were added with.
     */
    private static final String[] FRAGMENT_TAG = {"rob","lattest","showorder","shopcart","mine"};

    private RobFragment fragment1;
    private LatestShowFragment fragment2;
    private ShowOrderFragment fragment3;
    private ShopCartFragment fragment4;
    private MineFragment fragment5;

    /**
     * Bundle key for curPage across activity recreation.
     */
    private static final String SAVEDSTATE = "savedstate";

    private LinearLayout mTabBtnFirst;
    private LinearLayout mTabBtnSecond;
    private LinearLayout mTabBtnThird;
    private LinearLayout mTabBtnFour;
    private LinearLayout mTabBtnFive;

    private TextView ivMsgFlg;
    private TextView tvCartMsg;

    public final static String TYPE_REFRESH_LATTEST = "refresh_lattest";
    public final static String TYPE_REFRESH_ROB = "refresh_rob";
    public final static String TYPE_REFRESH_CART = "refresh_cart";
    public final static String EXTRA_FRAGMENT_CURPAGE = "curPage";

    public final static String TYPE_UPDATE_CART = "update_cart";
    /**
     * Static, so it is shared by every instance of this activity in the process. It is true only
     * during the 2-second window after the first Back press.
     */
    private static Boolean isExit = false;

    /**
     * Set by update() and cleared when the matching tab is shown with an existing fragment, so
     * several events before that show cause one refresh.
     */
    private boolean isRefreshLattest;
    private boolean isRefreshRob;
    private boolean isRefreshCart;
    /**
     * Selected tab, 0 to 4. It starts at 0, so the first onResume shows the rob tab.
     */
    private int curPage = 0;

    private static final String PREFERENCES_TOKEN = "token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.openActivityDurationTrack(false);
        UmengUpdateAgent.update(this);
        // The layout must be set before initView, which looks up the tab views it holds.
        setContentView(R.layout.activity_main);
        initView();


        // Must be assigned before onResume, which calls setTabSelection and uses this manager.
        fragmentManager = getSupportFragmentManager();

        BusProvider.getUIBusInstance().register(this);

        getCartSum();

        // After recreation the fragment manager has already re-added the old fragments. Binding
        // them to the fields here lets setTabSelection show them instead of adding second copies
        // into the same container.
        if (savedInstanceState != null){
            curPage = savedInstanceState.getInt(SAVEDSTATE,curPage);
            fragment1 = (RobFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[0]);
            fragment2 = (LatestShowFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[1]);
            fragment3 = (ShowOrderFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[2]);
            fragment4 = (ShopCartFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[3]);
            fragment5 = (MineFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[4]);
        }

        // Runs on every creation, including recreation after a configuration change, so the device
        // is reported again each time.
        activeDevice();
    }

    /**
     * 保存当前页状态
     */
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate; onResume then selects this tab.
        outState.putInt(SAVEDSTATE, curPage);
        super.onSaveInstanceState(outState);
    }

    /**
     * 设置切换的tab
     *
     * @param index
     */
    @SuppressLint("NewApi")
    public void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        resetTabBtn();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // An index outside 0 to 4 matches no case: all tabs are reset and all fragments hidden,
        // and curPage is left unchanged.
        switch (index) {
            case 0:
                // 当点击了夺宝tab时，改变控件的图片和文字颜色
                ((ImageView) mTabBtnFirst.findViewById(R.id.btn_tab_first))
                        .setImageResource(R.drawable.icon_duobao_selected);
                ((TextView) mTabBtnFirst.findViewById(R.id.tv_tab_first))
                        .setTextColor(this.getResources().getColor(
                                android.R.color.holo_red_light));
                // A newly created fragment does not check isRefreshRob, so a pending flag stays
                // set until a later show of the existing fragment consumes it.
                if (fragment1 == null) {
                    // 如果RobFragment为空，则创建一个并添加到界面上
                    fragment1 = new RobFragment();
                    transaction.add(R.id.id_content, fragment1,FRAGMENT_TAG[0]);
                } else {
                    // 如果RobFragment不为空，则直接将它显示出来
                    transaction.show(fragment1);
                    // 判断是否需要刷新数据
                    if (isRefreshRob) {
                        isRefreshRob = false;
                        fragment1.refresh();
                    }
                }
                // Recorded after the transaction is built, so onSaveInstanceState and the next
                // onResume restore this tab.
                curPage = 0;
                break;
            case 1:
                // 当点击了揭晓tab时，改变控件的图片和文字颜色
                ((ImageView) mTabBtnSecond.findViewById(R.id.btn_tab_second))
                        .setImageResource(R.drawable.icon_jiexiao_selected);
                ((TextView) mTabBtnSecond.findViewById(R.id.tv_tab_second))
                        .setTextColor(this.getResources().getColor(
                                android.R.color.holo_red_light));
                if (fragment2 == null) {
                    // 如果fragment2为空，则创建一个并添加到界面上
                    fragment2 = new LatestShowFragment();
                    transaction.add(R.id.id_content, fragment2,FRAGMENT_TAG[1]);
                } else {
                    // 如果fragment2不为空，则直接将它显示出来
                    transaction.show(fragment2);
                    // One refresh_lattest event causes one refresh, as with isRefreshRob above.
                    if (isRefreshLattest) {
                        isRefreshLattest = false;
                        fragment2.refresh();
                    }

                }
                curPage = 1;
                break;
            case 2:
                curPage = 2;
                // 当点击了晒单tab时，改变控件的图片和文字颜色
                ((TextView) mTabBtnThird.findViewById(R.id.tv_tab_third))
                        .setTextColor(this.getResources().getColor(
                                android.R.color.holo_red_light));
                ((ImageView) mTabBtnThird.findViewById(R.id.btn_tab_third))
                        .setImageResource(R.drawable.icon_shaidan_selected);
                // 消息提示
                ivMsgFlg.setVisibility(View.GONE);

                if (fragment3 == null) {
                    // 如果fragment3为空，则创建一个并添加到界面上
                    fragment3 = new ShowOrderFragment();
                    transaction.add(R.id.id_content, fragment3,FRAGMENT_TAG[2]);
                } else {
                    // 如果fragment3不为空，则直接将它显示出来
                    transaction.show(fragment3);

                }
                break;
            case 3:
                curPage = 3;
                // 当点击了购物车tab时，改变控件的图片和文字颜色
                ((ImageView) mTabBtnFour.findViewById(R.id.btn_tab_four))
                        .setImageResource(R.drawable.icon_gouwu_selected);
                ((TextView) mTabBtnFour.findViewById(R.id.tv_tab_four))
                        .setTextColor(this.getResources().getColor(
                                android.R.color.holo_red_light));
                if (fragment4 == null) {
                    // 如果ShopCartFragment为空，则创建一个并添加到界面上
                    fragment4 = new ShopCartFragment();
                    transaction.add(R.id.id_content, fragment4,FRAGMENT_TAG[3]);
                } else {
                    // 如果ShopCartFragment不为空，则直接将它显示出来
                    transaction.show(fragment4);
                    // 判断是否需要刷新数据
                    if (isRefreshCart) {
                        // Same clear-once pattern as the other tabs, with the call placed before
                        // the reset.
                        fragment4.refreshCart();
                        isRefreshCart = false;
                    }
                }
                break;
            case 4:
                curPage = 4;
                // 当点击了我的tab时，改变控件的图片和文字颜色
                ((ImageView) mTabBtnFive.findViewById(R.id.btn_tab_five))
                        .setImageResource(R.drawable.icon_person_selected);
                ((TextView) mTabBtnFive.findViewById(R.id.tv_tab_five))
                        .setTextColor(this.getResources().getColor(
                                android.R.color.holo_red_light));
                if (fragment5 == null) {
                    // 如果MineFragment为空，则创建一个并添加到界面上
                    fragment5 = new MineFragment();
                    transaction.add(R.id.id_content, fragment5,FRAGMENT_TAG[4]);
                } else {
                    // 如果MineFragment不为空，则直接将它显示出来
                    transaction.show(fragment5);
                }
                break;
        }
        // 提交事务
        transaction.commitAllowingStateLoss();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; null fields stay untouched until their tab is
        // first chosen.
        if (fragment1 != null) {
            transaction.hide(fragment1);
        }
        if (fragment2 != null) {
            transaction.hide(fragment2);
        }
        if (fragment3 != null) {
            transaction.hide(fragment3);
        }
        if (fragment4 != null) {
            transaction.hide(fragment4);
        }
        if (fragment5 != null) {
            transaction.hide(fragment5);
        }
    }

    /**
     * 更换底栏按钮颜色
     */
    protected void resetTabBtn() {
        ((ImageView) mTabBtnFirst.findViewById(R.id.btn_tab_first))
                .setImageResource(R.drawable.icon_duobao_default);
        ((ImageView) mTabBtnSecond.findViewById(R.id.btn_tab_second))
                .setImageResource(R.drawable.icon_jiexiao_default);
        ((ImageView) mTabBtnThird.findViewById(R.id.btn_tab_third))
                .setImageResource(R.drawable.icon_shaidan_default);
        ((ImageView) mTabBtnFour.findViewById(R.id.btn_tab_four))
                .setImageResource(R.drawable.icon_gouwu_default);
        ((ImageView) mTabBtnFive.findViewById(R.id.btn_tab_five))
                .setImageResource(R.drawable.icon_person_default);
        ((TextView) mTabBtnFirst.findViewById(R.id.tv_tab_first))
                .setTextColor(this.getResources().getColor(R.color.line_grey));
        ((TextView) mTabBtnSecond.findViewById(R.id.tv_tab_second))
                .setTextColor(this.getResources().getColor(R.color.line_grey));
        ((TextView) mTabBtnThird.findViewById(R.id.tv_tab_third))
                .setTextColor(this.getResources().getColor(R.color.line_grey));
        ((TextView) mTabBtnFour.findViewById(R.id.tv_tab_four))
                .setTextColor(this.getResources().getColor(R.color.line_grey));
        ((TextView) mTabBtnFive.findViewById(R.id.tv_tab_five))
                .setTextColor(this.getResources().getColor(R.color.line_grey));
    }

    /**
     * Binds the five tab containers and the two badges; every container routes clicks to onClick.
     */
    private void initView() {
        mTabBtnFirst = (LinearLayout) findViewById(R.id.layout_tab_first);
        mTabBtnSecond = (LinearLayout) findViewById(R.id.layout_tab_second);
        mTabBtnThird = (LinearLayout) findViewById(R.id.layout_tab_third);
        mTabBtnFour = (LinearLayout) findViewById(R.id.layout_tab_four);
        mTabBtnFive = (LinearLayout) findViewById(R.id.layout_tab_five);

        ivMsgFlg = (TextView) findViewById(R.id.icon_msg_flg);
        tvCartMsg = (TextView) findViewById(R.id.tv_cart_msg);

        mTabBtnFirst.setOnClickListener(this);
        mTabBtnSecond.setOnClickListener(this);
        mTabBtnThird.setOnClickListener(this);
        mTabBtnFour.setOnClickListener(this);
        mTabBtnFive.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        resetTabBtn();
        // Maps each container id to its tab index; any other view id does nothing beyond the reset
        // above.
        switch (v.getId()) {
            case R.id.layout_tab_first:
                setTabSelection(0);
                break;
            case R.id.layout_tab_second:
                setTabSelection(1);
                break;
            case R.id.layout_tab_third:
                setTabSelection(2);
                break;
            case R.id.layout_tab_four:
                setTabSelection(3);
                break;
            case R.id.layout_tab_five:
                setTabSelection(4);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the new one and not the one that first
        // started the activity.
        setIntent(intent);
        int pos = getIntent().getIntExtra(EXTRA_FRAGMENT_CURPAGE	, -1);
        // A missing extra gives -1 and leaves the tab as it is; onResume, which follows, reapplies
        // curPage either way.
        if (pos >= 0) {
            curPage = pos;
            setTabSelection(curPage);
        }
    }

    /**
     * 更新消息
     * @param str
     */
    @Subscribe
    public  void update(String str){
        // Events are plain strings compared by value. The "exit" event hides the cart badge, and a
        // refresh_lattest or refresh_rob event only sets a flag for the next show of that tab.
        if (TYPE_UPDATE_CART.equals(str)) {
            // 购物车有变动时，获取购物车消息条数
            getCartSum();
        }else if ("exit".equals(str)){
            tvCartMsg.setVisibility(View.GONE);
        }else if (TYPE_REFRESH_CART.equals(str)){
            // 不做处理
        }else if (TYPE_REFRESH_LATTEST.equals(str)) {
            isRefreshLattest = true;
        } else if (TYPE_REFRESH_ROB.equals(str)) {
            // 首页是Fragment，刷新比较困难。解决办法：显示首页时，判断是否需要刷新数据
            isRefreshRob = true;
        }
    }

    /**
     * 更新数量
     * @param param
     */
    @Subscribe
    public void updateCount(HashMap<String,Integer> param){
        // The map must carry a "total" entry. For a total of 3 the badge reads "3"; for 0 or less
        // the badge is hidden.
        if (param.get("total") > 0) {
            tvCartMsg.setText("" + param.get("total"));
            tvCartMsg.setVisibility(View.VISIBLE);
        } else {
            tvCartMsg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops bus delivery to this activity once it is destroyed.
        BusProvider.getUIBusInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen shows curPage and consumes any
        // pending refresh flag for that tab.
        setTabSelection(curPage);

        // Push is set up only when the "login" preference equals "login_in". The alias is the MD5
        // of the stored "uid" preference rather than the raw value.
        if("login_in".equals(readPreference("login"))){
            JPushInterface.init(getApplicationContext());
            JPushInterface.setDebugMode(true);
            JPushInterface.setAliasAndTags(this, MD5.md5(readPreference("uid")),null);
            JPushInterface.resumePush(getApplicationContext());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to exitBy2Click. The method returns false for every key and never calls super.
        if(keyCode== KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        final Timer tExit;
        // First press: sets the flag, shows the prompt, and schedules a reset after 2000 ms on a
        // Timer thread. A press at 0 s and another at 1.5 s finishes the activity; a second press
        // at 2.5 s only shows the prompt again.
        if (isExit == false) {
            isExit = true; // 准备退出
            showMyToast("再按一次退出程序") ;
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    tExit.cancel();
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            // Result code 1 goes to whatever activity started this one for a result.
            setResult(1);
            finish();
        }
    }

    private void getCartSum() {

        // The request runs in run(), off the UI thread, using the stored token; onCompleteTask
        // then updates the badge on the UI thread.
        new BaseHttpAsyncTask<Void, Void, ShopCartResult>(this, false) {
            @Override
            protected ShopCartResult run(Void... params) {
                return HttpRequestUtil.getInstance().getCartListInfo(readPreference(PREFERENCES_TOKEN));
            }

            @Override
            protected void onCompleteTask(ShopCartResult result) {
                // A nonzero code leaves the badge as it was.
                if (result.getCode() == 0) {
                    if (result.getShopCartInfoList() != null && result.getShopCartInfoList().size() > 0) {
                        // The badge shows the number of cart entries, the list size, not the sum
                        // of item quantities.
                        tvCartMsg.setText(""+result.getShopCartInfoList().size());
                        tvCartMsg.setVisibility(View.VISIBLE);
                    } else {
                        tvCartMsg.setVisibility(View.GONE);
                    }

                }
            }
        }.execute();
    }

    /**
     * 激活设备
     */
    private void activeDevice(){

        // The telephony device id is used first; if it is null, the secure Android id takes its
        // place.
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(this.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (deviceId == null)
            deviceId = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        // Both lookups run synchronously on the UI thread, including the shell command, even when
        // the Wi-Fi value is the one used.
        String wifiMac = getLocalMacAddressFromWifiInfo(this);
        String busyboxMac = getLocalMacAddressFromBusybox();

        // The shell-derived MAC is used only when the Wi-Fi MAC is blank.
        if (StringUtil.isBlank(wifiMac)){
            wifiMac = busyboxMac;
        }

        // Final copies so the anonymous task can capture the values.
        final String mac = wifiMac;
        final String ip = getLocalIpAddress();
        final String imei = deviceId;

        new BaseHttpAsyncTask<Void, Void, BaseResult>(this, false) {

            @Override
            protected BaseResult run(Void... params) {
               return HttpRequestUtil.getInstance().activeDevice(imei,mac,ip);
            }

            @Override
            protected void onCompleteTask(BaseResult result) {
                // On a nonzero code, a separate toast appears for each blank value, up to three;
                // on success a single confirmation toast appears.
                if(tvCartMsg!=null){
                    if(result.getCode()!=0){
                        if (StringUtil.isBlank(mac)){
                            showMyToast("mac is empty");
                        }
                        if (StringUtil.isBlank(imei)){
                            showMyToast("imei is empty");
                        }
                        if (StringUtil.isBlank(ip)){
                            showMyToast("ip is empty");
                        }
                    }else{
                        showMyToast("激活成功");
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns whatever the current Wi-Fi connection reports, without any check or fallback, so a
     * null can come back.
     */
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        return info.getMacAddress();
    }

    public static String getLocalMacAddressFromBusybox() {
        // Holds the first output line containing "HWaddr", null if the output ended without one,
        // or "" if running or reading the command threw.
        String result = callCmd("busybox ifconfig","HWaddr");
        // 如果返回的result == null，则说明网络不可取
        if (result == null) {
            // Callers get an empty text, not null, when no line holds "HWaddr".
            return "";
        }

// 对该行数据进行解析
// 例如：wlan0 Link encap:Ethernet HWaddr xx:xx:xx:xx:xx:xx
        if (result.length() > 0 && result.contains("HWaddr")) {
            // Takes the rest of the line after "HWaddr" without the spaces around it. For "… HWaddr
            // AA:BB:CC:DD:EE:FF " this yields "AA:BB:CC:DD:EE:FF".
            String Mac = result.substring(result.indexOf("HWaddr") + 6).trim();
            Log.i("test", "Mac:" + Mac + " Mac.length: " + Mac.length());

            result = Mac;
            Log.i("test", result + " result.length: " + result.length());
        }
        // An empty result from a failed command passes through unchanged as "".
        return result;
    }

    /**
     * Runs the command and scans stdout line by line. It returns the first line containing filter,
     * or null if the stream ends first, or "" if an exception was thrown before assignment. Lines
     * before the match are only logged.
     */
    private static String callCmd(String cmd, String filter) {
        String result = "";
        String line = "";
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(
                    proc.getInputStream());
            BufferedReader br = new BufferedReader(is);

            // 读到第一行包含filter的输出为止
            while ((line = br.readLine()) != null && line.contains(filter) == false) {
                Log.i("test", "line: " + line);
            }

            // When the loop ended at end of stream, line is null, so null is returned.
            result = line;
            Log.i("test", "result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // destroy also closes the process's streams, and with them the reader
            if (proc != null) {
                proc.destroy();
            }
        }
        return result;
    }

    /**
     * Walks the interfaces in the order the platform gives them. It returns the first address that
     * is neither loopback nor link-local, which may be IPv4 or IPv6, and returns null when none is
     * found or a SocketException occurs.
     */
    public static String getLocalIpAddress() {

        try {

            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {

                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Skipping loopback and link-local addresses leaves only addresses usable
                    // beyond this device and its local link.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }

                }

            }

        } catch (SocketException ex)
        {
            ex.printStackTrace();
        }

        return null;
    }
}
