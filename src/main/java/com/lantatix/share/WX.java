/*
 * Shares a fixed web page link to WeChat from a dialog pinned to the bottom of the screen.
 * getInstance builds the single WX and, on its first call only, registers APP_ID through the
 * static api that both send methods use. Each show call builds a fresh ShareDialog that holds a
 * thumbnail and a title; its two buttons send the page either to a chat session or to the
 * timeline. The overload that takes an image URI first loads the thumbnail with Universal Image
 * Loader, and dismiss closes the latest dialog.
 */
package com.lantatix.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lantatix.util.Util;
import com.lantatix.webservice.value.UrlValues;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import xxoo.xxoo.show.R;

public class WX {

	/**
	 * Both send methods share this link, so the shared page is the same whatever the title or
	 * image.
	 */
	public final static String URL = UrlValues.HOST + "dodo/test.html";

	/**
	 * This is an inner, non-static class, so each instance is created through the WX singleton in
	 * show.
	 */
	private class ShareDialog extends Dialog {

		private String title = null;
		private Bitmap bitmap = null;

		public ShareDialog(Context context) {
			super(context);
		}

		public ShareDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The window attributes are set before setContentView: the dialog sits at the bottom
			// and spans Util.screenWidth. The root layout is widened to the same width below so
			// the content fills it.
			Window w = getWindow();
			WindowManager.LayoutParams params = w.getAttributes();
			params.gravity = Gravity.BOTTOM;
			params.width = Util.screenWidth;
			w.setAttributes(params);
			w.setWindowAnimations(R.style.ShareAnim);
			setContentView(R.layout.share_layout);
			View v = findViewById(R.id.share_layout);
			ViewGroup.LayoutParams param = v.getLayoutParams();
			param.width = Util.screenWidth;
			v.setLayoutParams(param);
			findViewById(R.id.wx_py).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendSession();
						}
					});
			findViewById(R.id.wx_pyq).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendTimeline();
						}
					});
		}

		/**
		 * The fields are read only when a button is clicked, so this can run any time before then.
		 * bitmap may be null when the image load failed.
		 */
		public void setShareData(Bitmap bitmap, String title) {
			this.bitmap = bitmap;
			this.title = title;
		}

		// 发送一个微信请求,分享好友
		private void sendSession() {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = URL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// A session share uses a fixed title and puts the caller's title in the description. A
			// timeline share uses the caller's title as the title and sets no description.
			msg.title = "分享给你一个购物应用";
			msg.description = title;
			msg.setThumbImage(bitmap);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction label is the current time in milliseconds, so two requests made in
			// the same millisecond get the same label.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			api.sendReq(req);
		}

		// 发送一个微信请求,分享朋友圈
		private void sendTimeline() {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = URL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = this.title;
			msg.setThumbImage(bitmap);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// sendSession leaves scene unset, and only this timeline request sets it explicitly.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}
	}

	private static WX wx = null;

	/**
	 * The first context passed registers the API; contexts passed on later calls are not used for
	 * registration.
	 */
	public static WX getInstance(Context context) {
		if (wx == null) {
			wx = new WX();
			regToWx(context);
		}
		return wx;
	}

	// IWXAPI 是第三方app和微信通信的openapi接口
	private static IWXAPI api = null;

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private static void regToWx(Context context) {
		// 通过WXAPIFactory工厂,获取IWXAPI实例
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		// 将应用的appId注册到微信
		api.registerApp(APP_ID);

	}

	private ShareDialog shareDialog = null;

	private WX() {
	}

	/**
	 * Each call replaces shareDialog, so dismiss can reach only the most recently shown dialog.
	 */
	public void show(Context context, Bitmap bitmap, String title) {
		shareDialog = new ShareDialog(context, R.style.NoneDialog);
		shareDialog.setShareData(bitmap, title);
		shareDialog.show();
	}

	/** Loads the image off the UI thread, then shows the dialog with it, or without it when the load fails. */
	public void show(final Context context, String imageUri, ImageSize size, final String title) {
		ImageLoader.getInstance().loadImage(imageUri, size, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
				show(context, loadedImage, title);
			}

			@Override
			public void onLoadingFailed(String uri, View view, FailReason failReason) {
				show(context, null, title);
			}
		});
	}

	/**
	 * If the dialog is no longer showing, the reference is kept and nothing is closed.
	 */
	public void dismiss() {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
			shareDialog = null;
		}
	}
}
