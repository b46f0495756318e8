/*
 * Final registration screen: the user enters a password twice, and after local checks the password
 * is sent to HttpRequestUtil.login together with the phone and SMS code carried over from
 * Register2Activity. On a zero result code the returned user fields are written to preferences and
 * an "update_cart" event is posted on the UI bus. An "Exit" broadcast closes the earlier
 * registration screens, MainActivity opens on page 0, and this screen finishes. Any other code
 * shows the server's message, or a generic error when that message is blank.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.LoginInfo;
import com.norvato.result.LoginResult;
import com.norvato.util.BusProvider;
import com.norvato.util.StringUtil;

/**
 * 注册第三步：设置密码
 *
 */
public class Register3Activity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvLogin;
    private EditText etPassword;
    private EditText etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        initView();
        bindView();
        initData();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_invite_code);
    }

    private void bindView() {
        ivBack.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_login:
                // Checks run in order and stop at the first failure: empty password, fewer than 6
                // characters (for example "abc12", with 5 characters, is rejected here), failing
                // StringUtil.isNumberLetter, empty confirmation, then a mismatch.
                String password = StringUtil.trimAll(etPassword.getText().toString());
                String confirmPassword = StringUtil.trimAll(etConfirmPassword.getText().toString());
                if (StringUtil.isBlank(password)) {
                    showMyToast("密码不能为空");
                } else if (password.length() < 6) {
                    showMyToast("密码不能少于6位");
                } else if (!StringUtil.isNumberLetter(password)) {
                    showMyToast("密码不合法");
                } else if (StringUtil.isBlank(confirmPassword)) {
                    showMyToast("请再次输入密码");
                } else {
                    if (!password.equals(confirmPassword)) {
                        showMyToast("两次密码不相同");
                        // Only the confirmation field is cleared on a mismatch; the first password
                        // stays as typed.
                        etConfirmPassword.setText("");
                    } else {
                        LoginInfo info = new LoginInfo();
                        // Phone and code come from the extras that Register2Activity set after the
                        // server accepted the code.
                        info.setPhone(getIntent().getStringExtra("phone"));
                        info.setCode(getIntent().getStringExtra("code"));
                        info.setPassword(password);
                        login(info);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void login(final LoginInfo info) {
        new BaseHttpAsyncTask<Void, Void, LoginResult>(Register3Activity.this) {
            @Override
            protected void onCompleteTask(LoginResult result) {
                // The returned info is read only on this success path.
                if (result.getCode() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(Register3Activity.this, MainActivity.class);
                    // 保存登录状态、token以及用户信息到preference
                    writePreference("login", "login_in");
                    writePreference("token", result.getInfo().getToken());
                    writePreference("id", result.getInfo().getId());
                    writePreference("uid", result.getInfo().getUid());
                    writePreference("phone", result.getInfo().getPhone());
                    writePreference("nickname", result.getInfo().getNickname());
                    writePreference("province", result.getInfo().getProvince());
                    writePreference("city", result.getInfo().getCity());
                    writePreference("status", result.getInfo().getStatus());
                    writePreference("headurl", result.getInfo().getHeadUrl());
                    writePreference("email", result.getInfo().getEmail());
                    writePreference("gender", result.getInfo().getGender());
                    writePreference("address", result.getInfo().getAddress());
                    // 更新购物车数量
                    BusProvider.getUIBusInstance().post("update_cart");
                    // 关闭登录注册相关页面
                    sendBroadcast(new Intent().setAction("Exit"));
                    // MainActivity is asked to open on its first page; finishing removes this
                    // screen from the back stack.
                    intent.putExtra("curPage", 0);
                    startActivity(intent);
                    finish();
                } else {
                    if (StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    } else {
                        showMyToast(result.getMsg());
                    }
                }
            }

            @Override
            protected LoginResult run(Void... params) {
                return HttpRequestUtil.getInstance().login(info);
            }
        }.execute();
    }
}
