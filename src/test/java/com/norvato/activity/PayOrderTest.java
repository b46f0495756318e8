/*
 * Tests checkout and payment. The cart tab's checkout opens PayOrderActivity. Paying by balance
 * goes straight to PayResultActivity, while paying by a channel starts the payment library's
 * activity for a result. On the WeChat path, that activity as run by Robolectric answers unpaid,
 * so the order screen must toast, close and keep the cart. On the balance path, the cart is
 * emptied, the purchase is recorded and the balance drops. The last test calls the server directly
 * to check when the balance pays and when a charge comes back instead.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.norvato.AppTestBase;
import com.norvato.R;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.LoginInfo;
import com.norvato.model.RobInfo;

import com.pingplusplus.android.PaymentActivity;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Paying an order, the pay result and the server's rule of a payment. */
public class PayOrderTest extends AppTestBase {

    /**
     * A single client is shared by the tests. token holds the current test's account and is set at
     * the start of each test.
     */
    private final HttpRequestUtil http = HttpRequestUtil.getInstance();
    private String token;

    /** Checkout on the cart tab opens the order. */
    private PayOrderActivity checkout() {
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        click(main, R.id.layout_tab_four);
        // The checkout button lives in the cart fragment's view, so it is looked up there rather
        // than on the activity.
        click(main.getSupportFragmentManager().findFragmentByTag("shopcart").getView().findViewById(R.id.btn_sure_price));
        return next(main);
    }

    @Test
    public void wechatAnswersUnpaidThenBalancePays() throws Exception {
        token = login(PHONE, PASSWORD).readPreference("token");
        http.addShopCart("1002", "3", token);
        PayOrderActivity pay = checkout();
        // With balance selected the amount left for another method is 0. Choosing WeChat moves the
        // whole 3 onto it, for 3 numbers at 1 each.
        assertEquals("0元", text(pay, R.id.tv_pay_amount));
        click(pay, R.id.rl_wechat);
        assertEquals("3元", text(pay, R.id.tv_pay_amount));
        click(pay, R.id.btn_sure_pay);
        // The payment goes out with startActivityForResult to the WeChat pay entry, carrying the
        // charge JSON whose channel is "wx".
        Intent charge = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals("com.norvato.wxapi.WXPayEntryActivity", charge.getComponent().getClassName());
        assertEquals("wx", new JSONObject(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE")).getString("channel"));
        // Creating the library's activity with the same intent produces the result it sets. That
        // result code and data are handed back to the order screen as a device would deliver them.
        PaymentActivity service = Robolectric.buildActivity(PaymentActivity.class, charge).create().get();
        shadowOf(pay).receiveResult(charge, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
        assertEquals("付款失败", toast());
        assertTrue(pay.isFinishing());
        // The unpaid answer leaves the single cart entry in place.
        assertEquals(1, http.getCartListInfo(token).getShopCartInfoList().size());

        // A second checkout, with balance still selected by default, pays without starting any
        // charge activity.
        pay = checkout();
        click(pay, R.id.btn_sure_pay);
        PayResultActivity result = next(pay);
        assertEquals("1002", result.getIntent().getStringExtra("pid"));
        assertEquals(0, http.getCartListInfo(token).getShopCartInfoList().size());
        RobInfo record = http.getRobRecordInfo(token, "", "10", "1", "1", "").getRobInfoList().get(0);
        // The newest record is this purchase: pid 1002 with 3 numbers.
        assertEquals("1002 3", record.getPid() + " " + record.getUidTotal());
        // 500 - 3 = 497, so the balance alone paid the whole order.
        assertEquals("497", http.getMsgs(token, "true", "10", "1").getMoney());
    }

    @Test
    public void balanceOffAgainChargesTheMethodShownSelected() throws Exception {
        token = login(PHONE, PASSWORD).readPreference("token");
        http.addShopCart("1002", "3", token);
        PayOrderActivity pay = checkout();
        click(pay, R.id.rl_wechat);
        click(pay, R.id.rl_balance);
        click(pay, R.id.rl_balance);
        // After the two balance taps, the checkbox shown as selected is the Alipay one, and the
        // charge below must use that channel, not the WeChat one chosen earlier.
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_choice_zfb)).isChecked());
        click(pay, R.id.btn_sure_pay);
        Intent charge = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals("alipay", new JSONObject(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE")).getString("channel"));
    }

    @Test
    public void resultSharesAndOpensMyRecords() {
        token = login(PHONE, PASSWORD).readPreference("token");
        http.addShopCart("1002", "3", token);
        PayOrderActivity pay = checkout();
        click(pay, R.id.btn_sure_pay);
        PayResultActivity result = next(pay);
        // This button starts a chooser whose shared text ends with the share link built from pid
        // 1002 and the user's uid.
        click(result, R.id.tv_continue_snatch);
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String uid = result.readPreference("uid");
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("share_help?pid=1002&uid=" + uid));
        // The record button finishes the result screen and opens the records flagged as coming
        // from Mine.
        click(result, R.id.tv_snatch_record);
        assertTrue(result.isFinishing());
        RecordFragmentActivity records = next(result);
        assertTrue(records.getIntent().getBooleanExtra(RecordFragmentActivity.FROM_WHERE_MINE, false));
    }

    /** Server rule: the balance pays (numbers follow the period's earlier ones, cart emptied), else a charge. */
    @Test
    public void balancePaysOrAsksForCharge() throws Exception {
        // With no draw delay, the 10-number period of 1001 is drawn as soon as this purchase sells
        // it out.
        server.setDrawDelayMillis(0);
        LoginInfo other = new LoginInfo();
        other.setPhone("13900000000");
        other.setPassword("654321");
        token = http.login(other).getInfo().getToken();
        http.addShopCart("1001", "7", token);   // 13800000000 holds 10000001..10000003 of 10
        assertEquals("Success", new JSONObject(http.payOrder("alipay", "7", token)).getString("Msg"));
        assertEquals(0, http.getCartListInfo(token).getShopCartInfoList().size());
        // The balance drops by the 7 paid, leaving 93.
        assertEquals("93", http.getMsgs(token, "true", "10", "1").getMoney());
        RobInfo drawn = http.getRobRecordInfo(token, "", "10", "1", "3", "").getRobInfoList().get(0);
        // Numbers 10000004 to 10000010 are the 7 bought here. A winning number from 10000004 up
        // means this user (uid 100002, 7 numbers) won; a lower one means the first holder (uid
        // 100001, 3 numbers) won.
        boolean mine = Long.parseLong(drawn.getLuckyNo()) >= 10000004L;
        assertEquals(mine ? "100002 7" : "100001 3", drawn.getLuckyUid() + " " + drawn.getLuckyTotal());

        LoginInfo fresh = new LoginInfo();
        fresh.setOpenid("qq-w4");
        token = http.login(fresh).getInfo().getToken();   // a new account, balance 0
        http.addShopCart("1002", "2", token);
        // With a balance of 0 the server answers with a charge instead of paying: channel wx,
        // amount 200 for 2 numbers, paid false.
        JSONObject charge = new JSONObject(http.payOrder("wx", "2", token)).getJSONObject("Items");
        assertEquals("wx 200 false", charge.getString("channel") + " " + charge.getInt("amount") + " " + charge.getBoolean("paid"));
        // An unpaid charge leaves the cart as it was.
        assertEquals(1, http.getCartListInfo(token).getShopCartInfoList().size());
    }
}
