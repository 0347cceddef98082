/*
 * Unchecked exception for a failed file deletion, with the path as message.
 */
package com.obranex.launcher.exception;

/**
 * @Description: FileDeleteException
 */
public class FileDeleteException extends RuntimeException {

    public FileDeleteException(String path) {
        super(path);
    }
}
