package com.zw.common.rpc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zw.common.util.HttpGetSubmit;
import com.zw.common.util.StringUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.common.NexusServer;

/** The stub jar of the demo.server package, built once, and its publication to the Nexus stand-in. */
class BuildJavaRemoteTest {
	static final String PKG = "com.zw.common.demo.server";
	@TempDir
	static Path tmp;
	static String source;
	/**
	 * Count of directories in the user home before the build, compared with the count after it.
	 */
	static int scratch;

	@BeforeAll
	static void build() throws Exception {
		Path jar = tmp.resolve("calc-api.jar");
		// Counted first, so any folder the build leaves behind shows up as a difference.
		scratch = scratchFolders();
		new BuildJavaRemote(jar.toString(), PKG).build();
		try (JarFile j = new JarFile(jar.toFile())) {
			assertNotNull(j.getEntry("com/zw/common/demo/server/Calc.class"));
			assertNotNull(j.getEntry("com/zw/common/demo/server/Person.class"));
			// The jar carries the generated interface's Java source next to the classes; all
			// source assertions match against this text.
			source = new String(j.getInputStream(j.getEntry("com/zw/common/demo/server/Calc.java")).readAllBytes(), StringUtils.CS_UTF_8);
		}
	}

	static int scratchFolders() {
		// Counts only directories, so files written to the user home do not change the number.
		return new File(System.getProperty("user.home")).listFiles(File::isDirectory).length;
	}

	@Test
	void jarHoldsTheGeneratedInterface() {
		// The generated interface keeps the server class's name and package, with members
		// separated by blank lines.
		assertTrue(source.startsWith("package com.zw.common.demo.server;\n\npublic interface Calc{"), source);
		assertTrue(source.contains("long add(int a,int b);\n\nString add_int_int=\"/Calc/add\";"), source);
		assertTrue(source.contains("java.lang.String greet(com.zw.common.demo.server.Person p);"), source);
		// the scratch folder under ${user.home} is gone
		assertEquals(scratch, scratchFolders());
	}

	@Test
	void staticMethodAndArrayParametersCompile() {
		// The static join also becomes an interface method, and the String[] parameter shows up as
		// StringArray in the constant's name suffix.
		assertTrue(source.contains("java.lang.String join(java.lang.String sep,java.lang.String[] parts);\n\n"
				+ "String join_String_StringArray=\"/Calc/join\";"), source);
	}

	@Test
	void publishesTheJarToNexus() throws Exception {
		Path props = Path.of(System.getProperty("user.dir"), "nexus.properties");
		try (NexusServer nexus = new NexusServer(0, "deploy", "s3cret")) {
			String repo = nexus.url() + "/repository/releases";
			// The Maven build reads the repository URL, credentials and coordinates from
			// nexus.properties in the working directory.
			Files.writeString(props, "url=" + repo + "\nusername=deploy\npassword=s3cret\ngroupId=com.zw.demo\nartifactId=calc-api\nversion=1.0.0\n");
			Path jar = tmp.resolve("published.jar");
			new BuildJavaRemoteMaven(jar.toString(), PKG).build();
			// Maven layout: the group's dots become folders, then artifact and version folders,
			// then artifact-version as the file name.
			String base = repo + "/com/zw/demo/calc-api/1.0.0/calc-api-1.0.0";
			// The downloaded jar must match the built one byte for byte.
			assertArrayEquals(Files.readAllBytes(jar), new HttpGetSubmit(base + ".jar", StringUtils.CS_UTF_8).submit());
			assertTrue(new String(new HttpGetSubmit(base + ".pom", StringUtils.CS_UTF_8).submit(), StringUtils.CS_UTF_8)
					.contains("<groupId>com.zw.demo</groupId>"));
		} finally {
			// nexus.properties is removed even when the test fails.
			Files.deleteIfExists(props);
		}
	}
}
