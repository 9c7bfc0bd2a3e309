/*
 * A stand-in for the old WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi), not the real
 * thing: the shared page's address.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Unlike the SDK class, this implements no IMediaObject interface.
 */
public class WXWebpageObject {
	public String webpageUrl;
}
