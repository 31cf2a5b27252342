/*
 * Runnable that executes one request on the given client, retrying through the client's
 * HttpRequestRetryHandler and reporting to an optional ResponseHandler. After sending start, each
 * loop pass either ends the run with finish or asks whether to retry. A completed, uninterrupted
 * call goes to processResponse. Unknown-host, socket and timeout errors send a failure message and
 * end without retry. Other IOExceptions and NullPointerExceptions ask the retry handler with an
 * incremented count. When it refuses, the last cause is wrapped in a ConnectException and reported
 * by the outer catch.
 */
package com.welmemex.loopj.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

final class RetryRequest implements Runnable{
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final ResponseHandler responseHandler; 
	private int retryCount;
	private boolean isBinaryHandler;
	//------------------------------------------

	public RetryRequest(AbstractHttpClient client,
			HttpContext context, HttpUriRequest request, ResponseHandler responseHandler) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.responseHandler = responseHandler;
		// Checked once so the outer catch can choose the binary failure message.
		if(responseHandler instanceof BinaryResponseHandler){
			isBinaryHandler = true;
		}
	}

	@Override
	public void run(){
		try {
			if (responseHandler != null) {
				responseHandler.sendStart(); 
			}
			HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler(); 
			boolean retry = true; 
			IOException cause = null; 
			while (retry) { 
				try { 
					// When interrupted, no request is made and the loop ends with finish but no
					// failure message.
					if(!Thread.currentThread().isInterrupted()){
						HttpResponse response = client.execute(request, context); 
						if(!Thread.currentThread().isInterrupted()){
							if (responseHandler != null) {
								responseHandler.processResponse(response);
							}
						}
					}
				} catch (UnknownHostException e) { 
					if (responseHandler != null) {
						responseHandler.sendFailureMessage(e, "can't resolve host"); 
					}
				} catch (SocketException e) { 
					// ConnectException and other SocketException subclasses land here, so they are
					// not retried.
					if (responseHandler != null) {
						responseHandler.sendFailureMessage(e, "can't resolve host");
					}
				} catch (SocketTimeoutException e) { 
					// SocketTimeoutException is not a SocketException, so it needs its own clause.
					if (responseHandler != null) {
						responseHandler.sendFailureMessage(e, "socket time out");
					}
				} catch (IOException e) { 
					cause = e; 
					// The count is pre-incremented, so the first failure is offered as attempt 1;
					// the field keeps counting if this object runs again.
					retry = retryHandler.retryRequest(cause, ++retryCount, context); 
					continue;
				} catch (NullPointerException e) { 
					// HttpClient may throw an NPE; treat it as an I/O failure and retry
					cause = new IOException("NPE in HttpClient" + e.getMessage()); 
					retry = retryHandler.retryRequest(cause, ++retryCount, context); 
					continue;
				} 
				// Reached after a response or after any of the three non-retried failures.
				if (responseHandler != null) {
					responseHandler.sendFinish();
				}
				return;
			} 
			// cause is set here, because retry only turns false in the IOException and
			// NullPointerException clauses.
			ConnectException ex = new ConnectException(); 
			ex.initCause(cause); 
			throw ex;
		} catch (IOException e) { 
			if (responseHandler != null){
				// On this path finish is sent before the failure message, whereas on the other
				// failure paths it comes after.
				responseHandler.sendFinish();
				// Binary handlers get the failure through sendBinaryFailureMessage with a null body.
				if(isBinaryHandler){
					responseHandler.sendBinaryFailureMessage(e, null);
				}
				else{
					responseHandler.sendFailureMessage(e, null);
				}
			}
		}
	}
}
