package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's request: its kind and the caller's tag for it.
 */
public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
