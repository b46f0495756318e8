/*
 * Checks the phone number typed on the recovery screen and requests a reset code through
 * HttpRequestUtil.resetCode in a BaseHttpAsyncTask. On a zero result code it passes the number to
 * FindPasswordActivity2 in the "phone" extra.
 */
package com.norvato.activity;

import android.content.Intent;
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
 * 找回密码（第一步）
 *
 * First step of password recovery: validates a phone number and requests a code for it.
 */
public class FindPasswordActivity1 extends BaseActivity implements View.OnClickListener {
    private LinearLayout llLeft;
    private TextView tvTitle;// 标题
    private TextView tvGetCode;
    private EditText etPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found before listeners are bound and before the title is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword1);
        initViews();
        bindViews();
        initData();
    }

    private void initViews() {
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        etPhone = (EditText) findViewById(R.id.et_phone);
    }

    private void bindViews() {
        llLeft.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
    }

    private void initData() {
        tvTitle.setText("找回密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code: {
                // The cleaned number is used for both checks and for the request, so the number
                // sent is the one that was validated.
                String phone = StringUtil.trimAll(etPhone.getText().toString());
                // The blank check comes first, so empty input gets its own message rather than the
                // format message.
                if (StringUtil.isBlank(phone)) {
                    showMyToast("手机号码不能为空");
                } else if (!StringUtil.isPhoneNumber(phone)) {
                    showMyToast("请输入正确的手机号码！");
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
     * 获取验证码
     *
     * @param phone
     */
    private void acquireCode(final String phone) {
        // On code 0 the server message is shown and step two opens; this screen is not finished,
        // so going back returns here. Otherwise the server message is shown, or a generic one when
        // it is blank.
        new BaseHttpAsyncTask<Void, Void, BaseResult>(this) {
            @Override
            protected void onCompleteTask(BaseResult result) {
                if (result.getCode() == 0) {
                    showMyToast(result.getMsg());
                    Intent intent = new Intent();
                    intent.setClass(FindPasswordActivity1.this, FindPasswordActivity2.class);
                    intent.putExtra("phone", phone);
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
                return HttpRequestUtil.getInstance().resetCode(phone);
            }
        }.execute();
    }
}
