/*
 * Bundles raw upload bytes with an HTTP method, URL, header maps and a list of actions. It has no
 * constructor, so all fields start null.
 */
package com.evrinex.sdk.model.requests;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.NovaActions;

import java.util.ArrayList;
import java.util.Map;

public class UploadFileRequest extends BaseResponse{
    public byte[] body;
    public ArrayList<NovaActions.NovaSingleAction> actions;
    public String method;
    public String url;
    public ArrayList<Map<String, String>> headers;

}
