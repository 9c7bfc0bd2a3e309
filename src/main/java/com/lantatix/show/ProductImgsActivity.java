/*
 * Shows a list of product image URLs from the "product_imgs" extra as full-width images in a white
 * vertical scroll list. A long press loads that image again and saves it as a JPEG under
 * DCIM/Camera on external storage. Closing the screen plays a slide-out transition.
 */
package com.lantatix.show;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lantatix.util.BitmapUtil;
import com.lantatix.util.FileUtil;
import com.lantatix.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import xxoo.xxoo.show.R;

public class ProductImgsActivity extends Activity{
	private DisplayImageOptions options = null;
	private ImageLoader mLoader = ImageLoader.getInstance();
	
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.new_dync_out_to_right,R.anim.new_dync_in_from_left);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_imgs_layout);
		// EXACTLY_STRETCHED lets the loader scale images up as well as down to fit the full-width
		// views.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();
		List<String> list = this.getIntent().getStringArrayListExtra("product_imgs");
		initData(list);
		
		this.findViewById(R.id.back_btn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * The scroll view is built in code and added to the layout's container. Each URL then gets its
	 * own ImageView, in list order.
	 */
	private void initData(List<String> list){
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		scrollView.setBackgroundColor(Color.WHITE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		scrollView.addView(layout);
		((LinearLayout)findViewById(R.id.layout)).addView(scrollView);
		for(int i = 0; i < list.size(); i++){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			layout.addView(imageView);
			String imgPath = list.get(i);
			// URLs containing "mogujie" after the first character get a fixed size suffix;
			// otherwise "taobao" URLs get the shared size suffix, and any other URL is used as
			// given.
			if(imgPath.indexOf("mogujie")>0){
				imgPath += "_468x468.jpg";
			}else if(imgPath.indexOf("taobao")>0){
				imgPath += BitmapUtil.PRODUCT_IMG_SIZE;
			}
			mLoader.displayImage(imgPath, imageView, options);
			// The tag keeps the final URL, with its suffix, so the long press loads and names the
			// same image that is displayed.
			imageView.setTag(imgPath);
			imageView.setOnLongClickListener(new OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					final String tag = String.valueOf(v.getTag());
					mLoader.loadImage(tag, new ImageLoadingListener(){
						@Override
						public void onLoadingStarted(String imageUri, View view) {}
						@Override
						public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							// The file name is the MD5 of the URL, so saving the same image twice
							// writes to the same file at JPEG quality 100.
							BitmapUtil.saveImage(loadedImage, FileUtil.getSDPath()+"/DCIM/Camera/"+Util.getMD5(tag)+".jpg", 100);
							Toast.makeText(ProductImgsActivity.this, "照片已保存在本地(/DCIM/Camera/)", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {}});
					// Returning false leaves the long press unconsumed.
					return false;
				}});
		}
	}
}
