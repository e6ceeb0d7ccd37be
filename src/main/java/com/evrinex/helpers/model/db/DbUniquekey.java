package com.evrinex.helpers.model.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to describe a a unique key for a db column. Only applicable to {@link ElementType#FIELD}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbUniquekey {
    /**
     * Defaults to empty, so no key name is set unless given.
     */
    public String uniqueKey() default "";
}
