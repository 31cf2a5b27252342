/*
 * Android Service that runs submitted operations on its own ThreadPoolExecutor and stops itself
 * once idle. In onCreate it registers with the HttpOperationManager singleton, which must already
 * be initialised; the manager then drains its pending operations into submit. Each operation's
 * run() brackets its request with incrementActive and decrementActive. When the count reaches
 * zero, a stop is scheduled after idleMinutes, and the next submit cancels it.
 */
package com.welmemex.httpoperation;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.welmemex.util.TextHolder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpOperationService extends Service {
	protected int lastStartId=-1;
	//--------------------------------------------------------------------------
	private ExecutorService executor;
	private HttpOperationManager manager; 
	private TextHolder logger; 
	//--------------------------------------------------------------------------
	private Handler handler = new Handler(); 
	private int activeCount=0; 	//number of active tasks
	private int idleMinutes = 30;		//idle time since last task in minutes
	
	//--------------------------------------------------------------------------
	@Override
	public IBinder onBind(Intent i) { 
		return(null); 
	}
	
	//--------------------------------------------------------------------------
	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		return(super.onStartCommand(i, 2, startId)); 
	}

	private boolean stopImmediately=false; 
	
	/**
	 * Synchronized because pool threads and overflow threads update the count concurrently.
	 */
	final synchronized void incrementActive() { 
		activeCount++; 
	}
	
	final synchronized void decrementActive() {  
		activeCount--;
		
		System.out.println("couter:"+activeCount);
		if (activeCount<=0) { 
			if (stopImmediately) {
				stopSelf(); 
			} else {
				// Post a Runnable with Delay of time set to idle time
				// If new task is being executed afterwards, Handler callback
				// must be removed
				if (idleMinutes != -1) { 
					// With the default 30 minutes the delay is 30*60*1000 = 1,800,000 ms; the long
					// cast keeps large minute values from overflowing int, and -1 disables the
					// timed stop.
					handler.postDelayed(stopServiceTask, 
						(long)idleMinutes*60*1000);
				}
			}
		}
	}

	private Runnable stopServiceTask = new Runnable(){ 
		@Override
		public void run() { 
			stopSelf(); 
		}
	}; 
	
	
	/**
	 * Called once 20 threads are busy and 10 operations wait in workQueue, so the 31st outstanding
	 * operation runs on its own unpooled thread.
	 */
	private RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler(){

		@Override
		public void rejectedExecution(Runnable rejected, ThreadPoolExecutor pool) { 
			(new Thread(rejected)).start(); 
			//特殊情况
			logger.trigger(); 
		}};
	
	private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10); 


	@Override
	public void onCreate(){
		super.onCreate(); 
		//-----------------------------------------------
		manager = HttpOperationManager.getInstance(); 
		logger = new TextHolder("OperationService", manager.initialized); 
		// attachService drains pending operations into submit, so the executor is usually created
		// here.
		manager.attachService(this); 
	}

	@Override
	public void onDestroy() { 
		super.onDestroy(); 

		executor.shutdownNow(); 
		System.out.println("shutting down"); 
	}
	
	
	final void submit(HttpOperation operation) {
	    if (executor==null) {
	    	executor = new ThreadPoolExecutor(
	    		manager.minThreads, manager.maxThreads,
	            manager.keepAliveSeconds, TimeUnit.SECONDS, workQueue, rejectionHandler);
	    } 
	    // A new task cancels any idle stop scheduled by decrementActive.
	    handler.removeCallbacks(stopServiceTask); 
	    // Passing this makes run() count the operation; manager.handler is where results are
	    // posted.
	    operation.attach(this, manager.handler);
	    executor.execute(operation); 
	}

}
