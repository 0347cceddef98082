/*
 * Unchecked exception that declares no constructors, so it carries no message.
 */
package com.obranex.launcher.exception;

public class LogStoreException extends RuntimeException {

}
