/*
 * Unchecked exception that carries only a message.
 */
package com.obranex.lib.smith.easy;

public class RequireNotEmpty extends RuntimeException {
    public RequireNotEmpty(String message) {
        super(message);
    }
}
