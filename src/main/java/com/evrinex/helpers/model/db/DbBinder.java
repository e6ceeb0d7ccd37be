package com.evrinex.helpers.model.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a public entity field to a db column. Only applicable to {@link ElementType#FIELD}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbBinder {
    /**
     * The column name; empty means the field's own name.
     */
    String dbName() default "";

    /**
     * False adds NOT NULL to the column.
     */
    boolean isNullable() default true;
}
