package com.obranex.launcher.bo;

import java.time.LocalDateTime;

/**
 * Modification time and editor version used to sort and label projects.
 */
public interface ProjectMetaData {
    /**
     * get project modified time
     *
     * @return LocalDateTime
     */
    LocalDateTime getModifiedDateTime();

    /**
     * get editor version by json
     *
     * @return String
     */
    String getVersion();
}
