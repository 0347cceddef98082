package com.obranex.launcher.exception;

/**
 * @Description: Editor Project Has Opened
 */
public class EditorProjectHasOpenedException extends RuntimeException {


    /**
     * The path becomes the exception message.
     */
    public EditorProjectHasOpenedException(String path) {
        super(path);
    }
}
