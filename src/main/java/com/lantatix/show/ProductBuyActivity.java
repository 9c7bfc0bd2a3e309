package com.lantatix.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import xxoo.xxoo.show.R;

/**
 * 购买页: 在网页中打开商品页面. extras: "product_id"(String), "product_url"(String, 可无)
 */
public class ProductBuyActivity extends Activity {
	private WebView webView = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_buy_layout);
		String url = getIntent().getStringExtra("product_url");
		webView = (WebView) findViewById(R.id.buywebview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				view.loadUrl(u);
				return true;
			}
		});
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
