package com.zw.common.example;

import com.zw.common.demo.client.Calc;
import com.zw.common.demo.server.Person;
import com.zw.common.result.FindMeJson;
import com.zw.common.rpc.RemoteJavaClient;
import com.zw.common.rpc.RemoteServiceException;
import com.zw.common.util.Validate;

import stubs.common.RpcCalcServer;

/**
 * Example of the library: calls the "Calc" action of an RPC server through its client interface
 * (the one BuildJavaRemote writes), signs the arguments and wraps the answers in a reply envelope.
 * Argument: the server's base URL; without one the RPC stand-in is started on a free loopback port.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Port 0 takes a free port. local stays null when a URL is given, so finally closes only
		// what was started here.
		RpcCalcServer local = args.length == 0 ? new RpcCalcServer(0) : null;
		try {
			Calc calc = RemoteJavaClient.invoke(local != null ? local.url() : args[0], Calc.class);
			System.out.println("add(2, 40) = " + calc.add(2, 40));
			System.out.println("half(7) = " + calc.half(7));
			System.out.println("greet = " + calc.greet(new Person("Ann", 30)));
			try {
				// The server refuses a Person without a name with RemoteServiceException.
				calc.greet(new Person(null, 30));
			} catch (RemoteServiceException e) {
				System.out.println("greet without a name: rcode " + e.getCode() + ", " + e.getDescription());
			}
			// The values come first and the key last, so this is the MD5 of "240secret".
			System.out.println("sign(2, 40) = " + Validate.getSignHex("secret", "2", "40"));
			// add(1, 1) = 2, wrapped as success content.
			System.out.println("reply = " + new FindMeJson(calc.add(1, 1)));
		} finally {
			if (local != null) local.close();
		}
	}
}
