/*
 * Screen that offers login or registration. Login opens for a result, and this screen closes
 * itself once login returns result code 100. Registration starts without waiting for any result.
 */
package com.lantatix.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import xxoo.xxoo.show.R;

/**
 * 登录或注册的选择页, 登录成功(结果100)后关闭
 */
public class LoginChoiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_reg_layout);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 is never checked later; only the result code decides whether this
				// screen closes.
				startActivityForResult(new Intent(LoginChoiceActivity.this, LoginActivity.class), 0);
			}
		});
		findViewById(R.id.reg_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginChoiceActivity.this, RegisterActivity.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, a cancel included, keeps this screen open.
		if (resultCode == 100) {
			finish();
		}
	}
}
