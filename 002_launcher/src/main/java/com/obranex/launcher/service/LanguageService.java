/*
 * Declares one call on the languages path that returns a list of language mapping responses; its
 * annotation sets no HTTP method.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.annotation.LauncherRequestLine;
import com.obranex.launcher.response.LangugageMappingResponse;

import java.util.List;

public interface LanguageService {

	/**
	 * languageMappings
	 *
	 * @return List<LangugageMappingResponse>
	 */
	@LauncherRequestLine(url = "languages")
	List<LangugageMappingResponse> languageMappings();

}
