/*
 * Second step of password recovery: shows the number from the "phone" extra in masked form, runs a
 * 60-second countdown on the resend button, and checks the entered verification code with the
 * server. A Timer thread posts each remaining second to mHandler, which updates the button on the
 * main thread. When the count reaches zero, mHandler sets isTimeout, and that flag alone decides
 * whether a resend click does anything. A successful resend restarts the countdown, and a valid
 * code passes phone and code on to FindPasswordActivity3.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.result.BaseResult;
import com.norvato.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

// 找回密码2.
public class FindPasswordActivity2 extends BaseActivity implements View.OnClickListener {
	private LinearLayout llLeft;
	private TextView tvTitle;
	private TextView tvNext;
	private Button btnNewCode;
	private TextView tvBindPhone;
	private EditText etCode;
	/**
	 * Set only by mHandler when the countdown ends and cleared after a successful resend; it
	 * starts false, so the resend button does nothing during the first countdown.
	 */
	private boolean isTimeout;// 是否过期

	private String phone;// 手机号
	private String hidePhone;// 隐藏手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_findpassword2);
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
		tvNext = (TextView) findViewById(R.id.tv_next);
		tvBindPhone = (TextView) findViewById(R.id.tv_bind_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		btnNewCode = (Button) findViewById(R.id.btn_new_code);
	}

	/**
	 * 绑定View.
	 */
	private void bindViews() {
		llLeft.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		btnNewCode.setOnClickListener(this);
	}

	/**
	 * 初始化数据.
	 */
	private void initData() {
		phone = getIntent().getStringExtra("phone");
		if (phone != null && phone.length() == 11) {
			// Keeps the first three and last two digits, e.g. 12345678901 becomes 123******01; a
			// null, blank or wrong-length number shows one of two fixed texts instead.
			hidePhone = phone.substring(0, 3) + "******" + phone.substring(9, 11);
		} else {
			if (StringUtil.isBlank(phone)) {
				hidePhone = "号码为空";
			} else {
				hidePhone = "号码错误";
			}
		}
		tvBindPhone.setText(hidePhone);
		tvTitle.setText("找回密码");
		startTimer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_left:// 返回上一页
				finish();
				break;
			case R.id.btn_new_code:// 重新发送
				// Clicks while the countdown is still running are ignored without any message.
				if (isTimeout) {
					acquireCode(phone);
				}
				break;
			case R.id.tv_next:// 下一页
				// The value cleaned by StringUtil.trimAll is both checked for blankness and sent
				// for validation.
				String code = StringUtil.trimAll(etCode.getText().toString());
				if (StringUtil.isBlank(code)) {
					showMyToast("验证码不能为空");
					return;
				}
				validateCode(phone, code);
				break;
			default:
				break;
		}
	}

	/**
	 * 重新获取验证码.
	 */
	private void acquireCode(final String phone) {
		new BaseHttpAsyncTask<Void, Void, BaseResult>(this) {
			@Override
			protected BaseResult run(Void... params) {
				return HttpRequestUtil.getInstance().resetCode(phone);
			}

			@Override
			protected void onCompleteTask(BaseResult result) {
				if (result.getCode() == 0) {
					showMyToast(result.getMsg());
					// Clearing isTimeout before restarting locks the button for another full
					// countdown.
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
	 * 验证验证码.
	 */
	private void validateCode(final String phone, final String code) {
		new BaseHttpAsyncTask<Void, Void, BaseResult>(this) {
			@Override
			protected BaseResult run(Void... params) {
				return HttpRequestUtil.getInstance().validateCode(phone, code);
			}

			@Override
			protected void onCompleteTask(BaseResult result) {
				if (result.getCode() == 0) {
					Intent intent = new Intent();
					// Phone and the validated code travel on as extras because
					// FindPasswordActivity3 submits both with the new password; this screen is not
					// finished, so going back returns here.
					intent.setClass(FindPasswordActivity2.this, FindPasswordActivity3.class);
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
		}.execute();
	}

	private int second = 59;
	private Timer timer = null;
	private TimerTask mTask = null;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * btnNewCode; msg.what carries the value of second as read on the timer thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Trace: ticks show 59, 58 … 1, each followed by a decrement, so the 60th tick, about
			// 60 seconds after start, carries 0 and ends the countdown.
			if (msg.what <= 0) {
				isTimeout = true;
				btnNewCode.setText("重新发送");
				stopTimer();
			} else {
				btnNewCode.setText(second + "秒后重发");
				second--;
			}
		}
	};

	/**
	 * 停止时间
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mTask != null) {
			mTask.cancel();// 将原任务从队列中移除
			mTask = null;
		}
		// Resetting here makes every new countdown begin at 59, whether the last one ran out or
		// was interrupted.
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
					Message msg = mHandler.obtainMessage();
					msg.what = second;
					msg.sendToTarget();
				}
			};
		}
		if (timer != null && mTask != null) {
			// First tick after one second, then one per second, until stopTimer cancels both the
			// timer and the task.
			timer.schedule(mTask, 1000, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops further ticks from reaching mHandler once the activity is gone.
		stopTimer();
	}

}
