package com.zw.common.demo.server;

import com.zw.common.rpc.RemoteJavaAction;

/** A server-side action class, as BuildJavaRemote scans it (the RPC stand-in serves the same contract). */
@RemoteJavaAction
public class Calc {

	public long add(int a, int b) {
		// Widened before adding, so MAX_VALUE + 1 does not wrap.
		return (long) a + b;
	}

	public double half(int a) {
		// 2.0 keeps the fraction: half(7) = 3.5.
		return a / 2.0;
	}

	public String greet(Person p) {
		return "Hello " + p.getName() + ", " + p.getAge();
	}

	/**
	 * Static methods are exported too, as join_String_StringArray.
	 */
	public static String join(String sep, String[] parts) {
		return String.join(sep, parts);
	}
}
