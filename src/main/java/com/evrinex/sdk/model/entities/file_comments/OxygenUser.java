/*
 * Jackson-mapped comment author: display name, id and avatar from the oxygen_user object.
 */
package com.evrinex.sdk.model.entities.file_comments;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class OxygenUser implements Serializable {
    @JsonProperty("name")
    public String name;
    @JsonProperty("id")
    public String id;
    @JsonProperty("avatar")
    public String avatar;
}
