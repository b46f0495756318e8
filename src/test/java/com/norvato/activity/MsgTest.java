/*
 * Covers the message list and how its rows open. Rows come from getMsgs, and opening a row marks
 * it read on the server and hides its dot. A type "1" row opens the web detail screen, while the
 * welcome row opens the text detail screen. A JPush notification opens the list, and back from
 * there goes home. The test compares the list against getMsgs called directly with the same
 * arguments, so the row positions match that answer. The other two tests check that a new intent
 * does not duplicate rows and that a failed refresh ends the spinner.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvato.AppTestBase;
import com.norvato.R;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.MsgInfo;
import com.norvato.model.RobTravel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** The message list, read marks, both detail screens, and opening it from a push. */
public class MsgTest extends AppTestBase {

    @Test
    public void listMarksReadOpensDetailsAndPushBackGoesHome() {
        String token = login(PHONE, PASSWORD).readPreference("token");
        // buying the rest of travel 1 makes this user its winner at once: a win notice arrives
        server.setDrawDelayMillis(0);
        HttpRequestUtil http = HttpRequestUtil.getInstance();
        // Only the listing entry with tid "1" goes into the cart. The cart takes its pid, not its
        // tid.
        for (RobTravel t : http.getAllTravel("", "", "newest", "20", "1").getRobTravels()) {
            if ("1".equals(t.getTid())) {
                http.addShopCart(t.getPid(), "7", token);
            }
        }
        // The order amount of 7 matches the 7 numbers put in the cart above.
        http.payOrder("alipay", "7", token);

        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        click(main, R.id.layout_tab_five);
        click(main, R.id.ll_msg);
        MsgActivity msgs = next(main);
        RecyclerView rv = (RecyclerView) msgs.findViewById(R.id.recyclerview);
        // The 5000 px tall layout gives the RecyclerView room to bind the rows, so
        // findViewHolderForAdapterPosition can find both position 0 and the last position.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        List<MsgInfo> sent = http.getMsgs(token, "false", "10", "1").getMsgInfos();
        // In the getMsgs answer the welcome message is at the last position, and the type "1"
        // message is at 0.
        int last = sent.size() - 1;
        assertEquals(sent.size(), rv.getAdapter().getItemCount());
        View welcome = rv.findViewHolderForAdapterPosition(last).itemView;
        assertEquals("欢迎加入", ((TextView) welcome.findViewById(R.id.tv_msg_title)).getText().toString());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_red).getVisibility());
        click(welcome);
        MsgDetailActivity detail = next(msgs);
        assertEquals("欢迎使用一元旅行，祝您好运！", text(detail, R.id.tv_msg_content));
        // Status "1" after opening shows that the detail screen reported the message as read to
        // the server.
        assertEquals("1", http.getMsgs(token, "false", "10", "1").getMsgInfos().get(last).getStatus());
        // Laying out again rebinds the row, so the refreshed item shows its dot hidden.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.iv_red).getVisibility());

        assertEquals("1", sent.get(0).getType());
        click(rv.findViewHolderForAdapterPosition(0).itemView);
        MsgDetailActivity2 lucky = next(msgs);
        assertEquals("1", http.getMsgs(token, "false", "10", "1").getMsgInfos().get(0).getStatus());
        String nid = sent.get(0).getNid();
        String url = shadowOf((WebView) lucky.findViewById(R.id.webview)).getLastLoadedUrl();
        // The web detail loads an https URL whose last two parameters are the token and the
        // message's nid.
        assertTrue(url, url.endsWith("token=" + token + "&nid=" + nid));
        assertTrue(url, url.startsWith("https://"));

        // a push notification opened: the receiver opens the list; back lands on the home screen
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory("com.norvato").setPackage("com.norvato"));
        settle();
        // The receiver starts the list from the application context, so the intent is read from
        // the application's shadow, not from an activity's.
        Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), pushed.getComponent().getClassName());
        MsgActivity fromPush = start(MsgActivity.class, pushed);
        // When the list was opened from a push, its back button finishes it and also starts
        // MainActivity.
        click(fromPush, R.id.ll_left);
        assertTrue(fromPush.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(fromPush).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newIntentShowsEachMessageOnce() {
        login(PHONE, PASSWORD);
        ActivityController<MsgActivity> screen = Robolectric.buildActivity(MsgActivity.class, new Intent()).setup();
        settle();
        RecyclerView rv = (RecyclerView) screen.get().findViewById(R.id.recyclerview);
        // rows is the count after the first load. Getting the same count after newIntent shows
        // that the reload replaced the rows instead of appending to them.
        int rows = rv.getAdapter().getItemCount();
        assertTrue(rows > 0);
        screen.newIntent(new Intent());
        settle();
        assertEquals(rows, rv.getAdapter().getItemCount());
    }

    @Test
    public void failedRefreshStopsTheSpinner() {
        login(PHONE, PASSWORD);
        MsgActivity msgs = start(MsgActivity.class, new Intent());
        // The server is stopped after the screen has loaded, so only the pull-to-refresh request
        // fails. The spinner must already be off when pull returns.
        server.stop();
        assertFalse(pull(msgs.findViewById(R.id.swipe_refresh)).isRefreshing());
    }
}
