/*
 * Runs the same copy, generate, compile and archive steps as BuildJavaRemote, but writes the
 * archive with ComprJavaArchiveForMavenNexus.
 */
package com.zw.common.rpc;

import com.zw.common.rpc.plugin.ComprJavaArchiveForMavenNexus;

import java.nio.file.Files;

public class BuildJavaRemoteMaven extends BuildJavaRemote {

	public BuildJavaRemoteMaven(String target, String... packages) {
		super(target, packages);
	}

	@Override
	protected void doWork() throws Exception {
		new CopyJavaClass(userHomeString, beans).copy();
		new BuildJavaSource(userHomeString, builds).build();
		new BuildJavaClass(userHomeString).build();
		new ComprJavaArchiveForMavenNexus(userHomePath, target).compress();
		Files.walkFileTree(userHomePath, new DeleteFileVisitor());
	}

}
