package com.evrinex.helpers.model.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to describe a an index for a db column. Only applicable to {@link ElementType#FIELD}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbIndex {
    /**
     * Defaults to empty, so no index name is set unless given.
     */
    public String dbIndexName() default "";
}
