/*
 * Opens a full-screen video recording view that writes to temp_video.mp4 in external storage and
 * keeps the screen on. The activity passes its resume and pause calls to the view.
 */
package com.lantatix.show;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lantatix.recorde.RecordeView;

/**
 * 视频录制界面
 *
 */
public class RecordeActivity extends Activity{
	private RecordeView mRecordeView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//禁止休眠
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		// The output path is fixed, so each recording overwrites the last.
		mRecordeView = new RecordeView(this,Environment.getExternalStorageDirectory().getAbsolutePath()+"/temp_video.mp4");
		setContentView(mRecordeView);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of back, not a held repeat, asks the view to exit and returns false; every
		// other key goes to the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			mRecordeView.exit();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onResume() {
		super.onResume();
		mRecordeView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mRecordeView.onPause();
	}
}
