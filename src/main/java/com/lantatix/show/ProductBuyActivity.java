/*
 * Shows a product page in a WebView with JavaScript on, loading the URL passed in the intent and
 * destroying the WebView when the activity is destroyed.
 */
package com.lantatix.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import xxoo.xxoo.show.R;

/**
 * 购买页: 在网页中打开商品页面. extras: "product_url"(String, 可无)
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
		// JavaScript is enabled before loading, so scripts on the page run from the first load.
		webView.getSettings().setJavaScriptEnabled(true);
		// A missing or empty URL leaves the WebView blank instead of loading anything.
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
