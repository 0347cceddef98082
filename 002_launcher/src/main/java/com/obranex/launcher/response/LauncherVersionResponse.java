/*
 * Holds a launcher version reply with its business name, version, CDN address and resource
 * entries, each with a storage key, path, size and SHA-1 digest; latest() picks the entry with the
 * highest id.
 */
package com.obranex.launcher.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

@Accessors(fluent = false, chain = false)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LauncherVersionResponse {
	private String bizName;
	private String version;
	private String cdnUrl;
	private List<Resource> resourceList;

	/**
	 * Returns null when the list is null or empty; every id must be non-null, since comparing a
	 * null id throws NullPointerException.
	 */
	public Resource latest() {
		// @formatter:off
 		return Optional.ofNullable(resourceList)
					   .flatMap(e -> e.stream().max(Comparator.comparing(Resource::getId)))
					   .orElse(null);
 		// @formatter:on
	}

	@Data
	@Builder
	@NoArgsConstructor
	@AllArgsConstructor
	public static class Resource {
		private Long id;
		private String ossKey;
		private String path;
		private Long fileSize;
		private String sha1;
	}
}
