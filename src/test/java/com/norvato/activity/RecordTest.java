/*
 * Tests RecordFragmentActivity in both of its uses: my snatch records opened from the Mine tab,
 * and another user's profile opened from a share's avatar. Each of the three pager tabs holds a
 * fragment with a RecyclerView. list finds that fragment by the tag FragmentPagerAdapter gives its
 * pages, "android:switcher:" plus the pager id and the position. The tests also check the
 * indicator's titles, the add-more button, the detail link, and refresh with the server stopped.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvato.AppTestBase;
import com.norvato.R;
import com.norvato.http.HttpRequestUtil;

import org.junit.Test;


/** My snatch records; another user's profile. */
public class RecordTest extends AppTestBase {

    @Test
    public void mySnatchRecordsTabsAddMoreAndDetail() {
        server.setDrawDelayMillis(0); // the seeded account's sold-out 九寨沟 period is drawn now
        RecordFragmentActivity records = openFromMine(R.id.ll_rob_record);

        // all: drawn 九寨沟 then 三亚 on sale; underway (type 1): 三亚; announced (type 3): 九寨沟
        assertEquals("(第1期)九寨沟4日游", rowText(records, 0, 0, R.id.tv_goods_name));
        // The seeded account won its own drawn period, so its own name shows as the winner.
        assertEquals("测试用户", rowText(records, 0, 0, R.id.tv_lucky_name));
        assertEquals("(第1期)三亚5日游", rowText(records, 0, 1, R.id.tv_goods_name));
        // The underway and announced tabs each hold just one period.
        assertEquals(1, list(records, 1).getAdapter().getItemCount());
        assertEquals("(第1期)三亚5日游", rowText(records, 1, 0, R.id.tv_goods_name));
        assertEquals(1, list(records, 2).getAdapter().getItemCount());
        assertEquals("(第1期)九寨沟4日游", rowText(records, 2, 0, R.id.tv_goods_name));

        // the indicator follows the pager, a title switches the pager
        records.mPager.setCurrentItem(2);
        assertEquals(red(records), title(records, 2).getCurrentTextColor());
        click(title(records, 1));
        assertEquals(1, records.mPager.getCurrentItem());
        assertEquals(red(records), title(records, 1).getCurrentTextColor());

        // add more puts one more 三亚 into the cart and lands on the cart tab
        click(row(list(records, 1), 0).findViewById(R.id.btn_add_list));
        // curPage 3 is the cart's tab index when tabs are counted from 0, and the cart then holds
        // 1 number of that period.
        assertEquals("追加成功", toast());
        Intent cart = shadowOf(records).getNextStartedActivity();
        assertEquals(3, cart.getIntExtra("curPage", -1));
        assertEquals("1", HttpRequestUtil.getInstance().getCartListInfo(records.readPreference("token"))
                .getShopCartInfoList().get(0).getTotal());

        click(row(list(records, 1), 0).findViewById(R.id.tv_view_detail));
        RobDetailActivity detail = next(records);
        // A detail opened from my own records is flagged mine, carries the logged-in uid, and
        // loads its page over https.
        assertTrue(detail.getIntent().getBooleanExtra("mine", false));
        assertEquals(records.readPreference("uid"), detail.getIntent().getStringExtra("uid"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void shareAvatarOpensThatUsersRecordsWinsAndShares() {
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        click(main, R.id.layout_tab_third);
        // The first share on the show-order tab belongs to another user. Tapping its avatar opens
        // the same activity in profile form.
        RecyclerView shares = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("showorder")
                .getView().findViewById(R.id.recyclerview);
        click(row(shares, 0).findViewById(R.id.iv_head));
        RecordFragmentActivity profile = next(main);

        assertEquals("TA的个人中心", text(profile, R.id.tv_title));
        assertEquals("旅行达人", text(profile, R.id.tv_nick_name));
        // In profile form the tabs are the record list, wins and shares, and each one reads its
        // own row ids below.
        assertEquals("夺宝记录", title(profile, 0).getText().toString());
        assertEquals("(第1期)厦门鼓浪屿3日游", rowText(profile, 0, 0, R.id.tv_goods_name));
        assertEquals("查看TA的号码", rowText(profile, 0, 0, R.id.tv_view_detail));
        assertEquals("(第1期)厦门鼓浪屿3日游", rowText(profile, 1, 0, R.id.tv_goods_title));
        assertEquals("第一次中奖，鼓浪屿的海风太舒服了！", rowText(profile, 2, 0, R.id.tv_show_content));
    }

    @Test
    public void failedRefreshStopsTheSpinner() {
        RecordFragmentActivity records = openFromMine(R.id.ll_rob_record);
        // The server is stopped after the lists have loaded, so only the pulls fail. Each tab's
        // spinner must be off when pull returns.
        server.stop();
        assertFalse("all", pull(records, 0).isRefreshing());
        assertFalse("underway", pull(records, 1).isRefreshing());
    }

    @Test
    public void failedRefreshOfAProfileStopsTheSpinner() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.layout_tab_third);
        RecyclerView shares = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("showorder")
                .getView().findViewById(R.id.recyclerview);
        click(row(shares, 0).findViewById(R.id.iv_head));
        RecordFragmentActivity profile = next(main);
        server.stop();
        // For a profile, the wins and shares tabs are the ones pulled.
        assertFalse("wins", pull(profile, 1).isRefreshing());
        assertFalse("shares", pull(profile, 2).isRefreshing());
    }

    /** Pulls the tab's list down as a user does and waits for the answer. */
    private static SwipeRefreshLayout pull(RecordFragmentActivity a, int tab) {
        // The list's parent view is the one the pull acts on.
        return pull((View) list(a, tab).getParent());
    }

    private static int red(RecordFragmentActivity a) {
        // text_lightred is the colour the tests expect on the selected title.
        return a.getResources().getColor(R.color.text_lightred);
    }

    private static TextView title(RecordFragmentActivity a, int tab) {
        // The titles are the indicator's children in pager order, so child number tab is that
        // tab's title.
        return (TextView) a.mIndicator.getChildAt(tab);
    }

    private static RecyclerView list(RecordFragmentActivity a, int tab) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
    }

    private static String rowText(RecordFragmentActivity a, int tab, int i, int id) {
        // Reads the text of the view with that id in row i of the tab's list.
        return ((TextView) row(list(a, tab), i).findViewById(id)).getText().toString();
    }

}
