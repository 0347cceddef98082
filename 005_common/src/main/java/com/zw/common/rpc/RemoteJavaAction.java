/*
 * Marks classes for which BuildJavaRemote generates an interface; runtime retention lets add read
 * it reflectively.
 */
package com.zw.common.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteJavaAction {

}
