/*
 * Checks varargs strings for emptiness using StringUtils.isEmpty.
 */
package com.zw.common.util;

import java.util.Arrays;

public class EmptyStrUtil {
	
	/*
	 * 判断字符串数组中是否存在空字符串
	 * 存在返回true
	 * 不存在返回false
	 * */
	public static boolean isStrsEmpty(String... values){
		// A null or zero-length array counts as empty, so isStrsEmpty() is true and
		// isStrsNotEmpty() is false; ("a", "") also gives true.
		return values == null || values.length == 0 || 
				Arrays.stream(values).anyMatch(v -> StringUtils.isEmpty(v));
	}
	
	/*
	 * 判断字符串数组中是否不存在空字符串
	 * isStrsEmpty()的反面
	 * */
	public static boolean isStrsNotEmpty(String... values) {
		return !isStrsEmpty(values);
	}
}
