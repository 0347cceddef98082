/*
 * Caches one SmithLogger per name. A plain get serves the common case, and on a miss putIfAbsent
 * settles races, so concurrent callers for a name all receive whichever instance was stored first.
 */
package com.obranex.lib.smith.log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.ILoggerFactory;

/**
 * @description: Logger 实例缓存工厂
 */
public class SmithLoggerFactory implements ILoggerFactory {
  private ConcurrentMap<String, SmithLogger> loggerMap = new ConcurrentHashMap<>();

  @Override
  public SmithLogger getLogger(String name) {
    SmithLogger smithLogger = loggerMap.get(name);
    if (smithLogger != null) {
      return smithLogger;
    }
    SmithLogger newInstance = new SmithLogger(name);
    SmithLogger oldInstance = loggerMap.putIfAbsent(name, newInstance);
    return oldInstance == null ? newInstance : oldInstance;
  }
}
