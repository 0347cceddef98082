package com.obranex.lib.smith.sqlite.a;

import com.obranex.lib.smith.sqlite.e.SqliteType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * sqlite column specifies for Field
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SqliteColumn {

    /**
     * column name(default is field-name by snake-case)
     */
    String value() default "";

    /**
     * sqlite data-type; default is infer by field's type
     */
    SqliteType type() default SqliteType.AUTO;

    /**
     * is primary key
     */
    boolean id() default false;

    /**
     * is integer-autoincrement for primary key when `id=true`
     */
    boolean autoincrement() default false;

    /**
     * is not null; default is null
     */
    boolean notnull() default false;

    /**
     * specify index name list
     */
    String[] index() default {};

    /**
     * specify unique group name list
     */
    String[] unique() default {};
}
