package com.evrinex.helpers.model.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to describe a foreign key for a db column. Only applicable to {@link ElementType#FIELD}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbForeignKey {
    /**
     * Both default to empty, so a bare annotation names no table or column.
     */
    String dbTableName() default "";

    String dbColumnName() default "";
}
