package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's message: a title, a description, a thumbnail (PNG bytes) and the
 * shared object.
 */
public class WXMediaMessage {

	/**
	 * What a message shares (a web page, an image).
	 */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
