/*
 * Changes the user's bound phone number using an SMS-style verification code. The phone field
 * starts with the stored "phone" preference. Both the get-code and save buttons pass through
 * validate, which checks the phone number and, only when saving, that a code was entered. When a
 * code request succeeds, a countdown starts. A Timer task posts the current second to mHandler
 * once per second, and the handler keeps the get-code button disabled while showing the seconds
 * left. At zero it re-enables the button and stops the timer. Saving sends phone, code and token.
 * Success stores the new number and returns RESULT_OK, and code 101 clears the session and opens
 * the login screen.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.result.BaseResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passing this flag to validate also requires a verification code; any other flag checks only
     * the phone number.
     */
    private static final String FLAG_SAVE = "save";

    private LinearLayout llLeft;
    private TextView tvTitle, tvRight, tvGetCode;

    private EditText etPhone,etCode;

    /**
     * Seconds left in the countdown. The timer task reads it, the handler decrements it after each
     * display, and stopTimer resets it to 59.
     */
    private int second = 59;
    /**
     * 验证码倒计时计时器
     */
    private Timer timer = null;
    private TimerTask mTask = null;
    /**
     * Set false when a code is sent and true when the countdown reaches zero.
     */
    private boolean isTimeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initView();
        bindView();
        initData();
    }

    private void initView() {
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);

        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
    }

    private void bindView() {
        llLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
    }

    private void initData() {
        tvRight.setText("保存");
        tvRight.setTextColor(0xFF1966FF);
        tvTitle.setText("修改手机号码");
        etPhone.setText(readPreference("phone"));
        // Places the cursor after the stored number.
        etPhone.setSelection(readPreference("phone").length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                if (validate("")) {
                    // The trimmed number is sent for the code, the same value validate accepted.
                    acquireCode(StringUtil.trimAll(etPhone.getText().toString()));
                }
                break;
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_right:
                if (validate(FLAG_SAVE)) {
                    // The phone number is trimmed, but the code is sent exactly as typed.
                    updatePhone(StringUtil.trimAll(etPhone.getText().toString()),etCode.getText().toString());
                }
                break;
        }
    }

    private void updatePhone(final String phone,final String code){
        new BaseHttpAsyncTask<Void,Void,BaseResult>(this){

            @Override
            protected BaseResult run(Void... params) {
                return  HttpRequestUtil.getInstance().updatePhone(phone,code,readPreference("token"));
            }

            @Override
            protected void onCompleteTask(BaseResult result) {
                // On code 0 the stored phone is replaced with the new number, and the caller
                // receives RESULT_OK.
                if (result.getCode() == 0) {
                    writePreference("phone",phone);
                    showMyToast("保存成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (result.getCode() == 101) {
                    writePreference("login","login_out");
                    writePreference("token","");
                    writePreference("id","");
                    writePreference("uid","");
                    writePreference("phone","");
                    writePreference("nickname","");
                    writePreference("province","");
                    writePreference("city","");
                    writePreference("status","");
                    writePreference("headurl","");
                    writePreference("email","");
                    writePreference("gender","");
                    writePreference("address","");
                    BusProvider.getUIBusInstance().post("exit");
                    Intent intent = new Intent(ChangePhoneActivity.this,LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    } else {
                        showMyToast(result.getMsg());
                    }
                }
            }

        }.execute();
    }

    /**
     * 获取验证码
     *
     * @param phone 手机号
     */
    private void acquireCode(final String phone) {
        new BaseHttpAsyncTask<Void, Void, BaseResult>(this) {

            @Override
            protected BaseResult run(Void... params) {
                return HttpRequestUtil.getInstance().replaceCode(phone);
            }

            @Override
            protected void onCompleteTask(BaseResult result) {
                // Only a successful request starts the countdown. On failure the button keeps its
                // state, so the user can ask again at once.
                if (result.getCode() == 0) {
                    showMyToast(result.getMsg());
                    isTimeout = false;
                    startTimer();
                } else {
                    if (StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    } else {
                        showMyToast(result.getMsg());
                    }
                }
            }

        }.execute();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, the main
     * thread. This lets values posted from the Timer thread update tvGetCode safely on the UI
     * side.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // msg.what holds second at the moment the task ran. Trace: at 1 s it is 59, shown as
            // "(59)", and second drops to 58. At 59 s it shows 1. At 60 s what is 0, so the button
            // is re-enabled, the timer is stopped and second returns to 59. The button stays
            // enabled until the first tick.
            if (msg.what <= 0) {
                isTimeout = true;

                tvGetCode.setEnabled(true);
                tvGetCode.setText("重新获取");
                stopTimer();
            } else {
                tvGetCode.setEnabled(false);
                tvGetCode.setText("(" + second + ")重新获取");
                second--;
            }
        }
    };

    /**
     * Each step is skipped when its field is already null, so this can be called whether or not a
     * countdown is running. Nulling both fields makes startTimer create a new Timer and TimerTask.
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
        // A scheduled task cannot be scheduled again, so a countdown still running is stopped
        // first; each request then counts down from 59 on a fresh timer.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = mHandler.obtainMessage();
                    msg.what = second;
                    msg.sendToTarget();

                }
            };
        }
        if (timer != null && mTask != null) {
            // The first tick comes after one second, then one every second, run on the Timer's own
            // thread.
            timer.schedule(mTask, 1000, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread from posting further seconds to the handler once the screen is
        // destroyed.
        stopTimer();
    }


    /**
     * 验证用户输入是否合法
     *
     * @return 输入合法时返回true
     */
    private boolean validate(String flag) {
        // Checks run in order: blank, phone format, then the code only for FLAG_SAVE. The first
        // failing check shows its toast and makes validate return false.
        String phone = StringUtil.trimAll(etPhone.getText().toString());

        if (StringUtil.isBlank(phone)) {
            showMyToast("手机号码不能为空！");
        } else if (!StringUtil.isPhoneNumber(phone)) {
            showMyToast("请输入正确的手机号码");
        } else if (FLAG_SAVE.equals(flag) && StringUtil.isBlank(etCode.getText().toString())) {
            showMyToast("验证码不能为空！");
        } else {
            return true;
        }
        return false;
    }
}
