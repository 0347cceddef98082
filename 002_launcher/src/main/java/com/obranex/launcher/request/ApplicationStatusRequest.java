/*
 * Lombok generates accessors, equals, hashCode, toString, a builder, and no-arg and all-args
 * constructors for these eight String fields. Each field stays null until it is set.
 */
package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * @description: ApplicationStatusRequest
 **/
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Data
public class ApplicationStatusRequest {
	private String distribution;
	private String environment;
	private String version;
	private String role;
	private String language;
	private String gameParkVersion;
	private String editorVersion;
	private String enableCheckConfig;
}
