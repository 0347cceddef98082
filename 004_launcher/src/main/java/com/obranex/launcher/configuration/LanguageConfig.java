/*
 * Binds the properties under "language-rule" into the nested mappings map and gives the location
 * of the language file.
 */
package com.obranex.launcher.configuration;

import java.util.Map;

import lombok.Data;
import org.apache.commons.io.FilenameUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "language-rule")
public class LanguageConfig {
    private final String languageFileName = "languages.json";
    private Map<String, Map<String, String>> mappings;

    public String languageFilePath() {
        // Resolves the file under the working directory's resources folder, so with user.dir
        // /opt/app it gives /opt/app/resources/languages.json.
        return FilenameUtils.concat(
                System.getProperty("user.dir").concat("/resources"),
                languageFileName);
    }
}
