/*
 * A stand-in for the old WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi), not the real
 * thing: only the request members the app sets.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		/** Chat with a friend (the default scene). */
		public static final int WXSceneSession = 0;
		/** The friends' timeline. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene = WXSceneSession;
	}
}
