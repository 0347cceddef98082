package com.zw.common.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zw.common.demo.client.Calc;
import com.zw.common.demo.server.Person;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.common.RpcCalcServer;

/** The client interface of the stub jar against the RPC stand-in, its address from ${user.dir}/rpc.properties. */
class RemoteJavaClientTest {
	static RpcCalcServer server;
	static Path props = Path.of(System.getProperty("user.dir"), "rpc.properties");
	static Calc calc;

	@BeforeAll
	static void start() throws Exception {
		server = new RpcCalcServer(0);
		// invoke(Class) is given no URL, so the proxy's address comes from this package-prefix
		// entry.
		Files.writeString(props, "com.zw.common.demo.=" + server.url() + "\n");
		calc = RemoteJavaClient.invoke(Calc.class);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
		Files.delete(props);
	}

	@Test
	void callsTheRemoteAction() {
		assertEquals("Hello 安妮, 30", calc.greet(new Person("安妮", 30)));
		// A person without a name comes back as service error 200001, with the field name as its
		// prompt.
		RemoteServiceException e = assertThrows(RemoteServiceException.class, () -> calc.greet(new Person(null, 30)));
		assertEquals("200001", e.getCode());
		assertEquals("name", e.getPrompt());
		// A path the server does not serve gives an HTTP-level exception rather than a service
		// error.
		assertThrows(RemoteHttpException.class, () -> RemoteJavaClient.invoke(server.url() + "/none", Calc.class).half(1));
	}

	@Test
	void longAndDoubleResultsAreConverted() {
		assertEquals(5L, calc.add(2, 3));
		// The remote answers arrive as the primitive long and double the interface declares.
		assertEquals(1.5, calc.half(3));
	}
}
