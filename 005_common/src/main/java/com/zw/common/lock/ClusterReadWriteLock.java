/*
 * Builds one Curator read-write lock on the ZooKeeper path id and exposes its two halves as
 * ClusterMutexLock objects.
 */
package com.zw.common.lock;

import org.apache.curator.framework.recipes.locks.InterProcessReadWriteLock;

/**
 * zookeeper之上实现的全局的读写锁，以便提高读操作的并发量
 */
public class ClusterReadWriteLock {

	private ClusterMutexLock readLock;

	private ClusterMutexLock writeLock;

	public ClusterReadWriteLock(String id) {
		// Both halves come from this one lock, so readers share access while a writer excludes
		// them.
		InterProcessReadWriteLock lock = new InterProcessReadWriteLock(ZookeeperClient.getZKClient(), id);
		this.readLock = new ClusterMutexLock(lock.readLock());
		this.writeLock = new ClusterMutexLock(lock.writeLock());
	}

	/**获取ID关联的读锁*/
	public ClusterMutexLock getReadLock() {
		return this.readLock;
	}

	/**获取ID关联的写锁*/
	public ClusterMutexLock getWriteLock() {
		return this.writeLock;
	}

}
