/*
 * Single source of an ExecutorService, returned by provide.
 */
package com.obranex.lib.smith.task.api;

import java.util.concurrent.ExecutorService;

public interface IThreadPoolProvider {
    ExecutorService provide();
}
