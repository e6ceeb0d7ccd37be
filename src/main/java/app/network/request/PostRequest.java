/*
 * Builds POST requests. ApiRequest.buildRequest passes its body to setBody, which calls super.post
 * and so skips the throwing post override. The public delete, get, post and put overrides throw,
 * so the method can only be chosen through buildRequest.
 */
package app.network.request;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

public class PostRequest extends ApiRequest {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    public void setBody(RequestBody body) {
        // Calling super bypasses the throwing post override below.
        super.post(body);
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
        throw new UnsupportedOperationException("Instead of calling post(), you should call the abstract useHttpMethod()");
    }

    @Override
    public Request.Builder put(RequestBody body) {
        throw new UnsupportedOperationException("This type of request builder is not able to perform PUT requests.");
    }
}
