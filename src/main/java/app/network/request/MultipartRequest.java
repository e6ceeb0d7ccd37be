/*
 * Builds multipart/form-data POST requests. buildRequest fills a form-type MultipartBuilder with
 * one part per Bundle entry, then posts the result through super.post, bypassing the throwing post
 * override below. Each "file" or "body" entry is sent as a file part under the field name
 * file_field, with its value read as a file path. All other entries, except HEADER_FILE_NAME,
 * become plain text parts. When HEADER_FILE_NAME is present, it sets the filename of every file
 * part.
 */
package app.network.request;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import app.prefs.util.config.NetworkExecutor;
import app.ui.list.StringPair;

import java.io.File;
import java.util.List;

public class MultipartRequest extends ApiRequest {
    @Override
    public Request buildRequest(Object params, String requestTag) {
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MultipartBuilder.FORM);
        if (params != null) {
            // Any non-Bundle params fails this cast with a ClassCastException.
            Bundle bundle = (Bundle) params;
            List<StringPair> paramList = NetworkExecutor.bundleToParams(bundle);

            for (Pair<String, String> pair : paramList) {
                if (pair.first.equalsIgnoreCase("file") || pair.first.equalsIgnoreCase("body")) {
                    String path = pair.second;
                    Uri uri = Uri.parse(path);
                    // Uri.parse followed by toString gives back the same string, so the value is
                    // used as a plain filesystem path.
                    File file = new File(uri.toString());
                    String filename = "";
                    // For example, HEADER_FILE_NAME=photo.jpg with the file /sdcard/a.tmp gives
                    // filename="photo.jpg"; without that key the name is a.tmp.
                    if (bundle.containsKey("HEADER_FILE_NAME")) {
                        filename = bundle.getString("HEADER_FILE_NAME");
                    } else {
                        filename = file.getName();
                    }
                    // The file part's content type is the multipart/form-data media type itself.
                    builder.addPart(
                            Headers.of("Content-Disposition", String.format("form-data; name=\"file_field\"; filename=\"%s\"", filename)
                            ), RequestBody.create(MultipartBuilder.FORM, file));
                } else if (!pair.first.equalsIgnoreCase("HEADER_FILE_NAME")){
                    // HEADER_FILE_NAME only names the file part and is never sent itself. Every
                    // other entry becomes a text part named by its key, with no Content-Type.
                    builder.addPart(
                            Headers.of("Content-Disposition", String.format("form-data; name=\"%s\"", pair.first)),
                            RequestBody.create(null, pair.second));
                }
            }

        }

        RequestBody multipartBody = builder.build();
        // Sets POST directly, so setBody is not used on this path.
        super.post(multipartBody);
        Request request = build();
        return request;
    }

    @Override
    public void setBody(RequestBody body) {
        super.post(body);
    }

    public MultipartRequest(String url) {
        super(url);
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
