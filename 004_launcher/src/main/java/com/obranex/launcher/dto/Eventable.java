/*
 * Lets any implementer report its kind as a string.
 */
package com.obranex.launcher.dto;

public interface Eventable {

    String getKind();

}
