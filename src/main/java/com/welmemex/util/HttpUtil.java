/*
 * Builds GET requests for the API and runs them through one shared, lazily built Apache
 * HttpClient, retrying network failures. createGetRequest appends URL-encoded parameters to
 * UrlConfig.apiUrl. executeWithRetry sends any request through getClient and returns the body
 * stream of the first 200 response. A thread-safe connection manager pools the client's
 * connections, so callers on several threads can share it.
 */
package com.welmemex.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import com.welmemex.loopj.http.api.UrlConfig;

public final class HttpUtil {

	/**
	 * Built on the first getClient call and kept for the life of the process.
	 */
	private static HttpClient client = null;

	public static String homeUrl = "http://www.site.example";
	public static String picUrl = "http://pic.site.example/";
	public static String picThumbUrl = "http://pic.site.example/thumb.php?url=";
	public static String thumbUrl = "http://www.site.example/thumb.php?url=";
	/**
	 * searchUrl, thumbProxyUrl and siteUrl copy the referenced value once, when the class loads;
	 * assigning thumbUrl or homeUrl later does not change them.
	 */
	public static String searchUrl = UrlConfig.apiUrl;
	public static String thumbProxyUrl = thumbUrl;
	public static String siteUrl = homeUrl;
	public static String upgradeUrl = "http://api.site.example/index.php?mod=sys&act=upgrade"; // 更新版本

	/**
	 * Synchronized so that two threads calling at the same time cannot each build a client and a
	 * connection pool.
	 */
	private synchronized static HttpClient getClient() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
			HttpProtocolParams.setUserAgent(params, "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

			// Waits up to 60 s for a pooled connection, 60 s to connect, and 240 s between reads
			// before a SocketTimeoutException.
			ConnManagerParams.setTimeout(params, 60000);
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			HttpConnectionParams.setSoTimeout(params, 240000);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// The thread-safe manager is what lets the one client serve requests from several
			// threads at once.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
			client = new DefaultHttpClient(ccm, params);
		}
		return client;
	}

	public static HttpGet createGetRequest(List<NameValuePair> urlParameters) {
		String param = URLEncodedUtils.format(urlParameters, "UTF-8");
		// The encoded pairs are appended with no separator, so apiUrl must already end where a
		// query string starts; the pairs a=1 and b=2 add "a=1&b=2".
		return new HttpGet(UrlConfig.apiUrl + param);
	}

	public static InputStream executeWithRetry(HttpRequestBase request) {
		int retry = 3;
		InputStream is = null;
		// Makes at most three attempts, and only IOException and its subtypes lead to another try.
		while (retry > 0) {
			retry--;
			try {
				HttpResponse response = getClient().execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					// The returned stream stays tied to its pooled connection until the caller
					// reads it to the end or closes it.
					if (entity != null) {
						is = entity.getContent();
					}
					// A 200 status stops the loop even when the entity is missing, in which case
					// is stays null.
					break;
				} else {
					// The error body is read to its end, so the connection goes back to the pool.
					if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
					// The handlers below do not catch this RuntimeException, so a non-200 status
					// leaves the method at once with no retry.
					throw new RuntimeException("请求失败");
				}
			} catch (SocketTimeoutException e) {
				// Both of these exceptions are subtypes of IOException, so they must be caught
				// before it or the code would not compile.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// null after three failed attempts, or after a 200 with no entity.
		return is;
	}

}
