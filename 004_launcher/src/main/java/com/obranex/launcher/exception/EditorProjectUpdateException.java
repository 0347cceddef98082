/*
 * Unchecked exception for a failed project update, with a fixed message.
 */
package com.obranex.launcher.exception;

public class EditorProjectUpdateException extends RuntimeException {

    public EditorProjectUpdateException() {
        super("项目更新失败");
    }
}
