package com.lantatix.webservice;

import android.text.TextUtils;

import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.webservice.value.UrlValues;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a "like" and mirrors the result as an empty marker file on disk. Each call hands its own
 * product and marker path to its thread, so a second call on the same instance leaves a request
 * still running as it is.
 */
public class GeneralProductLikeData {

	private static final int MAX_RETRIES = 3; // 空回复或 CODE -1 时最多重发的次数
	private int retries = 0;

	// 喜欢商品数据
	public void generalProductLike(final String productId, final String shareUserId) {
		// The marker name is a dot followed by the MD5 of productId, which makes it a hidden file
		// inside USER_LIKE_DIRS.
		final String likePath = Values.USER_LIKE_DIRS
				+ "/."
				+ Util.getMD5(productId);
		new Thread() {
			@Override
			public void run() {
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("productId");
				paramsName.add("userId");
				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add(productId);
				paramsValue.add(shareUserId);
				JsonRequest jr = new JsonRequest();
				String json = jr.generalRequest(UrlValues.ADD_PRODUCT_LIKE,
						paramsName, paramsValue);
				dataJson(json, productId, shareUserId, likePath);
			}

		}.start();
	}

	// 解析商品喜欢数据json
	private void dataJson(String json, String productId, String shareUserId, String likePath) {
		// An empty response resends the same request on a new thread, at most MAX_RETRIES times.
		if (TextUtils.isEmpty(json) && retries++ < MAX_RETRIES) {
			generalProductLike(productId, shareUserId);
		} else {
			try {
				JSONObject jsonObj = new JSONObject(json);
				int code = jsonObj.getInt("CODE");
				// CODE 1 removes the marker, and CODE 0 creates it. Both steps check first, so
				// repeating a result leaves the file as it is.
				if (code == 1) {
					File file = new File(likePath);
					if (file.exists()) {
						System.out.println("delete like file");
						file.delete();
					}
				}
				if (code == 0) {
					File file = new File(likePath);
					if (!file.exists()) {
						try {
							System.out.println("create like file");
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// CODE -1 retries the request, like an empty response. Any other code is ignored.
				if (code == -1 && retries++ < MAX_RETRIES) {
					generalProductLike(productId, shareUserId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
