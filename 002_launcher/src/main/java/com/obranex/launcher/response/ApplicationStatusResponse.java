package com.obranex.launcher.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * All fields are plain Strings, so flags such as enableCheckConfig carry their value as text
 * rather than a boolean.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ApplicationStatusResponse{
    /**
     * distribution Client
     */
    private String distribution;
    private String environment;
    /**
     * client version
     */
    private String version;
    /**
     * user role
     */
    private String role;
    /**
     * user language
     */
    private String language;
    /**
     * editor version
     */
    private String editorVersion;
    /**
     * game park version
     */
    private String gameParkVersion;
    /**
     * Fields not set through the builder or setters stay null.
     */
    private String session;
    /**
     * Whether turn on/off ConfigFile Check
     */
    private String enableCheckConfig;
    /**
     * ConfigFile Check Result Type(check result)
     */
    private String configResultType;
    private String link;

}
