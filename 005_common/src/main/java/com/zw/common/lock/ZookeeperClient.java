package com.zw.common.lock;

import com.zw.common.util.PropertiesUtil;

import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.curator.utils.CloseableUtils;

/**
 * 加载配置的Zookeeper集群，进行锁业务的操作
 */
public class ZookeeperClient{

	private static final String ADDRESS;

	private static final String NAMESPACE;

	private static volatile CuratorFramework client;
	
	static {
		// Runs once at class load; a missing namespace key leaves NAMESPACE null, and a missing
		// zookeeper key leaves ADDRESS null.
		Properties prop = PropertiesUtil.read(ZookeeperClient.class, "lock.properties"); 
		ADDRESS = prop.getProperty("zookeeper");
		NAMESPACE = prop.getProperty("namespace");
	}

	/**初始化Zookeeper并返回Client*/
	public static CuratorFramework getZKClient() {
		// Double-checked locking; the volatile field makes a client assigned inside the lock
		// visible to threads that skip it.
		if (ZookeeperClient.client == null) {
			synchronized (ZookeeperClient.class) {
				if (ZookeeperClient.client == null) {
					ZookeeperClient.start();
				}
			}
		}
		return ZookeeperClient.client;
	}

	/**初始化Zookeeper客户端*/
	private static void start() {
		CuratorFramework newClient = null;
		try {
			// Assigned only after start, so another thread reading the volatile field never sees
			// a client that has not yet started.
			newClient = ZookeeperClient.init();
			newClient.start();
			ZookeeperClient.client = newClient;
		} catch (Exception e) {
			// Closes the new client and clears the field so the next getZKClient call retries
			// creation instead of returning a failed client.
			CloseableUtils.closeQuietly(newClient);
			ZookeeperClient.close();
			throw new RuntimeException(e);
		}
	}

	private static CuratorFramework init() throws NoSuchAlgorithmException {
		CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder().connectString(ADDRESS);
		// Retries start from a 1000 ms base sleep, at most 3 times.
		return (NAMESPACE == null ? builder : builder.namespace(NAMESPACE))
			.retryPolicy(new ExponentialBackoffRetry(1000, 3)).build();
	}

	/**关闭zookeeper*/
	public static synchronized void close() {
		if (ZookeeperClient.client != null) {
			CloseableUtils.closeQuietly(ZookeeperClient.client);
			// Reset to null so a later getZKClient builds a fresh client.
			ZookeeperClient.client = null;
		}
	}

}
