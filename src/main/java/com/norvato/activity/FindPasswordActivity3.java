/*
 * Final step of password recovery: takes the phone and verification code handed over in the
 * "phone" and "code" extras, lets the user type a new password with a show/hide toggle, and
 * submits all three to the server. On success it opens LoginActivity; on failure it shows the
 * server message, or a fallback text when that message is blank.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.result.BaseResult;
import com.norvato.util.StringUtil;

// 找回密码3.
public class FindPasswordActivity3 extends BaseActivity implements View.OnClickListener {
	private LinearLayout llLeft;
	private TextView tvTitle;
	private TextView tvSure;
	private EditText etPassword;
	private ImageView ivPassword;
	private boolean passwordDisplay = false; // 判断选择框状态:false表示隐藏，true表示显示

	private String phone;
	/**
	 * Both stay null when the matching extra is missing and are then passed on to findPassword
	 * unchanged.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_findpassword3);
		initViews();
		bindViews();
		initData();

	}

	/**
	 * 初始化View.
	 */
	private void initViews() {
		llLeft = (LinearLayout) findViewById(R.id.ll_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvSure = (TextView) findViewById(R.id.tv_sure);
		etPassword = (EditText) findViewById(R.id.et_password);
		ivPassword = (ImageView) findViewById(R.id.iv_password);
	}

	/**
	 * 绑定View.
	 */
	private void bindViews() {
		llLeft.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		ivPassword.setOnClickListener(this);
	}

	/**
	 * 初始化数据.
	 */
	private void initData() {
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		tvTitle.setText("找回密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_left:// 返回上一页
				finish();
				break;
			case R.id.iv_password:// 显示隐藏
				if (!passwordDisplay) {
					ivPassword.setImageResource(R.drawable.icon_password_show);
					// HideReturnsTransformationMethod shows the text in plain form,
					// PasswordTransformationMethod masks it; the icon is switched to match before
					// the flag flips.
					etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					ivPassword.setImageResource(R.drawable.icon_password_hide);
					etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				passwordDisplay = !passwordDisplay;
				// Requests a redraw so the field shows the new transformation.
				etPassword.postInvalidate();
				break;
			case R.id.tv_sure:// 找回密码
				// Length is checked on the raw text, so five characters such as abc12 are rejected
				// and the field keeps its content.
				if (etPassword.getText().toString().length() < 6) {
					showMyToast("请输入至少6位密码！");
					return;
				}
				// A password containing a space character, e.g. abc 1234, passes the length check
				// but is rejected here and the field is cleared.
				if (etPassword.getText().toString().contains(" ")) {
					showMyToast("密码不能包含空格，请重新输入！");
					etPassword.setText("");
					return;
				}
				String password = etPassword.getText().toString();
				findPassword(phone, password, code);
				break;
			default:
				break;
		}
	}

	/**
	 * 提交数据.
	 */
	private void findPassword(final String phone, final String password, final String code) {
		new BaseHttpAsyncTask<Void, Void, BaseResult>(this) {
			@Override
			protected BaseResult run(Void... params) {
				return HttpRequestUtil.getInstance().findPassword(phone, password, code);
			}

			@Override
			protected void onCompleteTask(BaseResult result) {
				if (result.getCode() == 0) {
					showMyToast("成功找回密码");
					Intent intent = new Intent();
					// No finish() is called here, so this screen stays below LoginActivity.
					intent.setClass(FindPasswordActivity3.this, LoginActivity.class);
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

}
