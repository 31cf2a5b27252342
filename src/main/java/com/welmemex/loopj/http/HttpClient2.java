/*
 * Builds one shared Apache HTTP client with HTTP/1.1, UTF-8 and fixed timeouts. Each get or post
 * call becomes a request object that is handed to a thread pool, and the caller returns at once.
 * Every request uses the same client, connection manager and context, so attributes stored in the
 * context are visible to later requests. get encodes parameters into the URL; post puts them in a
 * form body.
 */
package com.welmemex.loopj.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Asynchronous http client: requests are run by RetryRequest in a thread pool, and the results
 * come back through ResponseHandler to the thread that made the request.
 */
public class HttpClient2 {
	private final DefaultHttpClient httpClient;
	private final HttpContext httpContext;
	private final ExecutorService threadPool;

	public HttpClient2() {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		// Values are in milliseconds: ten seconds to open a connection, then twenty seconds of
		// allowed silence while reading.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// A thread-safe manager is needed because pool threads use the one client at the same
		// time.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

		httpClient = new DefaultHttpClient(cm, httpParams);
		// Synchronized because pool threads share this context.
		httpContext = new SyncBasicHttpContext(new BasicHttpContext());
		// A cached pool makes threads as needed and reuses idle ones, with no cap on requests
		// running at once.
		threadPool = Executors.newCachedThreadPool();
	}

	/**
	 * 参数接在url后面；url里已有"?"时用"&"连接
	 */
	public void get(String url, RequestParams params, ResponseHandler responseHandler) {
		if (params != null) {
			// "a?x=1" with b=2 becomes "a?x=1&b=2", and "a" becomes "a?b=2". An empty
			// RequestParams still appends a lone ? or &.
			url += (url.contains("?") ? "&" : "?") + params.getParamString();
		}
		sendRequest(new HttpGet(url), responseHandler);
	}

	/**
	 * 参数以表单放在请求体里
	 */
	public void post(String url, RequestParams params, ResponseHandler responseHandler) {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			post.setEntity(params.getEntity());
		}
		sendRequest(post, responseHandler);
	}

	private void sendRequest(HttpUriRequest request, ResponseHandler responseHandler) {
		// The returned Future is dropped, so results reach the caller only through
		// responseHandler.
		threadPool.submit(new RetryRequest(httpClient, httpContext, request, responseHandler));
	}
}
