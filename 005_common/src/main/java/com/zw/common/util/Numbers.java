/*
 * Parses whole-string integers against a regex and falls back to a default when the text is empty
 * or not numeric. Each thread keeps one Matcher in a ThreadLocal and resets it for every value, so
 * no matcher is shared between threads.
 */
package com.zw.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Numbers {
	private static final Pattern NUMBER=Pattern.compile("-?\\d+?");
	private static final ThreadLocal<Matcher> THREAD_LOCAL=new ThreadLocal<>();
	
	public static int getNumValue(String value) {
		return getNumValue(value,1);
	}
	
	/**
	 * "-12" gives -12, while "12a", "+5" or "" give n; matches() needs the whole string, so the
	 * lazy quantifier still takes every digit.
	 */
	public static int getNumValue(String value,int n) {
		return StringUtils.isEmpty(value) ? n : getCurMatcher(value).matches() ? 
				Integer.parseInt(value): n;
	}
	
	private static Matcher getCurMatcher(String value) {
		final Matcher m=THREAD_LOCAL.get();
		return m == null ? getNewMatcher(value) : m.reset(value);
	}
	
	private static Matcher getNewMatcher(String value) {
		final Matcher m=NUMBER.matcher(value);
		THREAD_LOCAL.set(m);
		return m;
	}
	
	public static boolean isNumber(String value) {
		return StringUtils.isNotEmpty(value) && getCurMatcher(value).matches();
	}
	
	public static boolean isNotNumber(String value) {
		return !isNumber(value);
	}
}
