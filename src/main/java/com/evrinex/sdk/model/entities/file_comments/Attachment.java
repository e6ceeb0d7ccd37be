/*
 * Jackson data holder for one comment attachment. Each public field is filled from the JSON key
 * named in its @JsonProperty, keys it does not name are skipped, and a missing key leaves its
 * field null.
 */
package com.evrinex.sdk.model.entities.file_comments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A file attached to a comment (an image), read from the comment's attachments. auth_type tells
 * how the url is fetched (see NovaActions.NovaAuthType).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attachment implements Serializable {
    @JsonProperty("id")
    public String id;
    @JsonProperty("url")
    public String url;
    @JsonProperty("mime_type")
    public String mimeType;
    @JsonProperty("auth_type")
    public String authType;
}
