/*
 * Process-wide entry point that queues HttpOperations and hands them to a thread pool; init must
 * run once with the Application before getInstance returns anything but null. enqueue adds a
 * header param, puts the operation on a bounded pending queue and drains it. When serviceClass is
 * null, the queue drains straight into an in-process OperationExecutor. Otherwise it drains into
 * HttpOperationService. If no live service is referenced, the service is started and operations
 * wait until its attachService call drains them.
 */
package com.welmemex.httpoperation;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class HttpOperationManager { 
	
	OperationExecutor executor;  
	/**
	 * new Handler() binds to the looper of the thread that calls init, so callbacks posted through
	 * it run on that thread; that thread needs a Looper.
	 */
	Handler handler = new Handler();
	private static HttpOperationManager instance; 
	private WeakReference<HttpOperationService> serviceRef; 
	protected Class<? extends HttpOperationService> serviceClass;
	
	private Application application; 
	/**
	 * Pool sizing read by both OperationExecutor and HttpOperationService when they build their
	 * ThreadPoolExecutor.
	 */
	int minThreads = 4; 
	int maxThreads = 20; 
	long keepAliveSeconds = 120; 
	/**
	 * Capacity 10, and add() throws IllegalStateException when full; the queue only fills while
	 * waiting for the service, so the 11th enqueue before attachService throws.
	 */
	BlockingQueue<HttpOperation> pendingQueue = new LinkedBlockingQueue<HttpOperation>(10); 
	
	public static HttpOperationManager getInstance() { 
		return(instance); 
	}
	
	public static void init(Application application) {
		instance = new HttpOperationManager(application); 
	}
	
	
	public final void enqueue(HttpOperation operation) {
		//add the custom header that marks requests from the phone client
		operation.addParam("holvooPhoneClient", "1"); 
		pendingQueue.add(operation); 
		dispatchPending(); 
	}

	protected boolean initialized=false; 

	//====================================================================================
	private HttpOperationManager(Application application) {
		this.application = application;
	}
	//------------------------------------------------------------------------------------
	private void dispatchPending() {
		if (serviceClass==null) {
			//initialize executor
			if (executor==null) {
				executor = new OperationExecutor(this); 
			}
			//-----------------------------------------
			while (pendingQueue.peek() != null) {
				HttpOperation operation = pendingQueue.remove(); 
				executor.execute(operation); 
			}
			return; 
		}
		
		// The weak reference can be cleared once the service object is collected, which leads to
		// another startService.
		if (serviceRef==null || serviceRef.get()==null) {
			application.startService(new Intent(application, serviceClass)); 
		} else {
			while (pendingQueue.peek() != null) {
				// add pending operations
				HttpOperation operation = pendingQueue.remove(); 
				serviceRef.get().submit(operation); 
			}
		}
	}
	
	//------------------------------------------------------------------------------------
	final void attachService(HttpOperationService operationService) {
		serviceRef = new WeakReference<HttpOperationService>(operationService); 
		dispatchPending(); 
	}
	
	
}
