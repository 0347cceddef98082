/*
 * Exposes one SmithLoggerFactory to slf4j through LoggerFactoryBinder. The static SINGLETON is
 * built at class initialization and its constructor creates the factory, so loggers fetched
 * through it share one per-name cache; the factory's class name is reported on request.
 */
package com.obranex.lib.smith.log;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * @description: 单例 Logger 工厂绑定类
 */
public class SmithStaticLoggerBinder implements LoggerFactoryBinder {

  public static SmithStaticLoggerBinder SINGLETON = new SmithStaticLoggerBinder();

  private static final String loggerFactoryClassStr = SmithLoggerFactory.class.getName();

  private final ILoggerFactory loggerFactory;

  public SmithStaticLoggerBinder() {
    loggerFactory = new SmithLoggerFactory();
  }

  @Override
  public ILoggerFactory getLoggerFactory() {
    return loggerFactory;
  }

  @Override
  public String getLoggerFactoryClassStr() {
    return loggerFactoryClassStr;
  }

  public static SmithStaticLoggerBinder getSingleton() {
    return SINGLETON;
  }
}
