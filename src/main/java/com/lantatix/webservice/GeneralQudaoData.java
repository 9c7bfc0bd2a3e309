/*
 * Reports the app's channel name and device details to two server endpoints and resends when the
 * reply calls for it. One path uses a blocking JsonRequest on a new thread and the other uses the
 * async HttpUtil client. Both paths share the one retries counter, which is never reset, so an
 * instance makes at most three resends in total across both methods.
 */
package com.lantatix.webservice;

import android.text.TextUtils;

import com.lantatix.mode.UserQudao;
import com.lantatix.util.HttpUtil;
import com.lantatix.util.Values;
import com.lantatix.webservice.value.UrlValues;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户渠道来源相关数据
 */
public class GeneralQudaoData {

	private static final int MAX_RETRIES = 3; // 空回复或 CODE 1 时最多重发的次数
	private int retries = 0;

	// 渠道来源数据
	public void generalQudao(final UserQudao userQudao) {
		new Thread() {

			@Override
			public void run() {
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("name");
				paramsName.add("deviceid");
				paramsName.add("model");
				paramsName.add("from");

				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add(Values.QUDAO_NAME);
				paramsValue
						.add(TextUtils.isEmpty(userQudao.deviceid) ? "null"
								: userQudao.deviceid);
				paramsValue.add(TextUtils.isEmpty(userQudao.model) ? "null"
						: userQudao.model);
				// from is sent as it is, while an empty deviceid or model is replaced by the text
				// "null".
				paramsValue.add(userQudao.from);

				JsonRequest jr = new JsonRequest();
				String json = jr.generalRequest(UrlValues.ADD_QUDAO, paramsName,
						paramsValue);
				qudaoJson(json, userQudao);

			}
		}.start();
	}

	// 联网数据
	public void generalNetworking(final UserQudao userQudao) {
		RequestParams params = new RequestParams();
		params.put("name", Values.QUDAO_NAME);
		params.put("deviceid",
				TextUtils.isEmpty(userQudao.deviceid) ? "null"
						: userQudao.deviceid);
		params.put("model",
				TextUtils.isEmpty(userQudao.model) ? "null" : userQudao.model);

		HttpUtil.get(UrlValues.ADD_NETWORKING_INFO, params,
				new AsyncHttpResponseHandler() {

					// A failed request is not resent; only a successful response reaches
					// networkingJson and its retry rule.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							networkingJson(new String(responseBody, "UTF-8"), userQudao);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
				});
	}

	// 解析渠道来源数据json
	private void qudaoJson(String json, UserQudao userQudao) {
		// An empty response or CODE 1 resends, at most MAX_RETRIES times. Any other code ends the
		// exchange.
		if (TextUtils.isEmpty(json) && retries++ < MAX_RETRIES) {
			generalQudao(userQudao);
		} else {
			// With the counter at 3, a fourth empty reply lands here: new JSONObject on an empty
			// string throws, the exception is printed, and nothing is resent.
			try {
				JSONObject jsonObj = new JSONObject(json);
				int code = jsonObj.getInt("CODE");
				if (code == 1 && retries++ < MAX_RETRIES) {
					generalQudao(userQudao);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 解析联网数据json
	private void networkingJson(String json, UserQudao userQudao) {
		// Same retry rule as qudaoJson, but the resend goes back through the async GET and draws
		// on the same shared counter.
		if (TextUtils.isEmpty(json) && retries++ < MAX_RETRIES) {
			generalNetworking(userQudao);
		} else {
			try {
				JSONObject jsonObj = new JSONObject(json);
				int code = jsonObj.getInt("CODE");
				if (code == 1 && retries++ < MAX_RETRIES) {
					generalNetworking(userQudao);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
