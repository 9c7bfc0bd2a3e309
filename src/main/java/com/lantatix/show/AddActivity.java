/*
 * Collects a title for a recorded video and uploads it as a multipart POST. The ok button shakes
 * the text field when the trimmed text is empty. Otherwise it starts upload, shows a "uploading"
 * tip and finishes the activity at once, so the result reaches the user only as a Toast from the
 * async callbacks. upload sends fixed form fields, the current user id, the raw title, and two
 * files under the SD path.
 */
package com.lantatix.show;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.lantatix.util.FileUtil;
import com.lantatix.util.Values;
import com.lantatix.view.ToastView;
import com.lantatix.webservice.value.UrlValues;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

import xxoo.xxoo.show.R;

public class AddActivity extends Activity {

	private EditText contentEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A translucent pixel format lets the window be drawn with transparency.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.add_product_layout);
		contentEdit = (EditText) findViewById(R.id.add_edit);
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation shake = AnimationUtils.loadAnimation(
								AddActivity.this, R.anim.shake);
						// A title of only spaces counts as empty. The upload still sends the
						// untrimmed text.
						if (contentEdit.getText().toString().trim().length() <= 0) {
							contentEdit.startAnimation(shake);
						} else {
							AddActivity.this.upload();
							new ToastView(AddActivity.this)
									.setTip("后台正在上传中...请等待结果提示..")
									.show();
							// The activity closes right after the request starts; the response
							// handlers run later and show their Toasts with this activity as the
							// context.
							finish();
						}
					}
				});
	}

	public void upload() {

		RequestParams params = null;
		// If either file is missing, the exception is logged and nothing is posted.
		try {
			params = new RequestParams();
			// classType "2" and isVideo "1" are sent as fixed strings on every upload.
			params.put("classType", "2");
			params.put("userId", String.valueOf(Values.USER_ID));
			params.put("isVideo", "1");
			params.put("userTitle", contentEdit.getText().toString());
			params.put("file",
					new File(FileUtil.getSDPath() + "/temp_video.mp4"));
			params.put(
					"img",
					new File(FileUtil.getSDPath()
							+ "/dodo/video_albumthumbnail.jpg"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		AsyncHttpClient httpClient = new AsyncHttpClient();
		// The timeout is 50000 ms, which gives large video bodies time to send.
		httpClient.setTimeout(50000);
		httpClient.post(UrlValues.ADD_PRODUCT_AND_VIDEO, params,
				new AsyncHttpResponseHandler() {
					// This override only passes progress to super; no progress is shown.
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Toast.makeText(AddActivity.this, "上传视频成功,内容显示在买家秀",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(AddActivity.this, "上传视频失败,请重试",
								Toast.LENGTH_LONG).show();
					}
				});
	}
}
