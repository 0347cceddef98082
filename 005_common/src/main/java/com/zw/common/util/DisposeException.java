/*
 * Runs Catch or CatchResult callbacks and decides what happens to their exceptions. Depending on
 * the method, it logs them through log4j, hands them to an ErrorRecord, or rethrows them wrapped
 * in RuntimeException.
 */
package com.zw.common.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DisposeException {
	private static Logger LOGGER=LogManager.getLogger(DisposeException.class);
	
	public static void writeCatchError(Catch callback){
		try {
			callback.dispose();
		} catch (Exception e) {
			LOGGER.error("系统异常", e);
		}
	}
	
	public static void writeCatchError(Catch normal,ErrorRecord error){
		try {
			normal.dispose();
		} catch (Exception e) {
			error.dispose(e);
		}
	}
	
	/**
	 * On failure the ErrorRecord runs and null is returned, so the caller sees the same result as
	 * from a callback that returned null.
	 */
	public static <T> T writeCatchError(CatchResult<T> normal,ErrorRecord error){
		try {
			return normal.dispose();
		} catch (Exception e) {
			error.dispose(e);
			return null;
		}
	}

	/**
	 * Every Exception, unchecked ones included, is wrapped in a new RuntimeException.
	 */
	public static void throwCatchError(Catch callback){
		try {
			callback.dispose();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static <T> T throwCatchResult(CatchResult<T> callback) {
		try {
			return callback.dispose();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * If normal throws, error runs as the fallback, and a failure in error comes back wrapped in
	 * RuntimeException.
	 */
	public static <T> T throwCatchResult(CatchResult<T> normal,CatchResult<T> error){
		try {
			return normal.dispose();
		} catch (Exception e) {
			return throwCatchResult(error);
		}
	}
}
