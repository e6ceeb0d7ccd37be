/*
 * Holds a project name and an integer type, stored as given.
 */
package com.evrinex.sdk.model.requests;

public class CreateProjectRequest {
    public String name;
    public int type;

    public CreateProjectRequest(String pName, int pType) {
        this.name = pName;
        this.type = pType;
    }
}
