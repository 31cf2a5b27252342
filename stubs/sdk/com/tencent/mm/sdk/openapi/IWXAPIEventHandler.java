package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's receiver of WeChat's requests and answers.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
