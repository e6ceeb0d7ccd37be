/*
 * Holds view data: the initial and views objects are kept as raw JSON strings through custom
 * setters, while viewcube_home and version bind by field name.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

public class ViewResponse extends BaseResponse {

    public static final String INITIAL = "initial";
    public static final String VIEWS = "views";


    /**
     * The same-named String fields are JsonIgnore, so Jackson reaches the initial and views keys
     * only through the setters below.
     */
    @JsonIgnore
    public String initial;

    @JsonIgnore
    public String views;

    public String viewcube_home;
    public String version;

    /**
     * A null node keeps the previous value; otherwise the serialized text is trimmed before it is
     * stored.
     */
    @JsonSetter(INITIAL)
    public void setInitial(JsonNode initial) {
        if (initial != null) {
            this.initial = initial.toString().trim();
        }
    }

    @JsonSetter(VIEWS)
    public void setViews(JsonNode views) {
        if (views != null) {
            this.views = views.toString();
        }
    }
}
