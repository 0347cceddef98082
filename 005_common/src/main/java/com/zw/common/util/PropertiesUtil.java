/*
 * Loads Properties by name, first from a file in the working directory, else from the classpath of
 * the given class; read failures are rethrown unchecked.
 */
package com.zw.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	
	private static final String BASE_PATH=System.getProperty("user.dir")+File.separatorChar;
	
	/**先读工作目录下的文件，不存在时从classpath读取*/
	public static Properties read(Class<?> c,String resource) {
		try(FileInputStream in=new FileInputStream(BASE_PATH+resource)){
			return read(in);
		}catch(FileNotFoundException ex) {
			// Only a missing file triggers the classpath fallback; other read errors propagate.
			return get( c, resource);
		}catch(IOException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static Properties get(Class<?> c,String resource) {
		try(InputStream in=c.getResourceAsStream(getResource(resource))){
			return read(in);
		}catch(IOException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	private static String getResource(String resource) {
		// A leading slash makes getResourceAsStream resolve from the classpath root, not the
		// class's package; an empty name throws here.
		return resource.charAt(0)=='/'?resource:'/'+resource;
	}
	
	private static Properties read(InputStream in)throws IOException{
		Properties prop=new Properties();
		prop.load(in);
		return prop;
	}

}
