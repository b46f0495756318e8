/*
 * Second registration screen: it shows the phone number passed in the "phone" extra and checks the
 * SMS code the user types against the server. On success it opens Register3Activity with the phone
 * and code. A Timer fires every second on a background thread and posts the current countdown
 * value to mHandler. mHandler updates the resend label on the main thread and decrements second,
 * and isTimeout keeps the resend label inert until the count reaches zero. An "Exit" broadcast,
 * sent by the next step after login, finishes this screen.
 */
package com.norvato.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.result.BaseResult;
import com.norvato.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册第二步：验证验证码
 *
 */
public class Register2Activity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvPhone;
    private EditText etCode;
    private TextView tvResend;
    private TextView tvSubmit;

    private String phone;

    /**
     * False until a countdown ends; while it is false, taps on the resend label do nothing.
     */
    private boolean isTimeout;
    /**
     * Next value shown in the resend label; stopTimer puts it back to 59, so each countdown starts
     * from 59.
     */
    private int second = 59;
    private Timer timer = null;
    private TimerTask mTask = null;

    /**
     * Finishes this screen when an "Exit" broadcast arrives, so the registration steps close
     * together after a successful login.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Runs on the thread that created the activity, so label changes caused by timer ticks happen
     * on the UI thread. Each message carries the value of second at tick time: with second at 59
     * the first tick, one second in, shows "(59)", and the tick carrying 0, about sixty seconds
     * in, ends the countdown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what <= 0) {
                isTimeout = true;
                tvResend.setText("重新获取");
                // stopTimer also resets second to 59, ready for the next countdown.
                stopTimer();
            } else {
                tvResend.setText("(" + second + ")重新获取");
                second--;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        initView();
        bindView();
        initData();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        etCode = (EditText) findViewById(R.id.et_code);
        tvResend = (TextView) findViewById(R.id.tv_resend);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
    }

    private void bindView() {
        tvResend.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void initData() {
        phone = getIntent().getStringExtra("phone");
        tvPhone.setText("短信验证码已发送到" + phone);
        // The code was already requested before this screen, so the countdown starts at once and
        // resending stays blocked until it ends.
        startTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_resend:
                // Resend works only after the countdown has run out.
                if (isTimeout) {
                    acquireCode(phone);
                }
                break;
            case R.id.tv_submit:
                String code = StringUtil.trimAll(etCode.getText().toString());
                if (StringUtil.isBlank(code)) {
                    showMyToast("验证码不能为空");
                } else {
                    validateCode(phone, code);
                }
                break;
            default:
                break;
        }
    }

    private void acquireCode(final String phone) {
        new BaseHttpAsyncTask<Void, Void, BaseResult>(Register2Activity.this) {
            @Override
            protected void onCompleteTask(BaseResult result) {
                // On success the countdown restarts and resend is blocked again; on failure
                // isTimeout stays true, so the user can retry at once.
                if (result.getCode() == 0) {
                    isTimeout = false;
                    startTimer();
                } else {
                    // Falls back to a generic message when the server sends none.
                    if (StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    } else {
                        showMyToast(result.getMsg());
                    }
                }
            }

            @Override
            protected BaseResult run(Void... params) {
                return HttpRequestUtil.getInstance().acquireCode(phone);
            }
        }.execute();
    }

    private void validateCode(final String phone, final String code) {
        new BaseHttpAsyncTask<Void, Void, BaseResult>(Register2Activity.this) {
            @Override
            protected void onCompleteTask(BaseResult result) {
                // This screen stays open beneath Register3Activity and is closed later by the
                // "Exit" broadcast.
                if (result.getCode() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(Register2Activity.this, Register3Activity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("code", code);
                    startActivity(intent);
                } else {
                    if (StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    } else {
                        showMyToast(result.getMsg());
                    }
                }
            }

            @Override
            protected BaseResult run(Void... params) {
                return HttpRequestUtil.getInstance().validateCode(phone, code);
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Exit");
        // Listens for the "Exit" action that Register3Activity broadcasts after a successful
        // login.
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        // Cancelling here stops further ticks once the screen is destroyed.
        stopTimer();
    }

    /**
     * Cancels and drops both the timer and its task so that startTimer can build fresh ones.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        second = 59;
    }

    private void startTimer() {
        // A scheduled task cannot be scheduled again, so a countdown still running is stopped first.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = mHandler.obtainMessage();
                    message.what = second;
                    message.sendToTarget();
                }
            };
        }
        if (timer != null && mTask != null) {
            // The first tick comes one second after the start, then one comes every second.
            timer.schedule(mTask, 1000, 1000);
        }
    }
}
