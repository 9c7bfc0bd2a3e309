/*
 * Requests the same-style matches for one product on a background thread and posts the parsed
 * UserMatch list to the caller's Handler. Unlike the other request classes it sets neither arg1
 * nor arg2, so both arrive as 0 and the receiver must tell from context what the message carries.
 */
package com.lantatix.webservice;

import android.os.Handler;
import android.os.Message;

import com.lantatix.mode.UserMatch;
import com.lantatix.webservice.value.UrlValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：配置匹配信息Json方法类<br>
 */
public class GeneralMatchData {
	/**
	 * 方法作用：请求同款匹配数据<br>
	 * 参数：productId:产品Id<br>
	 */
	public void generalMatchsData( final Handler h,final int productId) {
		new Thread() {
			public void run() {
				JsonRequest jsonRequest = new JsonRequest();
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("productId");
				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add(String.valueOf(productId));

				Message message = new Message();
				// obj gets a list on every path through matchsDataJson, and it is empty when CODE
				// is not 0 or the reply does not parse.
				message.obj = matchsDataJson(jsonRequest.generalRequest(
						UrlValues.GET_MATCHS, paramsName, paramsValue));
				h.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 方法作用：解析同款匹配数据Json格式<br>
	 * 参数：str:Json格式数据<br>
	 */
	private List<UserMatch> matchsDataJson(String str) {
		// Entries parsed before a JSONException are kept. The price is read as a double, id as an
		// int, and every other field as a string.
		List<UserMatch> list = new ArrayList<UserMatch>();
		try {
			JSONObject jsonObj = new JSONObject(str);
			if (jsonObj.getInt("CODE") == 0) {
				JSONArray jsonList = jsonObj.getJSONArray("USER_MATCH");
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject subJson = jsonList.getJSONObject(i);
					UserMatch dpi = new UserMatch();
					dpi.id = subJson.getInt("id");
					dpi.matchUrl = subJson.getString("match_url");
					dpi.matchFrom = subJson.getString("match_from");
					dpi.matchPrice = subJson.getDouble("match_price");
					dpi.matchPic = subJson.getString("match_pic");
					dpi.matchTitle = subJson.getString("match_title");
					dpi.matchType = subJson.getString("match_type");
					list.add(dpi);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
