package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvato.AppTestBase;
import com.norvato.R;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.PublishShareInfo;
import com.norvato.model.RobTravel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared orders on tab 3 and behind the home page's ll_show. */
public class ShowOrderTest extends AppTestBase {

    @Test
    public void sharesShowAndOpenDetailAndProfile() {
        login(PHONE, PASSWORD);
        MainActivity main = start(MainActivity.class, new Intent());
        // win 鼓浪屿's 2nd period alone and share it with 4 pictures
        server.setDrawDelayMillis(0);
        String token = main.readPreference("token");
        String pid = null;
        // This reads page 1 of 10 under the progress sort. For the row with tid "5" it puts the
        // period's whole total in the cart and pays for it.
        for (RobTravel t : HttpRequestUtil.getInstance().getAllTravel("1", "", "progress", "10", "1").getRobTravels()) {
            if ("5".equals(t.getTid())) {
                pid = t.getPid();
                HttpRequestUtil.getInstance().addShopCart(pid, t.getTotal(), token);
                HttpRequestUtil.getInstance().payOrder("alipay", t.getTotal(), token);
            }
        }
        PublishShareInfo share = new PublishShareInfo();
        share.setToken(token);
        share.setPid(pid);
        share.setDescription("又中了");
        share.setPics("http://h/1.jpg,http://h/2.jpg,http://h/3.jpg,http://h/4.jpg");
        // Code 0 means the share was accepted.
        assertEquals(0, HttpRequestUtil.getInstance().shareOrder(share).getCode());

        click(main, R.id.layout_tab_third);
        RecyclerView rv = list(main);
        // There are two shares: the one just made, at position 0, and one by another user.
        assertEquals(2, rv.getAdapter().getItemCount());
        View mine = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("测试用户", text(mine, R.id.tv_nick_name));
        assertEquals("(第2期)厦门鼓浪屿3日游", text(mine, R.id.tv_goods_title));
        assertEquals("又中了", text(mine, R.id.tv_show_content));
        // Four pictures were shared, yet the row holds three image views.
        assertEquals(3, ((ViewGroup) mine.findViewById(R.id.layout_img)).getChildCount());

        click(mine.findViewById(R.id.rl_detail));
        ShowDetailActivity detail = next(main);
        WebView web = (WebView) detail.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("share_detail?pid=" + pid));

        // The head picture of row 1 opens that user's centre, titled as someone else's.
        click(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_head));
        RecordFragmentActivity user = next(main);
        assertEquals("TA的个人中心", text(user.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("旅行达人", text(user.getWindow().getDecorView(), R.id.tv_nick_name));

        click(main, R.id.layout_tab_first);
        RecyclerView home = (RecyclerView) main.findViewById(R.id.recycler);
        home.measure(0, 0);
        home.layout(0, 0, 1080, 5000);
        click(main, R.id.ll_show);
        ShowOrderInnerActivity inner = next(main);
        assertEquals("又中了", text(list(inner).findViewHolderForAdapterPosition(0).itemView, R.id.tv_show_content));
        // The inner screen lists the same two shares, with the new one first.
        assertEquals(2, list(inner).getAdapter().getItemCount());
    }

    @Test
    public void failedLoadMoreIsAskedAgain() {
        login(PHONE, PASSWORD);
        MainActivity main = start(MainActivity.class, new Intent());
        shareTenWins(main.readPreference("token")); // 11 shares: a full first page and one more
        click(main, R.id.layout_tab_third);
        ShowOrderInnerActivity inner = start(ShowOrderInnerActivity.class, new Intent());
        for (Activity screen : new Activity[] {main, inner}) {
            RecyclerView rv = list(screen);
            // Each screen first shows a page of 10.
            assertEquals(10, rv.getAdapter().getItemCount());
            String base = System.getProperty("norvato.base.url");
            // Only the first scroll runs against the failing address. The second runs with the
            // address restored and must bring the 11th share.
            System.setProperty("norvato.base.url", "http://127.0.0.1:1/"); // the next page fails once
            scrollToEnd(rv);
            System.setProperty("norvato.base.url", base);
            scrollToEnd(rv);
            // The screen's class name labels a failing assertion.
            assertEquals(screen.getClass().getSimpleName(), 11, rv.getAdapter().getItemCount());
        }
    }

    @Test
    public void answerAfterTheTabIsGoneIsDropped() {
        for (String base : new String[] {server.baseUrl(), "http://127.0.0.1:1/"}) { // the shares, then a failure
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            settle();
            System.setProperty("norvato.base.url", base);
            screen.get().findViewById(R.id.layout_tab_third).performClick();
            screen.get().getSupportFragmentManager().executePendingTransactions(); // the tab asks for its shares
            screen.pause().stop().destroy(); // and the app is left before the answer
            // settle then delivers the answer to a destroyed screen; the test passes only if that
            // answer is dropped and the test carries on.
            settle();
            assertTrue(screen.get().isDestroyed());
        }
    }

    /** Wins 鼓浪屿's next ten periods alone and shares each. */
    private void shareTenWins(String token) {
        // Each of the ten passes reads the list again and takes whatever period of tid "5" is
        // listed then. It buys that period out and pays before sharing.
        server.setDrawDelayMillis(0);
        for (int i = 0; i < 10; i++) {
            PublishShareInfo share = new PublishShareInfo();
            for (RobTravel t : HttpRequestUtil.getInstance().getAllTravel("1", "", "progress", "10", "1").getRobTravels()) {
                if ("5".equals(t.getTid())) {
                    share.setPid(t.getPid());
                    HttpRequestUtil.getInstance().addShopCart(t.getPid(), t.getTotal(), token);
                    HttpRequestUtil.getInstance().payOrder("alipay", t.getTotal(), token);
                }
            }
            share.setToken(token);
            // Descriptions run from 第0次 to 第9次.
            share.setDescription("第" + i + "次");
            share.setPics("http://h/1.jpg");
            assertEquals(0, HttpRequestUtil.getInstance().shareOrder(share).getCode());
        }
    }

    private static RecyclerView list(Activity activity) {
        // MainActivity keeps the list in its "showorder" fragment; any other screen is searched
        // from its window's decor view.
        RecyclerView rv = (RecyclerView) (activity instanceof MainActivity
                ? ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("showorder").getView()
                : activity.getWindow().getDecorView()).findViewById(R.id.recyclerview);
        // A RecyclerView binds rows only during layout, so after this 1080 × 5000 pass
        // findViewHolderForAdapterPosition has rows to return.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

}
