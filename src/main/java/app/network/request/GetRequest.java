/*
 * Builds GET requests by putting Bundle entries into the URL's query string instead of a body.
 * buildRequest is overridden, so ApiRequest's body handling never runs, and any non-Bundle params
 * is rejected with a ClassCastException. Each call starts again from the url field, so parameters
 * from an earlier call are not carried over.
 */
package app.network.request;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import app.ui.list.StringPair;
import app.prefs.util.config.NetworkExecutor;

import java.util.List;

public class GetRequest extends ApiRequest {
    public final void appendParams(Uri uri, Bundle params) {
        if (params != null) {
            Uri.Builder uriBuilder = uri.buildUpon();
            List<StringPair> stringParams = NetworkExecutor.bundleToParams(params);
            for (Pair<String, String> s : stringParams) {
                uriBuilder.appendQueryParameter(s.first, s.second);
            }
            uri = uriBuilder.build();
        }
        url(uri.toString());
    }

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public Request buildRequest(Object params, String requestTag) {
        if (params == null) {
            appendParams(Uri.parse(super.url), null);
        } else {
            if (params instanceof Bundle) {
                appendParams(Uri.parse(super.url), (Bundle)params);
            } else {
                throw new ClassCastException("You must send a bundle to NetworkTools if using GET request");
            }
        }
        Request request = build();
        return request;
    }

    @Override
    public void setBody(RequestBody body) {
        // Not called by this class's buildRequest; if called, it sets GET.
        super.get();
    }
}
