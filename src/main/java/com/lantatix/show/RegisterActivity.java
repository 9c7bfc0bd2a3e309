/*
 * Registration form: onCreate sizes the dialog area and wires a back button and a register button.
 * The register button checks the four fields in a fixed order and shakes the first one that fails.
 * Only when all checks pass is a UserInfo built and passed to GeneralUserData together with
 * handler h, whose arg1 decides between a success toast that closes the screen and a failure
 * toast.
 */
package com.lantatix.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lantatix.mode.UserInfo;
import com.lantatix.util.Util;
import com.lantatix.view.ToastView;
import com.lantatix.webservice.GeneralUserData;

import xxoo.xxoo.show.R;

/**
 * 用户注册
 */
public class RegisterActivity extends Activity {
	// 用户名
	private EditText userName = null;
	// 用户密码
	private EditText userPwd = null;
	// 用户密码1
	private EditText userPwd1 = null;
	// 用户昵称
	private EditText userNickname = null;

	/**
	 * Every close path, the back button and a successful registration, goes through here, so the
	 * exit transition always plays.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.new_dync_out_to_right,
				R.anim.new_dync_in_from_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.register_layout);
		View view = findViewById(R.id.reg_layout);
		// The form is 75% of the screen width and 55% of its height, so a 1080x1920 screen gives
		// 810x1056; the values are truncated to int.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				(int) (Util.screenWidth * 0.75),
				(int) (Util.screenHeight * 0.55));
		view.setLayoutParams(lp);
		userName = (EditText) findViewById(R.id.edit_username);
		userPwd = (EditText) findViewById(R.id.edit_userpwd);
		userPwd1 = (EditText) findViewById(R.id.edit_userpwd1);
		userNickname = (EditText) findViewById(R.id.edit_usernickname);
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.reg_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation shake = AnimationUtils.loadAnimation(
								RegisterActivity.this, R.anim.shake);
						// Lengths are checked on trimmed text, but the untrimmed strings are the
						// ones sent, so surrounding spaces reach the server.
						String nameStr = userName.getText().toString();
						String nameNickStr = userNickname.getText().toString();
						String pwdStr = userPwd.getText().toString();
						String pwdStr1 = userPwd1.getText().toString();
						// 用户名不能小于6位数
						if (nameStr == null || nameStr.trim().length() < 6) {
							userName.startAnimation(shake);
							return;
						}
						// 用户昵称长度不能小于2个字符
						if (nameNickStr == null || nameNickStr.trim().length() < 2) {
							userNickname.startAnimation(shake);
							return;
						}
						// 密码不能小于6位
						if (pwdStr == null || pwdStr.trim().length() < 6) {
							userPwd.startAnimation(shake);
							return;
						}
						// 密码不能小于6位
						if (pwdStr1 == null || pwdStr1.trim().length() < 6) {
							userPwd1.startAnimation(shake);
							return;
						}
						// 两次输入的密码不一致
						if (!pwdStr1.equals(pwdStr)) {
							userPwd.startAnimation(shake);
							userPwd1.startAnimation(shake);
							return;
						}
						UserInfo dodoUserInfo = new UserInfo();
						dodoUserInfo.setUserName(nameStr);
						dodoUserInfo.setUserPwd(pwdStr);
						dodoUserInfo.setUserNickname(nameNickStr);
						// h is passed along so the outcome comes back as a message to the handler
						// below.
						new GeneralUserData().generalAddUser(h, dodoUserInfo);
					}
				});
	}

	/**
	 * 处理注册结果消息
	 */
	@SuppressLint("HandlerLeak")
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 0 means success; any other value is reported as a name that already exists.
			if (msg.arg1 == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						new ToastView(RegisterActivity.this).setTip("注册成功!")
								.show();
						finish();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						new ToastView(RegisterActivity.this)
								.setTip("注册失败,用户名已经存在")
								.show();
					}
				});
			}
		}
	};
}
