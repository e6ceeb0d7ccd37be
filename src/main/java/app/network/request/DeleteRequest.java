/*
 * Builds DELETE requests. setBody drops the body it is given and sets the method through
 * super.delete(). The public delete, get, post and put overrides throw, so the method can only be
 * chosen through buildRequest.
 */
package app.network.request;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

public class DeleteRequest extends ApiRequest {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    public void setBody(RequestBody body) {
        // Calling super skips the throwing delete override below.
        super.delete();
    }

    @Override
    public Request.Builder delete() {
        throw new UnsupportedOperationException("Instead of calling delete(), you should call the abstract useHttpMethod()");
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
        throw new UnsupportedOperationException("This type of request builder is not able to perform PUT requests.");
    }
}
