/*
 * Receives the exception a failed callback threw, so DisposeException can pass it on.
 */
package com.zw.common.util;

@FunctionalInterface
public interface ErrorRecord {
	void dispose(Exception e);
}
