/*
 * Runs an HTTP GET for an HttpOperation on whichever thread calls run(). Each queued param becomes
 * a request header, and the response's content length is stored. A 200 response is parsed by
 * parseStream into an OperationResult, and notifySuccess posts it to the callback through the
 * attached handler. For other statuses the body is read as text for notifyHttpError. I/O errors go
 * to notifyIoFailure and any other exception to notifyFailure.
 */
package com.welmemex.httpoperation;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class GetOperation extends HttpOperation {

	private DefaultHttpClient httpClient;

	public GetOperation(long requestId, String url,
			Class<? extends ResponseParser> parserClass,
			OperationCallback callback) {
		super(requestId, url, parserClass, callback);
	}

	@Override
	protected final void performRequest() {
		// The client is built on the first run and reused if the same operation object runs again.
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		InputStream instream = null;

		try {

			HttpGet httpget = new HttpGet(url);
			// the parameters are sent as request headers
			if (params != null) {
				for (BasicNameValuePair pair : params) {
					httpget.addHeader(pair.getName(), pair.getValue());
				}
			}
			HttpResponse httpResponse = httpClient.execute(httpget);

			contentLength = httpResponse.getEntity().getContentLength();

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			switch (statusCode) {
			case HttpStatus.SC_OK:
				parserClass.newInstance();
				instream = httpResponse.getEntity().getContent();

				// With no live callback, the body is parsed only when name and tagObject are both
				// set, and the result is not delivered anywhere.
				if (getCallback() == null) {
					System.out.println("activity null");
					if (name == null || tagObject == null) {
						return;
					}
					
					parseStream(instream);
				} else {
					OperationResult operationResult = parseStream(instream);
					notifySuccess(operationResult);
				}
				if (instream != null) {
					instream.close();
				}
				break;
			default:
				if(getCallback() != null){
					String content = EntityUtils.toString(httpResponse.getEntity());
					notifyHttpError(statusCode,content);
				}
				break;
			}

		} catch (IOException ex) {
			// IOException has to come before the general Exception clause because it is a subclass
			// of it.
			ex.printStackTrace();
			notifyIoFailure(ex);
		} catch (Exception ex) {
			notifyFailure(ex);
		}

	}

	@Override
	public final String toString() {
		return "GetOperation []" + url;
	}

}
