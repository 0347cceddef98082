/*
 * Declares a single channel constant with no attached data or behavior.
 */
package com.obranex.launcher.constant;

public enum ChannelEnum {

    DOUYI

}
