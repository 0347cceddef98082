/*
 * Holds a shared UTF-8 charset constant and the null-or-empty string check, with isNotEmpty as its
 * plain negation.
 */
package com.zw.common.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class StringUtils {
	
	public static final Charset CS_UTF_8 = StandardCharsets.UTF_8;
	
	/**null或长度为0时为空*/
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
	
	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}
}
