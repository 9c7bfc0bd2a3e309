/*
 * Account settings screen: it shows the stored nickname and the remote avatar, saves nickname
 * changes, replaces the avatar, logs out, clears cached files and opens feedback. Results from
 * network calls come back to the single handler h, keyed by arg1: 2 for the avatar upload, 5 for
 * fetched user data and 6 for a nickname update. Changing the avatar runs in a fixed order: the
 * image chooser (request 200), the system crop (request 201), saving the crop to temp.jpg,
 * upload(), and finally message 2. Login state lives in the static Values fields, which both this
 * screen and the logout button read and reset.
 */
package com.lantatix.show;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lantatix.mode.UserInfo;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.FileUtil;
import com.lantatix.util.HttpUtil;
import com.lantatix.util.Values;
import com.lantatix.view.ToastView;
import com.lantatix.webservice.GeneralUserData;
import com.lantatix.webservice.value.UrlValues;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

import xxoo.xxoo.show.R;

public class SettingActivity extends Activity {
	private EditText name;
	private ImageView pic;
	/**
	 * Nickname read from the user info file in onCreate; the ok button sends an update only when
	 * the field text differs from it.
	 */
	private String temp = "";
	private DisplayImageOptions opt = null;

	public static final int SELECT_PHOTO_REQUEST_CODE = 200;
	public static final int CUT_PHOTO_REQUEST_CODE = 201;

	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Upload result, posted by upload(): arg2 0 means success and 1 means failure.
			if (msg.arg1 == 2) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (msg.arg2 == 0) {
							// Deletes the file in USER_IMG_DIRS whose name is the MD5 name of the
							// avatar URL, so a cached copy under that name is not shown again.
							String filename = new Md5FileNameGenerator()
									.generate(UrlValues.USER_IMG_URL + "user_"
											+ Values.USER_ID + ".jpg");
							File f = new File(Values.USER_IMG_DIRS + "/",
									filename);
							f.delete();
							// Shows the cropped image saved locally instead of downloading it
							// again; the tag keeps the unrounded bitmap.
							Bitmap bit = BitmapFactory.decodeFile(FileUtil
									.getSDPath() + "/dodo/temp.jpg");
							pic.setImageBitmap(BitmapUtil.toRoundBitmap(bit));
							pic.setTag(bit);
							new ToastView(SettingActivity.this).setTip("头像修改成功")
									.show();
						} else {
							new ToastView(SettingActivity.this).setTip("头像修改失败")
									.show();
						}
					}
				});
			}
			if (msg.arg1 == 5) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Code 5 must carry a UserInfo in obj; the cursor is moved to the end of
						// the nickname.
						UserInfo dui = (UserInfo) msg.obj;
						name.setText(dui.getUserNickname());
						name.setSelection(name.length());
					}
				});
			}
			if (msg.arg1 == 6) {
				// This branch updates views directly rather than through runOnUiThread. On success
				// the new nickname is written to the "User" section of the info file.
				if (msg.arg2 == 0) {
					FileUtil.setParameterValue(Values.USER_INFO_FILE, "User",
							"nickname", name.getText().toString());
					new ToastView(SettingActivity.this).setTip("修改昵称成功")
							.show();
					name.setSelection(name.length());
				} else {
					new ToastView(SettingActivity.this).setTip("昵称已经存在")
							.show();
					name.setSelection(name.length());
				}
			}
		}
	};

	private ImageLoader mLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// Images are cached in memory and on disk, decoded as RGB_565 at 2 bytes per pixel and
		// subsampled by powers of two.
		opt = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		pic = (ImageView) findViewById(R.id.user_img);
		name = (EditText) findViewById(R.id.edit_username);
		File file = new File(Values.USER_INFO_FILE);
		if (file.exists()) {
			// 用户信息
			UserInfo dodoUserInfo = new UserInfo();
			dodoUserInfo.setUserNickname(FileUtil.getParameterValue(
					file.getAbsolutePath(), "User", "nickname"));
			// Integer.parseInt throws if the stored id is not a number, so an existing info file
			// must hold a numeric id.
			dodoUserInfo.setId(Integer.parseInt(FileUtil.getParameterValue(
					file.getAbsolutePath(), "User", "id")));
			name.setText(dodoUserInfo.getUserNickname());
			temp = dodoUserInfo.getUserNickname();
		}
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.user_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A logged-out user is sent to the login choice screen instead of the
						// image picker; the avatar icon below does the same.
						if (!Values.IS_LOGIN) {
							Intent intent = new Intent(SettingActivity.this,
									LoginChoiceActivity.class);
							startActivity(intent);
						} else {
							Intent innerIntent = new Intent(
									Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
							innerIntent.setType("image/*"); // 查看类型
							// Wraps the GET_CONTENT request in a chooser; the result comes back to
							// onActivityResult under SELECT_PHOTO_REQUEST_CODE.
							Intent wrapperIntent = Intent.createChooser(
									innerIntent, null);
							startActivityForResult(wrapperIntent,
									SELECT_PHOTO_REQUEST_CODE); // 设置图像选择为结果
						}
					}
				});

		findViewById(R.id.user_img_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Values.IS_LOGIN) {
							Intent intent = new Intent(SettingActivity.this,
									LoginChoiceActivity.class);
							startActivity(intent);
						} else {
							Intent innerIntent = new Intent(
									Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
							innerIntent.setType("image/*"); // 查看类型
							Intent wrapperIntent = Intent.createChooser(
									innerIntent, null);
							startActivityForResult(wrapperIntent,
									SELECT_PHOTO_REQUEST_CODE); // 设置图像选择为结果
						}
					}
				});

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Values.IS_LOGIN) {
					Intent intent = new Intent(SettingActivity.this,
							LoginChoiceActivity.class);
					startActivity(intent);
				} else {
					// The comparison uses the raw text, but the trimmed text is sent, so a change
					// made only in surrounding spaces still triggers a request.
					if (!temp.equals(name.getText().toString())) {
						UserInfo dodoUserInfo = new UserInfo();
						dodoUserInfo.setId(Values.USER_ID);
						dodoUserInfo.setUserNickname(name.getText().toString()
								.trim());
						new GeneralUserData().generalUpdateNickName(h,
								dodoUserInfo);
					}
				}
			}
		});

		findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(Values.USER_INFO_FILE);
				// The info file is what marks a login here: only when it exists are the static
				// login values reset, with USER_ID set back to 1.
				if (file.exists()) {
					file.delete();
					new ToastView(SettingActivity.this).setTip("注销成功!").show();
					Values.IS_LOGIN = false;
					Values.USER_ID = 1;
					Values.USER_NICKNAME = "";
					name.setText("登录可设置昵称");
					name.setEnabled(false);
					pic.setImageBitmap(null);
				} else {
					new ToastView(SettingActivity.this).setTip("您还未登录!")
							.show();
				}
			}
		});
		
		findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The deletion runs on a background thread, so the toast below appears before it
				// has finished.
				new Thread() {
					public void run() {
						FileUtil.delAllFile(Values.USER_IMG_DIRS);
						FileUtil.delAllFile(Values.USER_VIDEO_DIRS);
					}
				}.start();
				new ToastView(SettingActivity.this).setTip("缓存清理成功!").show();
			}
		});

		findViewById(R.id.feedback_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingActivity.this,
								FeedbackActivity.class);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the avatar and, when HttpUtil.NETWORK_STATE is not -1, requests the
		// user data that comes back as message 5.
		if (Values.IS_LOGIN) {
			mLoader.displayImage(
					UrlValues.USER_IMG_URL + "user_" + Values.USER_ID
							+ ".jpg", pic, opt, new UserPicLoading());
			name.setEnabled(true);
			UserInfo dodoUserInfo = new UserInfo();
			dodoUserInfo.setId(Values.USER_ID);
			if (HttpUtil.NETWORK_STATE != -1)
				new GeneralUserData().generalGetUser(h, dodoUserInfo);
		}
	}

	/**
	 * Only a completed load is handled: the bitmap is shown rounded. Cancelled, failed and started
	 * loads leave the view as it is.
	 */
	class UserPicLoading implements ImageLoadingListener {
		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

		@Override
		public void onLoadingComplete(String imgUrl, View view, Bitmap bitmap) {
			pic.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Uri uri = null; // 图片路径
				if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
					// A null URI from the picker ends the flow without starting the crop.
					uri = data.getData(); // 照片－－图片
				}
				if (uri != null) {
					// Asks the crop activity for a square 1:1 crop scaled to 300x300 and returned
					// as a bitmap in the "data" extra.
					Intent intent = new Intent("com.android.camera.action.CROP"); // 需要系统支持CROP功能
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 300); // 输出图片大小
					intent.putExtra("outputY", 300);
					intent.putExtra("return-data", true);
					intent.putExtra("noFaceDetection", true);
					startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
				}
			}
		} else if (requestCode == CUT_PHOTO_REQUEST_CODE) {
			if (resultCode == RESULT_OK && data != null) {
				// The bitmap from the crop activity is written as a JPEG at quality 100, replacing
				// any earlier temp.jpg because append is false.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				try {
					FileOutputStream out = new FileOutputStream(FileUtil.getSDPath()
							+ "/dodo/temp.jpg", false);
					bitmap.compress(
							Bitmap.CompressFormat.JPEG,
							100,
							out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// The upload starts even if saving failed above; upload() returns without a
					// message when the file cannot be opened.
					upload();
					new ToastView(this).setTip("正在上传,请稍等").show();
				} catch (Exception e) {
					Log.e("Exception", e.getMessage(), e);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void upload() {
		// Sends the user id and temp.jpg as form fields with a 15000 ms timeout, and reports the
		// outcome to h as arg1 2, with arg2 0 for success and 1 for failure.
		RequestParams params = new RequestParams();
		params.put("fileId", String.valueOf(Values.USER_ID));
		try {
			params.put("file", new File(FileUtil.getSDPath()
					+ "/dodo/temp.jpg"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(15000);
		client.post(UrlValues.UPLOAD_PIC, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Message msg = new Message();
						msg.arg1 = 2;
						msg.arg2 = 0;
						h.sendMessage(msg);
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message msg = new Message();
						msg.arg1 = 2;
						msg.arg2 = 1;
						h.sendMessage(msg);
					}
				});
	}
}
