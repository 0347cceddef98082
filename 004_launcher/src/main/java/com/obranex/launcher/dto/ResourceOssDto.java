/*
 * Declares a data carrier class with no fields or methods.
 */
package com.obranex.launcher.dto;

public class ResourceOssDto {

}
