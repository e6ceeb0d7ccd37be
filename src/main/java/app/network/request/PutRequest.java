/*
 * Builds PUT requests. ApiRequest.buildRequest passes its body to setBody, which calls super.put
 * and so skips the throwing put override. The public delete, get, post and put overrides throw, so
 * the method can only be chosen through buildRequest.
 */
package app.network.request;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

public class PutRequest extends ApiRequest {
    public PutRequest(String url) {
        super(url);
    }

    @Override
    public void setBody(RequestBody body) {
        // Calling super bypasses the throwing put override below.
        super.put(body);
    }

    @Override
    public Request.Builder delete() {
        throw new UnsupportedOperationException("This type of request builder is not able to perform DELETE requests.");
    }

    @Override
    public Request.Builder get() {
        throw new UnsupportedOperationException("This type of request builder is not able to perform GET requests.");
    }

    @Override
    public Request.Builder post(RequestBody body) {
        throw new UnsupportedOperationException("This type of request builder is not able to perform POST requests.");
    }

    @Override
    public Request.Builder put(RequestBody body) {
        throw new UnsupportedOperationException("Instead of calling put(), you should call the abstract useHttpMethod()");
    }
}
