/*
 * Name and value of one HTTP header. The no-argument constructor lets Jackson create the object
 * before it sets the fields.
 */
package com.evrinex.sdk.model.responses;

import java.io.Serializable;

public class ManifestHeader implements Serializable {
    public String name;
    public String value;

    public ManifestHeader() {}

    public ManifestHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
