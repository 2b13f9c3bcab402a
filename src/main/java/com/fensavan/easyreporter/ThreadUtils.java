/*
 * Runs work off the caller's thread: execute queues tasks on one shared worker, one at a time in
 * order, and executeAndWait blocks until its own new thread ends.
 */
package com.fensavan.easyreporter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtils {
	private final static Executor threadpool = Executors.newFixedThreadPool(1);

	/** Use a ThreadPool to make life easier */
	public static void execute(Runnable r) {
		threadpool.execute(r);
	}
	
	/** Good for Test Cases */
	static void executeAndWait(Runnable r) {
		Thread workerThread = new Thread(r);
		workerThread.start();
		
		try {		
			workerThread.join();
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted, eh? DOH!" + e);
		}
	}
}
