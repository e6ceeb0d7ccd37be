/*
 * Holds two flags read by Jackson from a sheet's extensions JSON; each defaults to false when its
 * key is absent.
 */
package com.evrinex.sdk.model.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SheetEntityExtensions implements Serializable {

    public static final long serialVersionUID = -5497324027982245831L;

    @JsonProperty("fusion360_animation")
    public boolean isFusion360Animation;

    @JsonProperty("cam360")
    public boolean isCam360;

}
