/*
 * Checks MainActivity's latest-results tab, whose fragment is tagged "lattest". It covers a period
 * counting down to its draw, drawn periods with the winner's details, paging 10 rows at a time,
 * and refreshes from a pull, from the bus event or from showing the tab again. New drawn periods
 * are made on demand by buying periods out with the backend's draw delay set to zero.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvato.AppTestBase;
import com.norvato.R;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.RobTravel;
import com.norvato.util.BusProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** The latest results tab. */
public class LatestShowFragmentTest extends AppTestBase {

    /**
     * The tab's list; each test sets it before rows() and text() read from it.
     */
    private RecyclerView rv;

    @Test
    public void countdownAnnouncedRefreshAndLargerPage() throws Exception {
        login(PHONE, PASSWORD);
        MainActivity main = start(MainActivity.class, new Intent());
        String token = main.readPreference("token");
        click(main, R.id.layout_tab_second);
        View root = main.getSupportFragmentManager().findFragmentByTag("lattest").getView();
        rv = (RecyclerView) root.findViewById(R.id.rv_content);
        // seed: 九寨沟 sold out 5 minutes ago counts down to its draw 30 minutes after; 鼓浪屿 is drawn
        assertEquals(2, rows());
        assertEquals("(第1期)九寨沟4日游", text(0, R.id.tv_goods_title));
        // The countdown must match a three-field pattern whose first field starts with 1 or 2, and
        // a failure prints the actual text.
        assertTrue(text(0, R.id.tv_time), text(0, R.id.tv_time).matches("[12]\\d:\\d\\d:\\d\\d"));
        assertEquals("(第1期)厦门鼓浪屿3日游", text(1, R.id.tv_goods_title));
        assertEquals("旅行达人", text(1, R.id.tv_name));
        assertEquals("10", text(1, R.id.tv_amount));
        // The winning number must lie between 10000000 and 10000010, the range the pattern allows.
        assertTrue(text(1, R.id.tv_number).matches("1000000\\d|10000010"));

        // ten more periods drawn at once; pull to refresh shows the first 10, scrolling to the end all 12
        server.setDrawDelayMillis(0);
        // Ten buy-outs of travel 1, each drawn at once, add ten drawn periods, so together with
        // the two seeded results the list holds 12.
        for (int i = 0; i < 10; i++) {
            buyOut("1", token);
        }
        pull(root.findViewById(R.id.swipe_refresh));
        assertEquals(10, rows());
        // The newest period comes first.
        assertEquals("(第10期)三亚5日游", text(0, R.id.tv_goods_title));
        // Dragging to the end asks for the second page, which adds the last 2 rows.
        drag();
        assertEquals(12, rows());

        // the 30 s timer posts refresh_lattest: showing the tab again refreshes once
        buyOut("2", token);
        // After the buy-out of travel 2, idling the looper for 30 seconds lets the timer fire
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        settle();
        click(main, R.id.layout_tab_first);
        click(main, R.id.layout_tab_second);
        // Showing the tab again reloads the first page, so the count drops back to 10 and travel
        // 2's period leads.
        assertEquals(10, rows());
        assertEquals("(第1期)丽江古城4日游", text(0, R.id.tv_goods_title));
        // A second switch with no new timer tick must not reload, so the period drawn for travel 5
        // does not reach the top.
        buyOut("5", token);
        click(main, R.id.layout_tab_first);
        click(main, R.id.layout_tab_second);
        assertEquals("(第1期)丽江古城4日游", text(0, R.id.tv_goods_title));
    }

    @Test
    public void dragWhileTheRefreshedTabWaitsForItsReply() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.layout_tab_second);
        rv = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("lattest").getView().findViewById(R.id.rv_content);
        BusProvider.getUIBusInstance().post(MainActivity.TYPE_REFRESH_LATTEST);
        click(main, R.id.layout_tab_first);
        // a short list shows its first row; the tab shown again refreshes, and the user drags before the reply
        layout(rv, 100);
        main.findViewById(R.id.layout_tab_second).performClick();
        // The drag and the reply are settled together, and the list must end with its two seeded
        // rows without failing.
        rv.scrollBy(0, 2000);
        settle();
        assertEquals(2, rows());
    }

    @Test
    public void closedTabNoLongerRedraws() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        settle();
        click(app.get(), R.id.layout_tab_second);
        rv = (RecyclerView) app.get().getSupportFragmentManager().findFragmentByTag("lattest").getView().findViewById(R.id.rv_content);
        // A one-element array, so that the anonymous observer can count.
        final int[] redraws = {0};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // After destroy, three seconds of idled looper give any running timer time to tick; the
        // adapter must report no change.
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(0, redraws[0]);
    }

    private int rows() {
        // Laying the list out 20000 tall binds every row, so text() can reach any position; the
        // count itself comes from the adapter.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 20000);
        return rv.getAdapter().getItemCount();
    }

    private String text(int row, int id) {
        // Call rows() first, because only laid-out positions have a view holder.
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** A slow drag on the list that ends where it stopped, as a user scrolls to the last row. */
    private void drag() {
        long t = SystemClock.uptimeMillis();
        // Two moves up of 200 pixels each, half a second apart, then a release at the same height,
        // so the scroll ends without a fling.
        float[] ys = {800, 600, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, actions[i], 500, ys[i], 0));
        }
        settle();
    }

    /** Buys what is left of the travel's period on sale, paid from the balance. */
    private static void buyOut(String tid, String token) {
        // Lists travels through the app's HTTP client and buys the rest of the period of the one
        // whose tid matches.
        for (RobTravel t : HttpRequestUtil.getInstance().getAllTravel("0", "", "progress", "100", "1").getRobTravels()) {
            if (tid.equals(t.getTid())) {
                // The amount left is total minus paid, so 10 total with 3 paid gives 7; both
                // values must parse as integers.
                String left = "" + (Integer.parseInt(t.getTotal()) - Integer.parseInt(t.getPaidTotal()));
                HttpRequestUtil.getInstance().addShopCart(t.getPid(), left, token);
                // The whole remainder goes into the cart and is then paid with the given token,
                // which sells the period out.
                HttpRequestUtil.getInstance().payOrder("alipay", left, token);
            }
        }
    }
}
