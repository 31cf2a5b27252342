package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's shared image, given by its address.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imageUrl;
}
