/*
 * Models the response to opening a public link: Jackson fills the manifest and the file info, and
 * the manifest's custom setters turn raw JSON nodes into strings and a header map. The headers
 * array is re-serialized, read back as a list of name/value entries, and flattened into a map that
 * getHeaders returns, while messages are kept only as raw JSON text.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import app.download.AppUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OpenPublicLinkResponse extends BaseResponse implements Serializable {

    @JsonProperty("manifest")
    public PublicLinkManifest manifest;
    @JsonProperty("file_info")
    public FileEntity fileInfo;

    public static class PublicLinkManifest implements Serializable {
        public BaseApiEntitiesList<SheetEntity> sheets;
        public String authHeaders;
        public HashMap<String, String> authHeadersList;
        public @JsonIgnore
        String messagesRaw;

        /**
         * Stores the raw headers JSON, then builds a name-to-value map from it; an entry whose
         * name repeats overwrites the earlier one, so the last wins. If reading fails, the stack
         * trace is printed and the map keeps its previous value, which may be null.
         */
        @JsonSetter("headers")
        public void setHeadersJson(JsonNode headersJson) {

            if (headersJson != null) {
                try {
                    authHeaders = headersJson.toString();
                    ArrayList<ManifestHeader> headersList =
                            AppUtils.readList(authHeaders, ManifestHeader.class);
                    authHeadersList = new HashMap<>();

                    for (ManifestHeader header : headersList) {
                        authHeadersList.put(header.name, header.value);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @JsonSetter("messages")
        public void setMessageRaw(JsonNode messages) {
            if (messages != null) {
                messagesRaw = messages.toString();
            }
        }
    }

    /**
     * Returns null when no manifest was parsed, and also when the manifest carried no headers or
     * reading them failed.
     */
    public HashMap<String, String> getHeaders() {
        return manifest != null ? manifest.authHeadersList : null;
    }

}
