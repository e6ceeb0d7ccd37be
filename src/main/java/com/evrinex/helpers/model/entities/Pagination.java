/*
 * Holds paging data read from API JSON, mapping snake_case keys such as page_size onto the fields
 * by their JsonProperty names.
 */
package com.evrinex.helpers.model.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Pagination for the api
 */
public class Pagination implements Serializable {

    public static final long serialVersionUID = 5386857860661575514L;

    @JsonProperty("page_items")
    public int pageItems;
    @JsonProperty("page_size")
    public int pageSize;
    @JsonProperty("next_page")
    public String nextPage;
    @JsonProperty("updates_page")
    public String updatesPage;

}
