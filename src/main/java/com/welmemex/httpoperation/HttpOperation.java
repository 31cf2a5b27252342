package com.welmemex.httpoperation;

import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 抽象操作
 */
public abstract class HttpOperation implements Runnable {
	/**
	 * Base for a request that runs on a pool thread and reports its result on the attached
	 * handler's thread.
	 */
	protected String url;
	protected Class<? extends ResponseParser> parserClass;
	protected long requestId;
	/**
	 * The callback is held weakly so a pending request does not keep it alive. Every notify
	 * re-reads it and does nothing once it has been collected.
	 */
	private WeakReference<OperationCallback> callbackRef;

	public String name;
	public String encoding = "UTF-8";
	public OperationTag tagObject;
	protected Bundle extras;
	protected List<BasicNameValuePair> params;
	/**
	 * Stays -1 until a response has been received.
	 */
	protected long contentLength = -1;

	public HttpOperation(long requestId, String url,
			Class<? extends ResponseParser> parserClass,
			OperationCallback callback) {
		this.requestId = requestId;
		this.url = url;
		this.parserClass = parserClass;
		this.callbackRef = new WeakReference<OperationCallback>(callback);
	}

	/**
	 * The list is created on the first call. It keeps insertion order, and a repeated name is kept
	 * as a second entry.
	 */
	public final void addParam(String name, String value) {
		if (params == null) {
			params = new LinkedList<BasicNameValuePair>();
		}

		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Creates a new parser per call, so parserClass needs an accessible no-arg constructor.
	 * Returns null when the stream is null, the parser cannot be created, or the parser itself
	 * returns null.
	 */
	protected final OperationResult parseStream(InputStream stream) {
		OperationResult result = null;

		try {
			ResponseParser parser = parserClass.newInstance();
			if (parser != null && stream != null) {
				result = parser.parse(stream);

			}

		} catch (IllegalAccessException ex) {
			// The parser class or its constructor is not accessible.
			// This is a programming error.
			ex.printStackTrace();
			OperationCallback callback = callbackRef.get();
			if (callback != null) {
				// an invalid parser class is not reported to the callback
			}

		} catch (InstantiationException ex) {
			// The parser class is an abstract class or interface.
			// This is a programming error.
			ex.printStackTrace();
			OperationCallback callback = callbackRef.get();
			if (callback != null) {
				// an invalid parser class is not reported to the callback
			}
		}
		return result;
	}

	/**
	 * Posts only when the callback is still alive and attach has supplied a handler.
	 */
	protected final void notifyIoFailure(final IOException exception) {
		final OperationCallback callback = callbackRef.get();
		if (callback != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callbackRef.get() != null) {
						// failures are not passed on to the callback
					}
				}
			});
		}
	}

	protected final void notifyFailure(final Exception exception) {
		final OperationCallback callback = callbackRef.get();
		if (callback != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callbackRef.get() != null) {
						// failures are not passed on to the callback
					}
				}
			});
		}
	}

	/**
	 * The callback is checked again on the handler thread because it can be collected between
	 * posting and running.
	 */
	protected final void notifySuccess(final OperationResult result) {
		final OperationCallback callback = callbackRef.get();
		if (callback != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					OperationCallback callback = callbackRef.get();
					if (callback != null) {
						callback.onResult(requestId, result);
					}
				}
			});
		}
	}
	
	protected final void notifyHttpError(final int statusCode,final String content){
		final OperationCallback callback = callbackRef.get();
		if (callback != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callbackRef.get() != null) {
						// HTTP errors are not passed on to the callback
					}
				}
			});
		}
	}
	
	abstract protected void performRequest();

	private Handler handler;

	protected final OperationCallback getCallback() {
		return callbackRef.get();
	}

	private HttpOperationService service;

	@Override
	public void run() {
		// Active counting happens only under the service. Operations run by OperationExecutor have
		// a null service.
		if (service != null) {
			service.incrementActive();
		}
		performRequest();
		if (service != null) {
			service.decrementActive();
		}
	}

	/**
	 * Must be called before run; without a handler no notification is posted.
	 */
	final void attach(HttpOperationService service, Handler handler) {
		this.service = service;
		this.handler = handler;
	}
}
