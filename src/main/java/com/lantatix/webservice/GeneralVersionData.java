/*
 * Fetches data/version.json with an asynchronous GET and reports through the caller's Handler.
 * arg1 is 0 when the version exceeds 10, with the version in arg2 and any notice in obj; it is 1
 * for lower versions, and -1 on request failure, a missing version or unparsable JSON.
 */
package com.lantatix.webservice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lantatix.util.HttpUtil;
import com.lantatix.webservice.value.UrlValues;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralVersionData {

	private static final int MAX_RETRIES = 3; // 空回复时最多重发的次数
	/**
	 * Counts resends after empty replies; it is never reset, so one instance allows three resends
	 * over its whole life.
	 */
	private int retries = 0;
	
	/**获取版本号
	 * @param handler
	 */
	public void generalUpdate(final Handler handler){
		HttpUtil.get(UrlValues.HOST + "data/version.json", null, new AsyncHttpResponseHandler() {
			@Override	
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
					updateJson(result,handler);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				Message msg = new Message();
				msg.arg1 = -1;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**解析版本信息json,结果通过handler发送
	 * @param result
	 */
	private void updateJson(String result, Handler handler) {
		JSONObject jsonObj;	
		// The post-increment compares before counting, so counts 0, 1 and 2 resend; after that, an
		// empty reply reaches the parser, which throws and sends arg1 -1.
		if (TextUtils.isEmpty(result) && retries++ < MAX_RETRIES) {
			generalUpdate(handler);
		} else {
			try {
				jsonObj = new JSONObject(result);
				if(jsonObj.has("version")){
					// For example, version 12 gives arg1 0 and arg2 12, while version 10 gives
					// arg1 1.
					if (jsonObj.getInt("version") > 10) {
						Message msg = new Message();
						msg.arg1 = 0;
						msg.arg2 = jsonObj.getInt("version");
						if(jsonObj.has("notice")){
							msg.obj = jsonObj.getString("notice");
						}
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = -1;
				handler.sendMessage(msg);
			}
		}
	}
}
