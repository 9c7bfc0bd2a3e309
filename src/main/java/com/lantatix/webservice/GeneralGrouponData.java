/*
 * Loads pages of group-buy offers through an asynchronous HttpUtil GET, and reports clicks on an
 * offer with a background request whose reply is not used. Offer replies are parsed into
 * UserGroupon lists and passed to the Handler as a Message with arg1 set to 3 and the caller's
 * isMore in arg2. A failed request passes an empty list, so the receiver handles a failure the
 * same way as an empty page.
 */
package com.lantatix.webservice;

import android.os.Handler;
import android.os.Message;

import com.lantatix.mode.UserGroupon;
import com.lantatix.util.HttpUtil;
import com.lantatix.webservice.value.UrlValues;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：配置团购数据Json方法类<br>
 */
public class GeneralGrouponData {
	/**
	 * 方法作用：请求团购数据<br>
	 * 参数：int page<br>
	 */
	public void generalGrouponsData(final Handler h, final int page, final int isMore) {
		RequestParams params = new RequestParams();
		// The page number is sent as the page request parameter, converted to a string.
		params.put("page", String.valueOf(page));
		HttpUtil.get(UrlValues.GET_GROUPONS, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Message message = new Message();
						message.arg1 = 3;
						message.arg2 = isMore;
						try {
							message.obj = grouponsDataJson(new String(
									responseBody, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// handleMessage is called directly rather than through sendMessage, so the
						// handler's code runs synchronously in whatever thread delivers this
						// callback. If UTF-8 decoding throws, obj stays null instead of holding a
						// list.
						h.handleMessage(message);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message message = new Message();
						message.arg1 = 3;
						message.arg2 = isMore;
						message.obj = new ArrayList<UserGroupon>();
						h.handleMessage(message);
					}
				});
	}
	
	/**
	 * 方法作用：更新团购点击量<br>
	 * 参数：id:团购信息Id<br>
	 */
	public void generalAddClickNumData(final int id) {
		new Thread() {
			public void run() {
				JsonRequest jsonRequest = new JsonRequest();
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("id");

				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add(String.valueOf(id));

				// The reply is discarded, so neither the success nor the failure of the click
				// count reaches the caller.
				jsonRequest.generalRequest(UrlValues.ADD_GROUPON_CLICK_NUM, paramsName,
						paramsValue);
			}
		}.start();
	}

	/**
	 * 方法作用：解析JSon数据<br>
	 * 参数：str:Json格式字段<br>
	 */
	@SuppressWarnings("static-access")
	private List<UserGroupon> grouponsDataJson(String str) {
		// Only CODE 0 fills the list. clickNum is read as a long and both prices as doubles, and a
		// missing field ends parsing with the offers read so far.
		List<UserGroupon> list = new ArrayList<UserGroupon>();
		try {
			JSONObject jsonObj = new JSONObject(str);
			if (jsonObj.getInt("CODE") == 0) {
				JSONArray jsonList = jsonObj.getJSONArray("USER_GROUPON");
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject subJson = jsonList.getJSONObject(i);
					UserGroupon userGroupon = new UserGroupon();
					userGroupon.id = subJson.getInt("id");
					userGroupon.from = subJson.getString("data_from");
					userGroupon.time = subJson.getString("time");
					userGroupon.clickNum = subJson.getLong("click_num");
					userGroupon.title = subJson.getString("title");
					userGroupon.nprice = subJson.getDouble("nprice");
					userGroupon.oprice = subJson.getDouble("oprice");
					userGroupon.url = subJson.getString("url");
					userGroupon.pic = subJson.getString("pic");
					list.add(userGroupon);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
