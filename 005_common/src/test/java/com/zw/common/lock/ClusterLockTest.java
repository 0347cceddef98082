/*
 * Starts an in-process ZooKeeper server, writes its connect string and a namespace to
 * lock.properties in the working directory, then checks that the cluster mutex and read-write lock
 * keep out a holder in another thread. The single-thread executor plays that second holder, so
 * each lock it takes must also be released through it. The server, the client, the executor and
 * the properties file live for the whole class and are torn down once at the end.
 */
package com.zw.common.lock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The cluster locks on a real ZooKeeper (curator-test), named in ${user.dir}/lock.properties as the code reads it. */
class ClusterLockTest {
	static TestingServer zk;
	static Path props = Path.of(System.getProperty("user.dir"), "lock.properties");
	/**
	 * One thread only, so every inOther call runs as the same second holder and can release what
	 * it took earlier.
	 */
	static ExecutorService other = Executors.newSingleThreadExecutor();

	@BeforeAll
	static void start() throws Exception {
		zk = new TestingServer();
		// Written before any lock is built, since the locks read the server address from this
		// file.
		Files.writeString(props, "zookeeper=" + zk.getConnectString() + "\nnamespace=lock-test\n");
	}

	@AfterAll
	static void stop() throws Exception {
		other.shutdownNow();
		// The client is closed before the server it talks to is stopped.
		ZookeeperClient.close();
		zk.close();
		Files.delete(props);
	}

	/** Runs in another thread, which Curator counts as another holder. */
	static boolean inOther(Callable<Boolean> c) throws Exception {
		// A lock call that hangs fails the test after 10 s instead of blocking the run.
		return other.submit(c).get(10, TimeUnit.SECONDS);
	}

	@Test
	void mutexAndReadWriteLockExcludeOtherHolders() throws Exception {
		// A lock path must begin with a slash; one without is rejected at construction.
		assertThrows(IllegalArgumentException.class, () -> new ClusterMutexLock("no-slash"));
		ClusterMutexLock mutex = new ClusterMutexLock("/mutex");
		mutex.lock();
		// The holding thread gets the mutex again at once, so it is reentrant; the two
		// acquisitions need both unlocks below before the other thread can take it.
		assertTrue(mutex.tryLock(1, TimeUnit.SECONDS));
		assertFalse(inOther(() -> mutex.tryLock(200, TimeUnit.MILLISECONDS)));
		mutex.unlock();
		mutex.unlock();
		assertTrue(inOther(() -> mutex.tryLock(1, TimeUnit.SECONDS)));
		// Released inside the executor because that thread is the holder.
		inOther(() -> { mutex.unlock(); return true; });

		ClusterReadWriteLock rw = new ClusterReadWriteLock("/rw");
		rw.getReadLock().lock();
		// Read locks are shared, so the second thread gets one while the first still holds its
		// own.
		assertTrue(inOther(() -> rw.getReadLock().tryLock(1, TimeUnit.SECONDS)));
		inOther(() -> { rw.getReadLock().unlock(); return true; });
		// A read lock still held by the test thread keeps the writer out.
		assertFalse(inOther(() -> rw.getWriteLock().tryLock(200, TimeUnit.MILLISECONDS)));
		rw.getReadLock().unlock();
		assertTrue(inOther(() -> rw.getWriteLock().tryLock(1, TimeUnit.SECONDS)));
		inOther(() -> { rw.getWriteLock().unlock(); return true; });
	}

	@Test
	void tryLockReturnsFalseAtOnceWhenHeldElsewhere() throws Exception {
		ClusterMutexLock mutex = new ClusterMutexLock("/busy");
		mutex.lock();
		try {
			// The no-argument tryLock gives false without waiting while the test thread holds the
			// mutex.
			assertFalse(inOther(mutex::tryLock));
		} finally {
			mutex.unlock();
		}
		assertTrue(inOther(mutex::tryLock));
		inOther(() -> { mutex.unlock(); return true; });
	}
}
