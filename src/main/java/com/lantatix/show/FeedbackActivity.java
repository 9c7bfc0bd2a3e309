/*
 * Collects free-text feedback in a window sized to part of the screen and sends it with the
 * current user id on a background thread. The activity closes right after sending, without waiting
 * for a reply.
 */
package com.lantatix.show;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.webservice.JsonRequest;
import com.lantatix.webservice.value.UrlValues;

import java.util.ArrayList;

import xxoo.xxoo.show.R;

public class FeedbackActivity extends Activity {
	private EditText comment;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.new_dync_out_to_right,
				R.anim.new_dync_in_from_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_comment_layout);
		View rootView = findViewById(R.id.user_feedback_layout);
		// For example, a 1080×1920 screen gives a 810×1056 window.
		int layout_width = (int) (Util.screenWidth * 0.75);
		int layout_height = (int) (Util.screenHeight * 0.55);
		rootView.setLayoutParams(new FrameLayout.LayoutParams(layout_width, layout_height));
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FeedbackActivity.this.finish();
					}
				});

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// comment is assigned only at the end of onCreate, but a click cannot happen
				// before onCreate returns.
				if (comment.getText().length() < 5) {
					Toast.makeText(FeedbackActivity.this, "最少输入5个字", Toast.LENGTH_SHORT)
							.show();
				} else {

					Toast.makeText(FeedbackActivity.this, "感谢您的参与", Toast.LENGTH_SHORT)
							.show();
					if (comment.getText().length() >= 5) {
						// The keys and values lists pair up by index. The text is read on this
						// thread, and no result is checked because the activity finishes at once.
						new Thread() {
							public void run() {
								ArrayList<String> keys = new ArrayList<String>();
								keys.add("id");
								keys.add("comment");
								ArrayList<String> values = new ArrayList<String>();
								values.add(Values.USER_ID + "");
								values.add(comment.getText().toString());
								JsonRequest jsonRequest = new JsonRequest();
								jsonRequest.generalRequest(UrlValues.ADD_USER_FEEDBACK, keys, values);
							};
						}.start();
					}
					FeedbackActivity.this.finish();

				}
			}
		});

		comment = (EditText) findViewById(R.id.edit_user_comment);

	}

}
