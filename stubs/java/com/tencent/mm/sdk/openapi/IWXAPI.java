/*
 * A stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), not the real thing:
 * only the members the app calls. The instance WXAPIFactory makes keeps what is sent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** Registers the app id; true when it is usable (not empty). */
	boolean registerApp(String appId);

	/** Sends a request; the stand-in keeps it (WXAPIFactory.sent()) and says whether it was complete. */
	boolean sendReq(SendMessageToWX.Req req);
}
