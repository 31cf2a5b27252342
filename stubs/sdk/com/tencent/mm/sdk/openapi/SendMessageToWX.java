package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's send-a-message request: the message and the scene it goes to
 * (0 a chat, 1 the timeline).
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
