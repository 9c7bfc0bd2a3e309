/*
 * Runs a full-screen login form sized to part of the screen. It checks that both fields are
 * filled, then sends the credentials through GeneralUserData with the handler. arg1 0 stores the
 * user in static Values, sets result 100, rewrites the user info file and closes. arg1 1 or 2
 * shows msg.obj as text.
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
import android.widget.Toast;

import com.lantatix.mode.UserInfo;
import com.lantatix.util.FileUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.view.ToastView;
import com.lantatix.webservice.GeneralUserData;

import java.io.FileWriter;
import java.io.IOException;

import xxoo.xxoo.show.R;

public class LoginActivity extends Activity {

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.arg1 == 0) {
				final UserInfo dui = (UserInfo) msg.obj;
				Values.USER_ID = dui.getId();

				Values.USER_NICKNAME = dui.getUserNickname();
				Values.IS_LOGIN = true;
				// The result is set before finish so the caller receives 100.
				LoginActivity.this.setResult(100);
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new ToastView(LoginActivity.this).setTip("登录成功").show();
						try {
							// Opening with append false truncates the file. A skeleton [User]
							// section with empty keys is written and closed first, so
							// setParameterValue can fill name, nickname and id in the file. pwd
							// stays empty. An IOException is only logged, and the activity still
							// closes.
							FileWriter writer = new FileWriter(Values.USER_INFO_FILE, false);
							writer.write("[User]\t\n");
							writer.write("name=\t\n");
							writer.write("pwd=\t\n");
							writer.write("nickname=\t\n");
							writer.write("id=\t\n");

							writer.flush();
							writer.close();
							FileUtil.setParameterValue(Values.USER_INFO_FILE, "User", "name", userName.getText().toString());
							FileUtil.setParameterValue(Values.USER_INFO_FILE, "User", "nickname", Values.USER_NICKNAME);
							FileUtil.setParameterValue(Values.USER_INFO_FILE, "User", "id", Values.USER_ID + "");
							
					    } catch (IOException e) {
					      e.printStackTrace();
					    }
						LoginActivity.this.finish();
					}
				});

			} else if (msg.arg1 == 1 || msg.arg1 == 2) {
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// For failure codes msg.obj is shown through toString, so it must not be
						// null.
						Toast.makeText(LoginActivity.this, msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	private EditText userName = null;
	private EditText userPwd = null;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.new_dync_out_to_right,
				R.anim.new_dync_in_from_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login_layout);
		View rootView = findViewById(R.id.login_layout);

		int layout_width = (int) (Util.screenWidth * 0.75);
		int layout_height = (int) (Util.screenHeight * 0.55);

		rootView.setLayoutParams(new FrameLayout.LayoutParams(layout_width, layout_height));
		userName = (EditText) findViewById(R.id.edit_username);
		userPwd = (EditText) findViewById(R.id.edit_userpwd);

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginActivity.this.finish();
					}
				});

		findViewById(R.id.login_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation shake = AnimationUtils.loadAnimation(
								LoginActivity.this, R.anim.shake);
						// The username is checked first, so only one empty field shakes per click.
						if (userName.getText().length() == 0) {
							userName.startAnimation(shake);
						} else {
							if (userPwd.getText().length() == 0) {
								userPwd.startAnimation(shake);
							} else {
								UserInfo dodoUserInfo = new UserInfo();
								dodoUserInfo.setUserName(userName.getText()
										.toString());
								dodoUserInfo.setUserPwd(userPwd.getText()
										.toString());
								new GeneralUserData().generalLoginUser(handler,
										dodoUserInfo);
							}
						}
					}
				});

	}

}
