/*
 * Enumerates the outcomes a message append can report: success, end of file, or an unknown error.
 */
package com.obranex.lib.smith.log.store.result;

public enum AppendMessageStatus {
    PUT_OK,
    END_OF_FILE,
    UNKNOWN_ERROR,
    ;
}
