/*
 * Fetches product lists and a single product's detail from the server and hands each result to a
 * caller's Handler as a Message whose obj is a list. Each public method builds its query
 * parameters and issues a GET, either through the async HttpUtil client or through a blocking
 * JsonRequest on a new thread. It then passes the response text to the private parser that matches
 * that endpoint's JSON shape. Every parser reads an object with a CODE field and a PRODUCT array,
 * builds entries only when CODE is 0, and otherwise returns an empty list, as does every failure
 * callback. The class keeps no fields, so calls share no state.
 */
package com.lantatix.webservice;

import android.os.Handler;
import android.os.Message;

import com.lantatix.mode.UserInfo;
import com.lantatix.mode.UserProduct;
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
 * Wraps the product endpoints. The HTTP callbacks call handler.handleMessage directly, on the
 * thread that made the request; the worker threads send the message to the handler's queue, so the
 * handler runs on its own looper. message.arg1 tells the receiver which kind of list it got, and arg2
 * passes isMore through unchanged.
 */
public class GeneralProductData {

	// 用户商品列表数据
	// message.arg1 = 1
	public void generalPage1Data(final Handler handler, final int page,
			final int isMore, final int isHot) {
		// Both values go to the server as strings; isMore is not sent at all and only rides back
		// unchanged in arg2.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("isHot", String.valueOf(isHot));

		HttpUtil.get(UrlValues.GET_PAGE1_PRODUCTS, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Message message = new Message();
						message.arg1 = 1;
						message.arg2 = isMore;
						try {
							// UTF-8 is a charset every Java platform must support, so this catch
							// is not reached in practice; a body that is not valid JSON is handled
							// inside the parser instead, which then returns an empty list.
							message.obj = productDataJson(new String(responseBody,
									"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						handler.handleMessage(message);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Message message = new Message();
						message.arg1 = 1;
						message.arg2 = isMore;
						// A failed request still delivers a message with the same arg1 and arg2,
						// carrying an empty list, so the receiver gets one reply per call whatever
						// the outcome.
						message.obj = new ArrayList<UserProduct>();
						handler.handleMessage(message);
					}
				});
	}

	// 专辑商品数据，type 为 "0" 时按 urlType 搜索
	// message.arg1 = 1
	public void generalAlbumsData(final Handler handler, final int page,
			String type, final int isMore, String urlType) {
		String url = "";
		RequestParams params = new RequestParams();
		// String.equals is called on urlType here and on type below, so both must be non-null; the
		// two tests are independent, not an if/else.
		if (urlType.equals("类型")) {
			params.put("type", type);
			params.put("page", String.valueOf(page));
			url = UrlValues.GET_PRODUCTS;
		}
		// When this test also holds it runs after the first one and wins: the URL becomes the
		// search endpoint and the page entry is overwritten with the same value, while a type
		// entry put above stays in the request. For example, type "0" with urlType "类型" sends
		// type=0, str=类型 and page to the search URL.
		if (type.equals("0")) {
			params.put("str", urlType);
			params.put("page", String.valueOf(page));
			url = UrlValues.GET_SEARCH_PRODUCTS;
		}

		HttpUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Message message = new Message();
				message.arg1 = 1;
				message.arg2 = isMore;
				try {
					message.obj = productDataJson(new String(responseBody, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				handler.handleMessage(message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Message message = new Message();
				message.arg1 = 1;
				message.arg2 = isMore;
				message.obj = new ArrayList<UserProduct>();
				handler.handleMessage(message);
			}
		});
	}

	// 搭配商品数据
	// message.arg1 = 2
	public void generalMatchProductsData(final Handler handler,
			final int page, final int isMore) {
		// Only the page goes to the server here; arg1 is 2 instead of 1, so the receiver can tell
		// these lists from the arg1 = 1 feeds.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));

		HttpUtil.get(UrlValues.GET_PAGE2_PRODUCTS, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Message message = new Message();
						message.arg1 = 2;
						message.arg2 = isMore;
						try {
							// Entries from this endpoint have a different field set, so they go
							// through matchProductDataJson rather than productDataJson.
							message.obj = matchProductDataJson(new String(responseBody,
									"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						handler.handleMessage(message);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Message message = new Message();
						message.arg1 = 2;
						message.arg2 = isMore;
						message.obj = new ArrayList<UserProduct>();
						handler.handleMessage(message);
					}
				});
	}

	// 用户喜欢商品数据
	// message.arg1 = 2
	public void generalUserLikeProductData(final Handler handler,
			final int page, final int userId, final int isMore) {
		// This runs on a plain thread because jr.generalRequest blocks. The message is sent to the
		// handler's looper.
		new Thread() {
			@Override
			public void run() {
				// JsonRequest takes parameters as two parallel lists, so names and values pair by
				// position: page first, userId second.
				JsonRequest jr = new JsonRequest();
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("page");
				paramsName.add("userId");
				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add(String.valueOf(page));
				paramsValue.add(String.valueOf(userId));
				Message message = new Message();
				message.arg1 = 2;
				message.arg2 = isMore;
				// generalRequest returns the response text, which goes straight to
				// productDataJson; an empty reply makes the JSON parse fail there, and the message
				// carries an empty list.
				message.obj = productDataJson(jr.generalRequest(
						UrlValues.GET_USER_LIKE_PRODUCTS, paramsName,
						paramsValue));
				handler.sendMessage(message);
			}
		}.start();
	}

	// 用户分享商品数据
	// message.arg1 = 2
	public void generalUserAddProductData(final Handler handler,
			final int page, final int userId, final int isMore) {
		new Thread() {
			@Override
			public void run() {
				JsonRequest jr = new JsonRequest();
				ArrayList<String> paramsName = new ArrayList<String>();
				paramsName.add("page");
				paramsName.add("userId");
				ArrayList<String> paramsValue = new ArrayList<String>();
				paramsValue.add(String.valueOf(page));
				paramsValue.add(String.valueOf(userId));
				Message message = new Message();
				message.arg1 = 2;
				message.arg2 = isMore;
				message.obj = productDataJson(jr.generalRequest(
						UrlValues.GET_USER_ADD_PRODUCTS, paramsName,
						paramsValue));
				handler.sendMessage(message);
			}
		}.start();
	}

	// 解析商品数据json
	private List<UserProduct> productDataJson(String json) {
		// Every key read with getInt, getLong, getDouble or getString is required. A missing or
		// mistyped one throws and ends the loop, so the list keeps only the entries built before
		// it. For example, if the third entry lacks like_count, two products come back.
		List<UserProduct> upiList = new ArrayList<UserProduct>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			int code = jsonObj.getInt("CODE");
			// Any CODE other than 0 counts as no data and the empty list is returned; a missing
			// CODE key throws and gives the same result.
			if (code == 0) {
				JSONArray jsonList = jsonObj.getJSONArray("PRODUCT");
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject subJson = jsonList.getJSONObject(i);
					UserProduct dpi = new UserProduct();
					dpi.setId(subJson.getInt("id"));
					dpi.setProductId(subJson.getLong("product_id"));
					dpi.setUserId(subJson.getInt("user_id"));
					dpi.setProductPrice(subJson.getDouble("product_price"));
					dpi.setProductPic(subJson.getString("product_pic"));
					dpi.setProductTitle(subJson.getString("product_title"));
					dpi.setProductContent(subJson.getString("product_content"));
					dpi.setIsvideo(subJson.getInt("isvideo"));
					dpi.setLikeCount(subJson.getInt("like_count"));
					dpi.setCommentCount(subJson.getInt("comment_count"));
					upiList.add(dpi);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return upiList;
	}

	// 解析搭配商品数据json
	private List<UserProduct> matchProductDataJson(String json) {
		// Same rules as productDataJson, but for the match-product shape: product_id, price,
		// content and isvideo are not read, and it adds the detail images string, time and
		// match_count.
		List<UserProduct> upiList = new ArrayList<UserProduct>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			int code = jsonObj.getInt("CODE");
			if (code == 0) {
				JSONArray jsonList = jsonObj.getJSONArray("PRODUCT");
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject subJson = jsonList.getJSONObject(i);
					UserProduct dpi = new UserProduct();

					dpi.setId(subJson.getInt("id"));
					dpi.setUserId(subJson.getInt("user_id"));
					dpi.setProductPic(subJson.getString("product_pic"));
					dpi.setProductImgsDetail(subJson
							.getString("product_imgs_detail"));
					// isNull is true for an absent key and for a JSON null, so in both cases the
					// title is left unset instead of the loop aborting.
					if (!subJson.isNull("product_title"))
						dpi.setProductTitle(subJson.getString("product_title"));
					dpi.setTime(subJson.getString("time"));
					dpi.setLikeCount(subJson.getInt("like_count"));
					dpi.setCommentCount(subJson.getInt("comment_count"));
					dpi.setMatchCount(subJson.getInt("match_count"));
					
					upiList.add(dpi);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return upiList;
	}

	// 商品详情数据
	// message.arg1 = 1
	public void generalProductDetailData(final Handler handler, final int id) {
		// The detail request sends only the id; arg2 is never set, so it stays at the Message
		// default of 0.
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));

		HttpUtil.get(UrlValues.GET_PAGE1_PRODUCT, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Message message = new Message();
						message.arg1 = 1;
						try {
							message.obj = productDetailDataJson(new String(responseBody,
									"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						handler.handleMessage(message);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Message message = new Message();
						message.arg1 = 1;
						// Failure sends an empty ArrayList, the same as a success whose CODE is
						// not 0, so the receiver cannot tell the two apart by obj.
						message.obj = new ArrayList<UserProduct>();
						handler.handleMessage(message);
					}
				});
	}

	// 解析商品详情数据json
	private List<Object> productDetailDataJson(String json) {
		// Returns a mixed list: for each PRODUCT entry a UserProduct, then a UserInfo holding that
		// entry's nickname. Products therefore sit at even indexes, each followed by its user at
		// the next odd index. One entry gives [product, userInfo]; two entries give four items.
		List<Object> upiList = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			int code = jsonObj.getInt("CODE");
			if (code == 0) {
				JSONArray jsonList = jsonObj.getJSONArray("PRODUCT");
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject subJson = jsonList.getJSONObject(i);
					UserProduct dpi = new UserProduct();
					UserInfo dui = new UserInfo();
					dpi.setProductContent(subJson.getString("product_content"));
					dpi.setProductTitle(subJson.getString("product_title"));
					dpi.setTime(subJson.getString("time"));
					// product_imgs holds JSON text rather than a nested object, so it is parsed a
					// second time to reach the item_img array, which is stored as a JSONArray.
					JSONObject imag = new JSONObject(subJson.getString("product_imgs"));
					JSONArray imgs = imag.getJSONArray("item_img");
					dpi.setProductImgs(imgs);
					dui.setUserNickname(subJson.getString("user_nickname"));
					// product_url is optional; has() guards the read, so an entry without it is
					// still added, unlike one missing a required key above.
					if (subJson.has("product_url")) {
						dpi.setProductUrl(subJson.getString("product_url"));
					}
					upiList.add(dpi);
					upiList.add(dui);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return upiList;
	}

	// 视频商品数据
	// message.arg1 = 4
	public void generalVideoProductsData(final Handler handler,
			final int page, final int isMore) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));

		// arg1 is 4 here, and the reply goes through allProductsDataJson, which requires
		// product_imgs and reads product_url only when present.
		HttpUtil.get(UrlValues.GET_PAGE4_PRODUCTS, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Message message = new Message();
						message.arg1 = 4;
						message.arg2 = isMore;
						try {
							message.obj = allProductsDataJson(new String(responseBody,
									"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						handler.handleMessage(message);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Message message = new Message();
						message.arg1 = 4;
						message.arg2 = isMore;
						message.obj = new ArrayList<UserProduct>();
						handler.handleMessage(message);
					}
				});
	}

	// 视频秀商品数据
	// message.arg1 = 4
	public void generalVideoShowProductsData(final Handler handler,
			final int page, final int isMore) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));

		// This shares arg1 = 4 with generalVideoProductsData, so the receiver cannot tell the two
		// apart by arg1 alone; the entries are parsed by videoShowProductsDataJson and carry far
		// fewer fields.
		HttpUtil.get(UrlValues.GET_PAGE4_PRODUCTS_MJX, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Message message = new Message();
						message.arg1 = 4;
						message.arg2 = isMore;
						try {
							message.obj = videoShowProductsDataJson(new String(
									responseBody, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						handler.handleMessage(message);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Message message = new Message();
						message.arg1 = 4;
						message.arg2 = isMore;
						message.obj = new ArrayList<UserProduct>();
						handler.handleMessage(message);
					}
				});
	}

	// 解析视频商品数据json
	private List<Object> allProductsDataJson(String json) {
		// Requires every key that productDataJson reads except comment_count, plus product_imgs,
		// which is JSON text parsed again for item_img.
		List<Object> upiList = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			int code = jsonObj.getInt("CODE");
			if (code == 0) {
				JSONArray jsonList = jsonObj.getJSONArray("PRODUCT");
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject subJson = jsonList.getJSONObject(i);
					UserProduct dpi = new UserProduct();

					dpi.setId(subJson.getInt("id"));
					dpi.setProductId(subJson.getLong("product_id"));
					dpi.setUserId(subJson.getInt("user_id"));
					dpi.setProductPrice(subJson.getDouble("product_price"));
					dpi.setProductPic(subJson.getString("product_pic"));
					dpi.setIsvideo(subJson.getInt("isvideo"));
					dpi.setLikeCount(subJson.getInt("like_count"));
					dpi.setProductContent(subJson.getString("product_content"));
					dpi.setProductTitle(subJson.getString("product_title"));
					JSONObject imag = new JSONObject(subJson.getString("product_imgs"));
					JSONArray imgs = imag.getJSONArray("item_img");
					dpi.setProductImgs(imgs);
					if (subJson.has("product_url")) {
						dpi.setProductUrl(subJson.getString("product_url"));
					}
					upiList.add(dpi);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return upiList;
	}

	// 解析视频秀商品数据json
	private List<Object> videoShowProductsDataJson(String json) {
		// Only id, user_id, product_title and time are read, and all four are required.
		List<Object> upiList = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			int code = jsonObj.getInt("CODE");
			if (code == 0) {
				JSONArray jsonList = jsonObj.getJSONArray("PRODUCT");
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject subJson = jsonList.getJSONObject(i);
					UserProduct dpi = new UserProduct();

					dpi.setId(subJson.getInt("id"));
					dpi.setUserId(subJson.getInt("user_id"));
					dpi.setProductTitle(subJson.getString("product_title"));
					dpi.setTime(subJson.getString("time"));
					upiList.add(dpi);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return upiList;
	}
}
