/*
 * Jackson binding target for layer metadata: a sheet id plus layers keyed by string, each with a
 * name; unknown JSON fields are ignored at both levels.
 */
package com.evrinex.lmv.controller.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaDataContent {
    public String sheet_id;
    public HashMap<String, Layer> layers = new HashMap<>();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Layer {
        public String name;
    }
}
