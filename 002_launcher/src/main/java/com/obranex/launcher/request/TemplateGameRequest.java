/*
 * Instances come from builder(), because @Builder leaves only a package-private all-args
 * constructor and no no-arg one.
 */
package com.obranex.launcher.request;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

/**
 * @description: TemplateGameRequest
 **/
@ToString
@Builder
@Data
public class TemplateGameRequest {

	private String mgsGameId;

	private String mwEngineVersion;

}
