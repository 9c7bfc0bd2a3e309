/*
 * Fetches a page of product comments and posts new comments on background threads, parsing each
 * JSON reply and handing the result to the caller's Handler as a Message. Both calls go through
 * JsonRequest.generalRequest with parallel name and value lists whose order must match. The
 * receiver tells replies apart by arg1. A value of 1 carries a comment list in obj with the
 * caller's isMore in arg2, and 2 carries the server CODE for an added comment in arg2.
 */
package com.lantatix.webservice;

import android.os.Handler;
import android.os.Message;

import com.lantatix.mode.UserComment;
import com.lantatix.webservice.value.UrlValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：配置评论Json工具类<br>
 */
public class GeneralCommentData {
	/**
	 * 方法作用：请求评论数据<br>
	 * 参数：h:单线程Handler,<br>
	 * page:请求页码，<br>
	 * productId:产品Id,<br> isMore:请求类型
	 */
	public void generalCommentData(final Handler h, final int page,
			final int productId, final int isMore) {
		// Each call starts a new thread. sendMessage queues the result on the Handler's own
		// thread, so the handler's code runs there and not on this thread.
		new Thread() {
			public void run() {
				JsonRequest jsonRequest = new JsonRequest();
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("productId");
				paramsName.add("page");
				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add("" + productId);
				paramsValue.add(String.valueOf(page));

				Message message = new Message();
				message.arg1 = 1;
				message.arg2 = isMore;
				message.obj = commentsDataJson(jsonRequest.generalRequest(
						UrlValues.GET_COMMENTS, paramsName, paramsValue));
				h.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 方法作用：post上传评论数据<br>
	 * 参数：h:单线程Handler,<br>
	 * duc:评论数据实体,<br>
	 */
	public void generalAddCommentData(final Handler h, final UserComment duc) {
		new Thread() {
			public void run() {
				JsonRequest jsonRequest = new JsonRequest();
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("userComment");
				paramsName.add("userId");
				paramsName.add("productId");

				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add(duc.commentContent);
				paramsValue.add(String.valueOf(duc.userId));
				paramsValue.add(String.valueOf(duc.productId));

				Message message = new Message();
				message.arg1 = 2;
				message.arg2 = addCommentJson(jsonRequest.generalRequest(
						UrlValues.ADD_COMMENT, paramsName, paramsValue));
				h.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 方法作用：解析评论json数据<br>
	 * 参数：str：json格式数据<br>
	 */
	private List<UserComment> commentsDataJson(String str) {
		// A CODE other than 0 yields an empty list. A JSONException part way through keeps the
		// comments parsed before it, so a bad third entry returns two.
		List<UserComment> list = new ArrayList<UserComment>();
		try {
			JSONObject jsonObj = new JSONObject(str);
			if (jsonObj.getInt("CODE") == 0) {
				JSONArray jsonList = jsonObj.getJSONArray("COMMENT");
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject subJson = jsonList.getJSONObject(i);
					UserComment duc = new UserComment();
					duc.commentContent = subJson.getString("comment_content");
					duc.time = subJson.getString("time");
					duc.nickName = subJson.getString("user_nickname");
					duc.userId = subJson.getInt("user_id");
					list.add(duc);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析添加评论返回的CODE，解析失败时返回1
	 */
	private int addCommentJson(String str) {
		// Starts at 1 so that an unparsable reply reads the same as a non-zero CODE, and the
		// caller sees 0 only when the server returned CODE 0.
		int CODE = 1;
		try {
			JSONObject jsonObj = new JSONObject(str);
			CODE = jsonObj.getInt("CODE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return CODE;
	}

}
