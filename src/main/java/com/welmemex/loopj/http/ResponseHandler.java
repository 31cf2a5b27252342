/*
 * Delivers an HTTP response to overridable callbacks: on the thread that built the handler when
 * that thread has a Looper, otherwise directly on the sending thread. processResponse buffers the
 * body as UTF-8 text. Statuses below 300 send HTTP_OK with the code and body. Higher statuses send
 * HTTP_FAIL with an HttpResponseException and the body, and read errors send HTTP_FAIL with a null
 * body. Each message passes through obtainMessage and sendToHandler into handleResponseMessage,
 * which unpacks the Object[] payload and calls onSuccessWithStatus or onFailureWithBody.
 */
package com.welmemex.loopj.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class ResponseHandler {
	private Handler handler; 

	//==============================================================================
	public ResponseHandler() {
		// set up a handler only when the current thread has a looper
		if (Looper.myLooper() != null) { 
			// Bound to the constructing thread's looper, so callbacks run there rather than on the
			// network thread.
			handler = new Handler() { 
				@Override 
				public void handleMessage(Message message) { 
					handleResponseMessage(message); 
				} 
			}; 
		} 
	} 

	//------------------------------------------------------------------------------
	//手动执行的接口.如果需要自定义数据处理
	protected void handleResponseMessage(Message message) { 
		Object[] response; 

		// HTTP_START and HTTP_FINISH match no case, so start and finish trigger no callback unless
		// a subclass overrides this method.
		switch (message.what) { 
			// HTTP_OK passes through onSuccessWithStatus, whose default forwards the body to onSuccess.
			// Override onSuccessWithStatus to see the status code.
			case HTTP_OK: 
				//---------------------------------------------------------------
				//在这里处理数据
				response = (Object[])message.obj; 
				onSuccessWithStatus(((Integer) response[0]).intValue(), (String) response[1]); 
				break; 
			case HTTP_FAIL: 
				// The failure payload is {Throwable, body}; the body is null after a read error.
				response = (Object[])message.obj; 
				onFailureWithBody((Throwable) response[0], (String) response[1]); 
				break; 
		}
	} 
	public void onSuccessWithStatus(int statusCode, String responseBodyString) {
		onSuccess(responseBodyString); 
	}

	public void onSuccess(String responseBody) {}
	
	public void onFailure(Throwable e) {}

	/**
	 * By default the body is dropped; override this to see error content.
	 */
	public void onFailureWithBody(Throwable error, String content) {
		onFailure(error); 
	}
	
	
	
	//===========================================================================
	protected final void sendFailureMessage(Throwable e, String responseBody) {
		sendToHandler(obtainMessage(HTTP_FAIL, 
			new Object[] { e, responseBody })); 
	}
	
	//-----------------------------------------------------------------------
	protected void sendBinaryFailureMessage(Throwable error, byte[] responseBody) {
		sendToHandler(obtainMessage(HTTP_FAIL, new Object[]{ error, responseBody}));
	}
	
	
	//===========================================================================
	protected final void sendStart() { 
		sendToHandler(obtainMessage(HTTP_START, null)); 
	} 
	
	protected final void sendFinish() { 
		sendToHandler(obtainMessage(HTTP_FINISH, null)); 
	} 
	
	//===========================================================================
	protected final void sendToHandler(Message message) { 
		// Without a looper the message is handled at once on the calling thread, for example
		// RetryRequest's worker.
		if(handler!=null){
			handler.sendMessage(message); 
		}
		else{
			handleResponseMessage(message);
		}
	} 
	
	protected final Message obtainMessage(int what, Object obj) {
		Message msg; 
		if(handler != null ){
			// Handler.obtainMessage takes a pooled Message with its target set; otherwise a plain
			// Message is filled by hand.
			msg = handler.obtainMessage(what, obj); 
		}
		else{
			msg = new Message();
			msg.what = what;
			msg.obj = obj;
		}
		return(msg); 
	}
	
	//===========================================================================
	void processResponse(HttpResponse response) {
		//--------------------------------------------------------------------
		StatusLine status = response.getStatusLine(); 
		//--------------------------------------------------------------------
		String responseBody = null; 
		try { 
			HttpEntity entity = null; 
			HttpEntity responseEntity = response.getEntity(); 
			if (responseEntity != null) {
				// The entity is buffered fully in memory before being converted to a string.
				entity = new BufferedHttpEntity(responseEntity); 
				responseBody = EntityUtils.toString(entity, "UTF-8"); 
			}
		} catch (IOException e) { 
			// A read failure is the one message the caller gets; the status below is not reported.
			sendFailureMessage(e, null); 
			return;
		}
		//--------------------------------------------------------------------
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status
					.getStatusCode(), status.getReasonPhrase()), responseBody);
		} else { 
			int statusCode = status.getStatusCode();
			// The boxed status is unboxed again when handleResponseMessage reads response[0].
			sendToHandler(obtainMessage(HTTP_OK, new Object[]{new Integer(statusCode), responseBody})); 
		}
	} 

	
	//------------------------------------------------------------------------------
	protected static final int HTTP_FAIL = 1; 
	/**
	 * Values of Message.what used between the send methods and handleResponseMessage.
	 */
	protected static final int HTTP_OK = 0; 
	/**
	 * Sent by sendStart and sendFinish around a request.
	 */
	protected static final int HTTP_START = 2; 
	protected static final int HTTP_FINISH = 3; 
}
