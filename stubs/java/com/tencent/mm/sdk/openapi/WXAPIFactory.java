/*
 * A stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), not the real thing:
 * nothing reaches WeChat. The API it makes keeps each request sent through it, in order, so a run
 * can see what a share carried (scene, title, description, page URL, thumbnail).
 */
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class WXAPIFactory {

	private static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered = null;

			@Override
			public boolean registerApp(String id) {
				registered = id != null && id.length() > 0 && id.equals(appId) ? id : null;
				return registered != null;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				synchronized (SENT) {
					SENT.add(req);
				}
				return registered != null && req.message != null && req.message.mediaObject != null
						&& req.message.mediaObject.webpageUrl != null;
			}
		};
	}

	/** The requests sent so far, oldest first. */
	public static List<SendMessageToWX.Req> sent() {
		synchronized (SENT) {
			return new ArrayList<SendMessageToWX.Req>(SENT);
		}
	}
}
