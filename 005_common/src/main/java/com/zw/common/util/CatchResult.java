/*
 * Like Catch but returns a T; DisposeException's value-returning helpers run it.
 */
package com.zw.common.util;

@FunctionalInterface
public interface CatchResult<T> {
	T dispose() throws Exception;
}
