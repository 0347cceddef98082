/*
 * Lazily builds one shared executor sized by the "thread" entry of thread.properties; release
 * shuts it down so the next request builds another.
 */
package com.zw.common.util;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadWorkPool {
	
	private static volatile ExecutorService workPool;
	
	public static ExecutorService getWorkPool() {
		// Volatile field plus double check: the lock is taken only before creation.
		if(workPool==null) {
			synchronized(ThreadWorkPool.class) {
				if(workPool==null)
					init();
			}
		}
		return workPool;
	}
	
	private static void init() {
		DisposeException.throwCatchError(()->{
			// With a queue that holds nothing, each task goes to an idle thread or a new one.
			workPool=new ThreadPoolExecutor(getNumCore(),Integer.MAX_VALUE,1L,TimeUnit.MINUTES,
					new SynchronousQueue<Runnable>());
		});
	}

	private static int getNumCore()throws IOException {
		return Integer.parseInt(PropertiesUtil.read(ThreadWorkPool.class, "thread.properties").getProperty("thread"));
	}
	
	public synchronized void release() {
		if(workPool!=null) {
			workPool.shutdown();
			workPool=null;
		}
	}
	
}
