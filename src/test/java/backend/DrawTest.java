/*
 * Drives the server through HttpRequestUtil as two logged-in accounts. buy adds a travel's item to
 * the cart and pays. The test then looks the travel up in the latest-results list to check its
 * draw state. The first travel is sold out under the default delay and is only counting down. The
 * second is drawn at once, and the test checks its winning number, its winner, the winner's notice
 * and the next period. onSale and latest search only the first page of 20, and fail if the travel
 * is not there.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvato.AppTestBase;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.LoginInfo;
import com.norvato.model.LoginResultInfo;
import com.norvato.model.MsgInfo;
import com.norvato.model.RobTravel;

import org.junit.Test;

import java.text.SimpleDateFormat;

/** The server's draw: sold out counts down (Status 2), then is drawn (Status 3) and the next period opens. */
public class DrawTest extends AppTestBase {

    private final HttpRequestUtil http = HttpRequestUtil.getInstance();

    @Test
    public void soldOutCountsDownThenDrawsAWinnerAndOpensTheNextPeriod() throws Exception {
        LoginResultInfo a = account("13800000000", "123456");
        LoginResultInfo b = account("13900000000", "654321");

        // travel 1 (10, 3 already bought) sold out with the default delay: counting down, not drawn
        buy(b, "1", 7);
        RobTravel counting = latest("1");
        assertEquals("2", counting.getStatus());
        assertNull(counting.getLuckyNo());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // predictOpened minus updated must equal 60000 ms, the default draw delay.
        assertEquals(60000L, f.parse(counting.getPredictOpened()).getTime() - f.parse(counting.getUpdated()).getTime());

        // travel 2 (20) shared by both users, drawn at once
        server.setDrawDelayMillis(0);
        buy(a, "2", 8);
        buy(b, "2", 12);
        RobTravel drawn = latest("2");
        assertEquals("3", drawn.getStatus());
        long lucky = Long.parseLong(drawn.getLuckyNo());
        // Numbers start at 10000001, one per share, so the lucky number is 10000001 + lastSum %
        // 20; for example, a lastSum of 45 gives 10000006.
        assertEquals(10000001L + Long.parseLong(drawn.getLastSum()) % 20, lucky);
        // Account a bought first and holds 10000001 to 10000008, so any number below 10000009
        // belongs to a.
        LoginResultInfo winner = lucky < 10000001L + 8 ? a : b;
        assertEquals(winner.getUid(), drawn.getLuckyUid());
        assertEquals(winner == a ? "8" : "12", drawn.getLuckyTotal());
        int notices = 0;
        // Reads the winner's first 10 messages and counts those of type "1" whose title ends with
        // the travel's period-1 title; exactly one must match.
        for (MsgInfo m : http.getMsgs(winner.getToken(), "false", "10", "1").getMsgInfos()) {
            notices += m.getTitle().endsWith("(第1期)丽江古城4日游") && "1".equals(m.getType()) ? 1 : 0;
        }
        assertEquals(1, notices);
        // After the draw the travel is on sale again, now as period 2.
        assertEquals("2", onSale("2").getPeriods());
    }

    private LoginResultInfo account(String phone, String password) {
        LoginInfo info = new LoginInfo();
        info.setPhone(phone);
        info.setPassword(password);
        return http.login(info).getInfo();
    }

    private void buy(LoginResultInfo user, String tid, int count) {
        // Adding to the cart must return code 0; payOrder returns the raw response text, so
        // success is checked as "Err":0 inside it.
        assertEquals(0, http.addShopCart(onSale(tid).getPid(), "" + count, user.getToken()).getCode());
        assertTrue(http.payOrder("alipay", "" + count, user.getToken()).contains("\"Err\":0"));
    }

    private RobTravel onSale(String tid) {
        // Only the first 20 newest travels are searched; a travel that falls outside them ends in
        // an AssertionError.
        for (RobTravel t : http.getAllTravel("", "", "newest", "20", "1").getRobTravels()) {
            if (tid.equals(t.getTid())) {
                return t;
            }
        }
        throw new AssertionError("travel " + tid + " not on sale");
    }

    private RobTravel latest(String tid) {
        for (RobTravel t : http.getLatestShow("20", "1").getLatestlist()) {
            if (tid.equals(t.getTid())) {
                return t;
            }
        }
        throw new AssertionError("travel " + tid + " not in the latest results");
    }
}
