// Stand-in for the Ping++ payment service (billing stand-in): whatever the charge in the extra
// "com.pingplusplus.android.PaymentActivity.CHARGE", it answers unpaid at once; no network.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("支付服务在此不可用 (payment service unavailable)");
        setContentView(tv);

        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        result.putExtra("error_msg", "payment service unavailable");
        setResult(RESULT_OK, result);
        finish();
    }
}
