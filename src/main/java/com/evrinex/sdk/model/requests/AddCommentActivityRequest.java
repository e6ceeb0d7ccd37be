/*
 * Holds the text of a comment in content.
 */
package com.evrinex.sdk.model.requests;

public class AddCommentActivityRequest {

    public String content;

    public AddCommentActivityRequest(String pContent)
    {
        content = pContent;
    }
}
