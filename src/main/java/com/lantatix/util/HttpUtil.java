/*
 * Keeps the last detected network type in a shared static, sends GET requests through one shared
 * async client, and starts the startup report and update check. NETWORK_STATE stays -1 until
 * checkNetworkType has run. toServiceInfoAndCheckUpdate hands off to two web-service classes, and
 * the second one delivers the version result through the given Handler.
 */
package com.lantatix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.lantatix.mode.UserQudao;
import com.lantatix.webservice.GeneralQudaoData;
import com.lantatix.webservice.GeneralVersionData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络状态与HTTP请求
 */
public class HttpUtil {

	/** -1: 无网络或异常, 0: 手机流量, 1: WIFI */
	public static int NETWORK_STATE = -1;

	/** Each request gets its own context over the client's shared one, where the request keeps its connection. */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// The BasicHttpContext takes the shared context as its parent. Attributes set during a
			// request stay local to that request, while lookups still fall back to the shared
			// values.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	/** 检测网络类型, 结果放在 NETWORK_STATE */
	public static void checkNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is handled the same as having no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			NETWORK_STATE = -1;
		} else {
			// Any connected type other than WIFI, such as mobile, counts as 0.
			NETWORK_STATE = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
		}
	}

	/** GET请求, url为完整地址 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// Every caller goes through the one shared client, so its settings apply to all GET
		// requests.
		client.get(url, params, handler);
	}

	/** 上报联网信息并检测更新, 版本结果通过handler返回(arg1: 0 更新, 1 最新, -1 异常) */
	public static void toServiceInfoAndCheckUpdate(Context context, Handler handler) {
		String deviceId = null;
		try {
			// The call can throw SecurityException; deviceId then stays null and is passed on as
			// null.
			deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// no phone state permission: reported as "null"
		}
		new GeneralQudaoData().generalNetworking(new UserQudao(Values.QUDAO_NAME, deviceId, Build.MODEL, null));
		new GeneralVersionData().generalUpdate(handler);
	}
}
