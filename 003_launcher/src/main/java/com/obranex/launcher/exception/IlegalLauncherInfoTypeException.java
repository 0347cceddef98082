/*
 * Unchecked error raised when a launcher type string matches no known type.
 */
package com.obranex.launcher.exception;

/**
 * 非法的启动端类型
 *
 */
public class IlegalLauncherInfoTypeException extends RuntimeException {
    public IlegalLauncherInfoTypeException() {
        super("Illegal launcher info type");
    }
}
