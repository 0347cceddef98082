/*
 * Callback that DisposeException runs; it returns nothing and may throw any checked exception.
 */
package com.zw.common.util;

@FunctionalInterface
public interface Catch {
	void dispose() throws Exception;
}
