/*
 * Runs user-account requests to the server, each on a new background thread, and reports each
 * result to the caller's Handler as a Message. Each request posts its parameter names and values
 * as two parallel lists through JsonRequest.generalRequest, then parses the CODE field of the JSON
 * reply. Every public method returns at once, so results arrive later. arg1 marks fetch replies as
 * 5 and nickname replies as 6, while add and login replies put the server CODE in arg1.
 */
package com.lantatix.webservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lantatix.mode.UserInfo;
import com.lantatix.webservice.value.UrlValues;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* @ClassName: GeneralUserData 
* @Description: 与用户相关网络事务
*/
public class GeneralUserData {

	/** 添加用户
	 * @param handler
	 * @param dodoUserInfo
	 */
	public void generalAddUser(final Handler handler,
			final UserInfo dodoUserInfo) {
		new Thread() {
			public void run() {
				JsonRequest jsonRequest = new JsonRequest();
				// Names and values are matched by position, so the two lists must be filled in the
				// same order.
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("userName");
				paramsName.add("userPwd");
				paramsName.add("userNickname");
				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add(dodoUserInfo.getUserName());
				paramsValue.add(dodoUserInfo.getUserPwd());
				paramsValue.add(dodoUserInfo.getUserNickname());
				Message message = new Message();
				// addUserJson puts the server CODE into arg1, or -1 when the reply cannot be
				// parsed; obj stays unset.
				addUserJson(jsonRequest.generalRequest(UrlValues.ADD_USER,
						paramsName, paramsValue), message);
				handler.sendMessage(message);
			}
		}.start();
	}

	/**根据用户ID获取用户信息
	 * @param handler
	 * @param dodoUserInfo
	 */
	public void generalGetUser(final Handler handler,
			final UserInfo dodoUserInfo) {
		new Thread() {
			public void run() {
				JsonRequest jsonRequest = new JsonRequest();
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("id");
				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add(dodoUserInfo.getId() + "");
				Message message = new Message();
				// arg1 5 tags this as a fetch-by-id reply, and obj carries the parsed UserInfo.
				message.arg1 = 5;
				message.obj = getUserJson(jsonRequest.generalRequest(
						UrlValues.GET_USER, paramsName, paramsValue));
				// When parsing fails or CODE is not 0, no message is sent at all, so the handler
				// never hears about that request.
				if (message.obj != null)
					handler.sendMessage(message);
			}
		}.start();
	}
	
	/**用户更改昵称
	 * @param handler
	 * @param dodoUserInfo
	 */
	public void generalUpdateNickName(final Handler handler,
			final UserInfo dodoUserInfo) {
		new Thread() {
			public void run() {
				JsonRequest jsonRequest = new JsonRequest();
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("id");
				paramsName.add("userNickname");
				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add(dodoUserInfo.getId() + "");
				paramsValue.add(dodoUserInfo.getUserNickname());
				Looper.prepare();
				Message message = new Message();
				// arg1 6 tags a nickname reply, and arg2 carries the server CODE.
				message.arg1 = 6;
				message.arg2 = updateNickNameJson(jsonRequest.generalRequest(
						UrlValues.UPDATE_NICKNAME, paramsName, paramsValue));
				handler.sendMessage(message);
			}
		}.start();
	}

	/** 用户登录检查
	 * @param handler
	 * @param dodoUserInfo
	 */
	public void generalLoginUser(final Handler handler,final UserInfo dodoUserInfo) {
		new Thread() {
			public void run() {
				JsonRequest jsonRequest = new JsonRequest();
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("userName");
				paramsName.add("userPwd");
				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add(dodoUserInfo.getUserName());
				paramsValue.add(dodoUserInfo.getUserPwd());
				Message message = new Message();
				// obj holds a UserInfo on CODE 0, an error string on CODE 1 or 2, and Boolean
				// false otherwise, while arg1 is set to 0, 1, 2 or -1 to match.
				message.obj = addLoginUserJson(jsonRequest.generalRequest(
						UrlValues.CHECK_USER, paramsName, paramsValue), message);
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**解析用户登录信息json
	 * @param result
	 * @param message arg1 设为返回的 CODE,解析失败时为-1
	 * @return 登录成功返回用户信息;失败返回错误提示;解析失败返回false
	 */
	private Object addLoginUserJson(String result, Message message) {
		UserInfo userInfo = null;
		try {
			JSONObject jsonObj = new JSONObject(result);
			// For example, the reply {"CODE":0,"USER":[{"id":7,...}]} yields a UserInfo with id 7
			// and arg1 0; only the first USER entry is read.
			if (jsonObj.getInt("CODE") == 0) {
				message.arg1 = 0;
				jsonObj = jsonObj.getJSONArray("USER")
						.getJSONObject(0);
				userInfo = new UserInfo();
				userInfo.setId(jsonObj.getInt("id"));
				userInfo.setUserNickname(jsonObj
						.getString("user_nickname"));
				userInfo.setUserStatus(jsonObj.getInt("user_status"));
				return userInfo;
			}
			if (jsonObj.getInt("CODE") == 1) {
				message.arg1 = 1;
				return "帐号或者密码错误";
			}
			if (jsonObj.getInt("CODE") == 2) {
				message.arg1 = 2;
				return "登录信息不完整";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is reached for any other CODE, such as 3, or after a parse error, including a CODE
		// 0 reply without USER, whose arg1 of 0 is overwritten here.
		message.arg1 = -1;
		return false;
	}

	/**解析用户信息json
	 * @param result
	 * @return 用户信息,失败时为null
	 */
	private UserInfo getUserJson(String result) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(result);
			// Any CODE other than 0 falls through to null, which makes generalGetUser send
			// nothing.
			if (jsonObj.getInt("CODE") == 0) {
				jsonObj = jsonObj.getJSONArray("USER")
						.getJSONObject(0);
				UserInfo userInfo = new UserInfo();
				userInfo.setId(jsonObj.getInt("id"));
				userInfo.setUserNickname(jsonObj
						.getString("user_nickname"));
				userInfo.setUserStatus(jsonObj.getInt("user_status"));
				return userInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**解析添加用户返回json
	 * @param result
	 * @param message arg1 设为返回的 CODE,解析失败时为-1
	 */
	private void addUserJson(String result, Message message) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(result);
			message.arg1 = jsonObj.getInt("CODE");
		} catch (JSONException e) {
			message.arg1 = -1;
			e.printStackTrace();
		}
	}

	/**修改昵称后返回值转换
	 * @param result
	 * @return 返回的 CODE,解析失败时为0
	 */
	private int updateNickNameJson(String result) {
		JSONObject jsonObj;
		int code = 0;
		try {
			jsonObj = new JSONObject(result);
			code = jsonObj.getInt("CODE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
}
