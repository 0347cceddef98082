package com.obranex.launcher.exception;

/**
 * @Description: Bad Multiple Scene Or Single Scene
 */
public class EditorProjectNotInstanceException extends RuntimeException {
    public EditorProjectNotInstanceException() {
        // The message is fixed, so callers cannot add which project failed.
        super("Bad Project Structure (Single-Scene or Multi-Scene");
    }
}
