/*
 * Name/value pair from JSON; value is Object, so Jackson accepts any JSON type.
 */
package com.evrinex.sdk.model.entities.file_comments;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Tag implements Serializable {
    @JsonProperty("name")
    public String name;
    @JsonProperty("value")
    public Object value;
}
