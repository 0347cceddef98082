/*
 * Contract for asking whether a project is currently open in the editor.
 */
package com.obranex.launcher.bo;

public interface CheckRunnable {
    boolean running();
}
