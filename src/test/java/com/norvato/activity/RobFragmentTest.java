/*
 * Checks the home tab of MainActivity, the fragment tagged "rob". The first test covers rows and
 * progress, gallery banners and the popup, each sort button, paging on scroll, refresh on pull and
 * the winner ticker that opens goods detail. The second adds to the cart from a home row, the
 * ten-yuan zone and a category's child list, with the badge counting 1, 2, 3. Its first add while
 * logged out opens LoginActivity instead. The third drags the list while a bus-posted refresh
 * still waits for its answer. started and popupImage read what Robolectric recorded.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvato.AppTestBase;
import com.norvato.R;
import com.norvato.util.BusProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The home list, its sorts, refresh, paging, notice, banners and popup; add to cart from a row. */
public class RobFragmentTest extends AppTestBase {

    @Test
    public void homeListSortsPagesAndShowsNoticeBannersAndPopup() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        View home = main.getSupportFragmentManager().findFragmentByTag("rob").getView();
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.recycler);
        // sorted by progress: 3 of 10 paid
        View row = row(rv, 1);
        assertEquals("三亚5日游", text(row, R.id.tv_goods_title));
        assertEquals("30%", text(row, R.id.tv_progress));
        assertEquals(3, ((ProgressBar) row.findViewById(R.id.pb_result_progress)).getProgress());
        // This is read now and filled later by the ticker thread, which the loop below polls.
        TextView notice = (TextView) home.findViewById(R.id.tv_notice);
        // three gallery banners with their dots; the fourth is the popup, shown by itself the first time today
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.layout_container)).getChildCount());
        click(popupImage(main));
        assertEquals(GoodsDetailActivity.class, started(main));
        // popupImage finds no picture on a second MainActivity started in the same test.
        assertEquals(null, popupImage(start(MainActivity.class, new Intent())));
        // Sorts are matched by index with seconds. ll_mantime is clicked twice in a row, and the
        // second click must give another order, as the two expected titles differ.
        int[] sorts = {R.id.ll_newest, R.id.ll_popularity, R.id.ll_mantime, R.id.ll_mantime, R.id.ll_schedule};
        String[] seconds = {"泰国普吉岛6日游", "三亚5日游", "张家界3日游", "厦门鼓浪屿3日游", "丽江古城4日游"};
        for (int i = 0; i < sorts.length; i++) {
            click(home.findViewById(sorts[i]));
            assertEquals(seconds[i], text(row(rv, 2), R.id.tv_goods_title));
        }
        // next page on scroll, then pull to refresh goes back to page 1
        assertEquals(11, rv.getAdapter().getItemCount());
        scrollToEnd(rv);
        assertEquals(16, rv.getAdapter().getItemCount());
        pull(home.findViewById(R.id.swipe_refresh));
        assertEquals(11, rv.getAdapter().getItemCount());
        // the winner ticker changes every 3 s (a thread of its own)
        for (int i = 0; i < 100 && notice.getText().length() == 0; i++) {
            // This polls every 100 ms, at most 100 times (about 10 s), until the ticker shows any
            // text. settle lets its posted updates run.
            Thread.sleep(100);
            settle();
        }
        assertEquals("恭喜旅行达人获得厦门鼓浪屿3日游", notice.getText().toString());
        click(notice);
        assertEquals(GoodsDetailActivity.class, started(main));
    }

    @Test
    public void addToCartFromHomeTenYuanAndCategoryRows() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        View home = main.getSupportFragmentManager().findFragmentByTag("rob").getView();
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.recycler);
        // While logged out the add button opens LoginActivity; after login the same button adds
        // the row to the cart.
        click(row(rv, 1).findViewById(R.id.btn_add_list));
        assertEquals(LoginActivity.class, started(main));
        login(PHONE, PASSWORD);
        click(row(rv, 1).findViewById(R.id.btn_add_list));
        assertEquals("添加成功！", toast());
        // The badge on MainActivity reads 1 here and rises to 2 and 3 with the next two adds, each
        // made from another screen.
        assertEquals("1", text(main, R.id.tv_cart_msg));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_cart_msg).getVisibility());

        click(home.findViewById(R.id.ll_tenrmb_zone));
        TenRmbZoneActivity zone = next(main);
        click(row((RecyclerView) zone.findViewById(R.id.rv_content), 0).findViewById(R.id.btn_add_list));
        assertEquals("添加成功！", toast());
        assertEquals("2", text(main, R.id.tv_cart_msg));

        click(home.findViewById(R.id.ll_classify));
        ClassifyActivity classify = next(main);
        click(row((RecyclerView) classify.findViewById(R.id.rv_content), 1));
        ChildClassifyActivity child = next(classify);
        click(row((RecyclerView) child.findViewById(R.id.rv_content), 0).findViewById(R.id.btn_add_list));
        assertEquals("添加成功！", toast());
        assertEquals("3", text(main, R.id.tv_cart_msg));
    }

    @Test
    public void dragWhileTheRefreshedHomeWaitsForItsReply() {
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.recycler);
        // The refresh is posted on the UI bus, then the tab is switched away and back before
        // anything settles, so the answer is still pending.
        BusProvider.getUIBusInstance().post(MainActivity.TYPE_REFRESH_ROB);
        click(main, R.id.layout_tab_second);
        // A list only 100 high shows few rows, so the 2000 scroll below runs to its end while the
        // reply is pending.
        layout(rv, 100);
        main.findViewById(R.id.layout_tab_first).performClick();
        rv.scrollBy(0, 2000);
        settle();
        // Once settled the list holds 11 items, the size of page one seen in the first test, so
        // the drag during the wait left no extra page.
        assertEquals(11, rv.getAdapter().getItemCount());
    }

    /** The screen the given one started last. */
    private static Class<?> started(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent it returns. The class is then loaded from the
        // intent's component name.
        return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The picture of the popup banner on screen, or null. */
    private static View popupImage(MainActivity main) {
        WindowManager wm = (WindowManager) main.getSystemService(Context.WINDOW_SERVICE);
        View image = null;
        for (View window : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            // The first window found with an iv_img is kept; later windows do not replace it, and
            // none found leaves null.
            image = image != null ? image : window.findViewById(R.id.iv_img);
        }
        return image;
    }
}
