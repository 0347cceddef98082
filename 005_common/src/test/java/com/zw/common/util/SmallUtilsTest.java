/*
 * Exercises the small helpers one after another: a properties file and a worker pool, error
 * logging to a file, SPI loading, number parsing, empty-string checks, a chaining map and the
 * exception wrappers. Each check relies on files or providers on the test classpath or in the
 * working directory.
 */
package com.zw.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

/** The small utilities, with thread.properties and a Supplier provider from the test classpath. */
class SmallUtilsTest {

	/**
	 * Registered on the test classpath as a Supplier provider, so SPI loading finds it and get
	 * returns hello.
	 */
	public static class Hello implements Supplier<String> {
		@Override
		public String get() {
			return "hello";
		}
	}

	@Test
	void smallUtilities() throws Exception {
		assertEquals("2", PropertiesUtil.read(SmallUtilsTest.class, "thread.properties").getProperty("thread"));
		assertEquals("pooled", ThreadWorkPool.getWorkPool().submit(() -> "pooled").get(5, TimeUnit.SECONDS));

		String logged = "logged " + UUID.randomUUID(); // run0.log is appended to across runs
		// The exception is written to run0.log in the working directory, where the unique message
		// is searched for.
		LogMsgFile.logError(new IllegalStateException(logged));
		assertTrue(Files.readString(Path.of(System.getProperty("user.dir"), "run0.log")).contains(logged));

		assertEquals("hello", LoadSpiUtil.loadClass(Supplier.class).get());
		// No Runnable provider is registered, so loading one throws.
		assertThrows(RuntimeException.class, () -> LoadSpiUtil.loadClass(Runnable.class));

		assertEquals(-12, Numbers.getNumValue("-12"));
		// 1.5 is not a whole number, so the given default of 7 is returned.
		assertEquals(7, Numbers.getNumValue("1.5", 7));
		// A null input gives 1.
		assertEquals(1, Numbers.getNumValue(null));
		// A leading plus sign is not accepted as a number.
		assertFalse(Numbers.isNumber("+5"));
		// True as soon as any of the strings is empty.
		assertTrue(EmptyStrUtil.isStrsEmpty("a", ""));
		assertTrue(EmptyStrUtil.isStrsNotEmpty("a", "b"));
		// Adding a to the map again replaces its value, so two keys remain.
		assertEquals(2, new ChainHashMap<String, Integer>().add("a", 1).add("b", 2).add("a", 3).size());

		List<Exception> seen = new ArrayList<>();
		// The wrapper catches the exception and hands it to the consumer instead of throwing.
		DisposeException.writeCatchError(() -> Throws.throwNewException("first"), seen::add);
		// On failure it returns null and passes the NumberFormatException on.
		assertNull(DisposeException.writeCatchError(() -> Integer.parseInt("x"), seen::add));
		assertEquals("first", seen.get(0).getMessage());
		assertEquals(NumberFormatException.class, seen.get(1).getClass());
		// When the call throws, the fallback supplier's value is returned.
		assertEquals("fallback", DisposeException.throwCatchResult(() -> Throws.throwNewException("no"), () -> "fallback"));
		// A checked exception comes out wrapped in a RuntimeException.
		assertThrows(RuntimeException.class, () -> DisposeException.throwCatchError(() -> { throw new Exception("checked"); }));
	}
}
