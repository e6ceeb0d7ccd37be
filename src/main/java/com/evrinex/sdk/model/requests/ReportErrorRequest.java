/*
 * Pairs an arbitrary body object with a title string, both stored as given.
 */
package com.evrinex.sdk.model.requests;

public class ReportErrorRequest {

    public Object body;
    public String title;

    public ReportErrorRequest(Object jiraIssue, String jiraRoute) {
        this.body = jiraIssue;
        this.title = jiraRoute;
    }
}
