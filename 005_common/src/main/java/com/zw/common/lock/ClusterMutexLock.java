/*
 * Wraps a Curator InterProcessMutex to give one lock across processes through ZooKeeper; lock
 * blocks, tryLock polls or waits, and unlock releases.
 */
package com.zw.common.lock;

import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.recipes.locks.InterProcessMutex;

/**
 * zookeeper之上实现的全局的互斥锁，一次只有单个线程拥有访问资源
 */
public class ClusterMutexLock {
	
	private InterProcessMutex lock;

	public ClusterMutexLock(String id) {
		this.lock = new InterProcessMutex(ZookeeperClient.getZKClient(), id);
	}
	
	/**
	 * Lets ClusterReadWriteLock wrap its read and write halves with the same methods.
	 */
	ClusterMutexLock(InterProcessMutex lock) {
		this.lock = lock;
	}

	/**获取锁*/
	public void lock() {
		try {
			this.lock.acquire();
		} catch (Exception e) {
			throw new RuntimeException("加锁异常");
		}
	}
	
	/**尝试获取锁*/
	public boolean tryLock() {
		try {
			// A zero wait returns at once, and any failure, as with the timed form, reads as not
			// acquired.
			return this.lock.acquire(0, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
		}
		return false;
	}

	/**尝试获取锁*/
	public boolean tryLock(long time, TimeUnit unit) {
		try {
			return this.lock.acquire(time, unit);
		} catch (Exception e) {
		}
		return false;
	}

	/**释放锁*/
	public void unlock() {
		try {
			this.lock.release();
		} catch (Exception e) {
			throw new RuntimeException("释放锁异常");
		}
	}

}
