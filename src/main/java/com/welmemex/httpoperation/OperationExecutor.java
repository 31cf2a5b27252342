/*
 * Runs operations on a lazily built ThreadPoolExecutor when the manager uses no service, sized by
 * the manager's thread and keep-alive settings.
 */
package com.welmemex.httpoperation;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class OperationExecutor {
	private ExecutorService executor;
	private HttpOperationManager manager;

	OperationExecutor(HttpOperationManager manager) {
		this.manager = manager;
	}

	final void execute(HttpOperation operation) {
		if (executor == null) {
			executor = new ThreadPoolExecutor(manager.minThreads,
					manager.maxThreads, manager.keepAliveSeconds,
					TimeUnit.SECONDS, queue, rejectionHandler);
		}
		// A null service means run() skips active counting; results are posted through
		// manager.handler.
		operation.attach(null, manager.handler);
		executor.execute(operation);
	}

	//--------------------------------------------------------------------------
	private RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {
		// A rejected operation runs on a new unpooled thread instead of being dropped.
		@Override
		public void rejectedExecution(Runnable rejected, ThreadPoolExecutor pool) {
			// run the rejected operation in a new thread
			(new Thread(rejected)).start();
		}
	};
	/**
	 * With capacity 10, the pool grows past minThreads only after 10 operations are waiting.
	 */
	private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(10);

}
