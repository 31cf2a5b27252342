package com.welmemex.loopj.http;

/**
 * 二进制结果的回调：失败时由RetryRequest经onFailureBytes通知
 */
public class BinaryResponseHandler extends ResponseHandler {
}
