/*
 * Sets up a java.util.logging Logger that writes to rotating files in the working directory. Its
 * helpers log an exception at SEVERE or WARNING together with its stack trace. The file handler is
 * attached in the static initializer, so the first use of the class opens the log files.
 */
package com.zw.common.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogMsgFile {
	public static final Logger LOGGER=Logger.getLogger("com.zw.common.util.LogMsgFile");
	
	static {
		try {
			FileHandler handler=getFileHandler();
			handler.setFormatter(new SimpleFormatter());
			LOGGER.setLevel(Level.INFO);
			LOGGER.addHandler(handler);
		} catch (IOException | SecurityException e) {
			// Because this runs in a static initializer, the wrapped failure surfaces as
			// ExceptionInInitializerError on first use of the class.
			throw new RuntimeException(e);
		}
	}
	
	//第二个参数为日志文件内存最大值，第三个参数为循环次数所指定值，第四个参数为是否在原文件内追加
	private static FileHandler getFileHandler() throws SecurityException, IOException{
		// run%g.log expands to run0.log through run19.log, each capped at 2 MiB (2,097,152 bytes),
		// and existing files are appended to.
		return new FileHandler(System.getProperty("user.dir")+File.separatorChar+"run%g.log",1024*1024*2,20,true) {
			@Override
			protected void finalize() throws Throwable {
				close();
			}
		};
	}
	
	public static void logError(Exception e) {
		LogRecord record=new LogRecord(Level.SEVERE,e.getMessage());
		log(record, e);
	}
	
	public static void logError(Throwable e) {
		LogRecord record=new LogRecord(Level.SEVERE,e.getMessage());
		log(record, e);
	}
	
	public static void logWarn(Exception e) {
		LogRecord record=new LogRecord(Level.WARNING,e.getMessage());
		log(record, e);
	}
	
	public static void logWarn(Throwable e) {
		LogRecord record=new LogRecord(Level.WARNING,e.getMessage());
		log(record, e);
	}
	
	private static void log(LogRecord record,Throwable e) {
		record.setThrown(e);
		// The source class is the exception's own class rather than the caller's, so each log line
		// names the exception type.
		record.setSourceClassName(e.getClass().getName());
		LOGGER.log(record);
	}
}
