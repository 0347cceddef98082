/*
 * Holds the JSON fields of a .project file, with Jackson mapping the capitalized keys onto the
 * fields and Lombok @Data generating the accessors; getVersion reads only EditorVersion.
 */
package com.obranex.launcher.bo;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class EditorProjectMetaData {
    @JsonProperty("ProjectGuid")
    private String projectGuid;
    @JsonProperty("ProjectName")
    private String projectName;
    @JsonProperty("FileVersion")
    private String fileVersion;
    @JsonProperty("EditorVersion")
    private String editorVersion;
    @JsonProperty("EngineVersion")
    private String engineVersion;
    @JsonProperty("DefaultLevel")
    private String defaultLevel;
}
