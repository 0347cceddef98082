/*
 * Runtime annotation for a class, naming the database it belongs to and an optional table name
 * that defaults to empty.
 */
package com.obranex.lib.smith.sqlite.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * specifies for class
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SqliteTable {

    String database();

    String table() default "";
}
