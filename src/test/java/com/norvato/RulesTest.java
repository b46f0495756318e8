/*
 * Runs under Robolectric without AppTestBase, so no server is started. The test checks the
 * StringUtil rules, the text MyCountDownTimer writes on each tick, how HttpRequestUtil reports a
 * connection that cannot be made, and BaseActivity's preference read and write.
 */
package com.norvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norvato.activity.BaseActivity;
import com.norvato.http.HttpRequestUtil;
import com.norvato.result.MsgResult;
import com.norvato.util.MyCountDownTimer;
import com.norvato.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/** The small rules the screens rest on: input checks, the countdown text, a failed request, preferences. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void stringChecks() {
        // Eleven digits with a leading 1 pass; ten or twelve digits, a leading 2, or a letter all
        // fail.
        assertTrue(StringUtil.isPhoneNumber("13800000000"));
        assertFalse(StringUtil.isPhoneNumber("1380000000"));
        assertFalse(StringUtil.isPhoneNumber("138000000001"));
        assertFalse(StringUtil.isPhoneNumber("23800000000"));
        assertFalse(StringUtil.isPhoneNumber("1380000000a"));
        // trimAll removes spaces, tabs and newlines inside the text as well as at its ends.
        assertEquals("13800000000", StringUtil.trimAll(" 138 0000\t0000\n"));
        assertTrue(StringUtil.isNumberLetter("abc123XY"));
        assertFalse(StringUtil.isNumberLetter("abc_123"));
        // Empty text does not count as numbers and letters.
        assertFalse(StringUtil.isNumberLetter(""));
        assertTrue(StringUtil.isBlank(null));
        assertTrue(StringUtil.isBlank(" \t"));
        assertFalse(StringUtil.isBlank(" a "));
    }

    @Test
    public void countDownShowsMinutesSecondsHundredthsThenZero() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // The timer runs for 65432 ms in total and ticks every 10 ms.
        MyCountDownTimer timer = new MyCountDownTimer(65432, 10, view);
        timer.onTick(65432);
        // 65432 ms is 1 min, 5 s and 432 ms, and 432 ms is 43 hundredths, which gives 01:05:43.
        assertEquals("01:05:43", view.getText().toString());
        timer.onTick(9);
        // 9 ms is less than one hundredth, so the text shows all zeros.
        assertEquals("00:00:00", view.getText().toString());
        timer.onFinish();
        assertEquals("00:00:00", view.getText().toString());
    }

    @Test
    public void serverDownGivesAFailureResultNotNull() throws Exception {
        // Binding port 0 gets a free port, and closing it at once leaves nothing listening there,
        // so the request is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // The old value is saved and put back in finally, so other tests in the same JVM keep
        // their base URL.
        String old = System.getProperty("norvato.base.url");
        System.setProperty("norvato.base.url", "http://127.0.0.1:" + port + "/");
        try {
            MsgResult result = HttpRequestUtil.getInstance().getMsgs("t", "false", "10", "1");
            // A failed request yields a result with code -1, a message and a null list, not a null
            // result.
            assertEquals(-1, result.getCode());
            assertEquals("网络异常", result.getMsg());
            assertNull(result.getMsgInfos());
            // payOrder also fails without throwing and reports Err -1 in its text.
            assertTrue(HttpRequestUtil.getInstance().payOrder("wx", "0", "t").contains("\"Err\":-1"));
        } finally {
            if (old == null) {
                System.clearProperty("norvato.base.url");
            } else {
                System.setProperty("norvato.base.url", old);
            }
        }
    }

    @Test
    public void unwrittenPreferenceReadsEmpty() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        // A key that was never written reads as an empty string rather than null.
        assertEquals("", activity.readPreference("token"));
        activity.writePreference("token", "abc");
        assertEquals("abc", activity.readPreference("token"));
    }
}
