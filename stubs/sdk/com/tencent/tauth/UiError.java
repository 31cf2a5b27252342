package com.tencent.tauth;

/**
 * Stand-in for the Tencent open SDK's error of a login.
 */
public class UiError {

	public String errorMessage;
}
