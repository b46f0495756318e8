/*
 * First registration step. It checks the typed phone number, asks the backend to send a code, and
 * on success opens Register2Activity with the number. Failures from the backend are shown as
 * toasts. Once resumed, it also finishes itself when an "Exit" broadcast arrives.
 */
package com.norvato.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.result.BaseResult;
import com.norvato.util.StringUtil;

/**
 * 注册第一步：输入手机号，获取验证码
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llLeft;
    private TextView tvTitle;
    private TextView tvGetCode;
    private EditText etPhone;

    // Register3Activity sends "Exit" once the account is made.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the find-password first-step layout, which holds the phone field and the get-code
        // button that this screen reads.
        setContentView(R.layout.activity_findpassword1);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        etPhone = (EditText) findViewById(R.id.et_phone);
        llLeft.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvTitle.setText("注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code: {
                // StringUtil.trimAll normalises the number once, and that same string is used for
                // both checks and for the request, so what is validated is what is sent.
                String phone = StringUtil.trimAll(etPhone.getText().toString());
                if (StringUtil.isBlank(phone)) {
                    showMyToast("请输入您的手机号！");
                } else if (!StringUtil.isPhoneNumber(phone)) {
                    showMyToast("账号填写有误，请检查后重新填写");
                } else {
                    acquireCode(phone);
                }
                break;
            }
            case R.id.ll_left:
                finish();
                break;
        }
    }

    /**
     * 获取验证码，成功后进入第二步
     */
    private void acquireCode(final String phone) {
        new BaseHttpAsyncTask<Void, Void, BaseResult>(this) {
            @Override
            protected void onCompleteTask(BaseResult result) {
                // Code 0 means success, and the number travels on as the "phone" extra.
                // HttpRequestUtil reports network failures as code -1 with its error message, so
                // the else branch covers those as well.
                if (result.getCode() == 0) {
                    Intent intent = new Intent(RegisterActivity.this, Register2Activity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                } else {
                    // A blank message from the backend falls back to a generic server-error toast.
                    if (StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    } else {
                        showMyToast(result.getMsg());
                    }
                }
            }

            @Override
            protected BaseResult run(Void... params) {
                // Runs on a background thread of BaseHttpAsyncTask. The context-only constructor
                // shows the loading dialog for the whole call.
                return HttpRequestUtil.getInstance().acquireCode(phone);
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Exit");
        // From here on, an "Exit" broadcast finishes this screen even while another screen is in
        // front, because the receiver stays registered until onDestroy.
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
