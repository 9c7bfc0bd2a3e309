/*
 * Shows a toast whose whole content is one white, centred TextView on a background drawable.
 * setTip pads the text with two tabs on each side and returns the toast, so a show() call can
 * follow it.
 */
package com.lantatix.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.util.Util;

import xxoo.xxoo.show.R;

public class ToastView extends Toast{
	private TextView mView = null;
	
	public ToastView(Context context) {
		super(context);
		init(context);
	}
	
	public ToastView setTip(String s){
		mView.setText("\t\t" + s + "\t\t");
		return this;
	}
	
	protected void init(Context context) {
		mView = new TextView(context);
		// Width is three quarters of Util.screenWidth, and the integer division runs first: 1080
		// gives 1080 / 4 * 3 = 810, and 1082 also gives 810.
		mView.setLayoutParams(new WindowManager.LayoutParams(Util.screenWidth / 4 * 3, WindowManager.LayoutParams.FILL_PARENT));
		mView.setTextColor(Color.WHITE);
		mView.setGravity(Gravity.CENTER);
		mView.setBackgroundResource(R.drawable.toast_bg);
		setView(mView);
	}
}
