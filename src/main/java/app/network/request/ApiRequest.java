/*
 * Builds OkHttp requests from loosely typed parameters. The constructor sets the URL. buildRequest
 * turns the params object into a RequestBody and passes it to the abstract setBody, where each
 * subclass picks the HTTP method, then builds the Request. A Bundle is first scanned for a "file"
 * or "body" entry naming an existing file, whose bytes then replace the params. Otherwise a Bundle
 * becomes a plain-text or form body, a String a plain-text body, a byte array an untyped body, and
 * any other object JSON via Jackson. addHeaders returns the same builder, so it can be chained
 * before buildRequest.
 */
package app.network.request;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import app.prefs.util.config.NetworkExecutor;
import app.ui.list.StringPair;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public abstract class ApiRequest extends Request.Builder {
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");
    /**
     * Kept so GetRequest can rebuild the URL with query parameters on each buildRequest call.
     */
    public String url;

    public ApiRequest(String url) {
        this.url = url;
        // Setting the URL here means build() has one even when a subclass never sets it again.
        url(this.url);
    }

    /**
     * params may be null, a Bundle, a String, a byte[] or any Jackson-serializable object, and
     * requestTag is not read here. GetRequest and MultipartRequest replace this method entirely.
     */
    public Request buildRequest(Object params, String requestTag) {
        StringBuilder result = new StringBuilder();
        result.append("Post request params: ");
        if (params != null && params instanceof Bundle) {
            Bundle bundle = (Bundle) params;
            List<StringPair> paramList = NetworkExecutor.bundleToParams(bundle);

            // an existing file named by a "file" or "body" entry replaces the params with its bytes
            for (Pair<String, String> pair : paramList) {
                if (pair.first.equalsIgnoreCase("file") || pair.first.equalsIgnoreCase("body")) {
                    String path = pair.second;
                    Uri uri = Uri.parse(path);
                    File file = new File(uri.toString());
                    if (file.exists()) {
                        // The buffer is sized from the file length, cast to int.
                        byte[] b = new byte[(int) file.length()];
                        FileInputStream fileInputStream = null;
                        try {
                            fileInputStream = new FileInputStream(file);
                            fileInputStream.read(b);
                            // Replacing params with the byte array sends the request down the
                            // byte[] branch below, and break stops at the first file read without
                            // an exception.
                            params = b;
                            break;
                        } catch (Exception e) {
                            // On a read error params stays the Bundle and the scan moves on to
                            // later entries.
                            e.printStackTrace();
                        } finally {
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }


        }
        // A null params still reaches setBody, so each subclass still picks its HTTP method.
        if (params == null) {
            setBody(null);
        } else {
            RequestBody body = null;

            if (params instanceof Bundle) { // Body type
                Bundle paramsBundle = (Bundle) params;

                if (paramsBundle.containsKey("body")) { // the body's content is sent as plain text

                    final String paramsBody = paramsBundle.getString("body");
                    // If "body" maps to null or a non-String value, setBody is not called at all
                    // on this path.
                    if (paramsBody != null) {
                        result.append("BODY_TYPE: ");
                        result.append(paramsBody);
                        body = RequestBody.create(TEXT_TYPE, paramsBody);
                        setBody(body);
                    }
                } else {
                    // Each entry becomes a form field in list order; for example, entries a=1 and
                    // b=2 give the URL-encoded body a=1&b=2.
                    List<StringPair> paramList = NetworkExecutor.bundleToParams(paramsBundle);
                    FormEncodingBuilder formBuilder = new FormEncodingBuilder();


                    for (int i = 0; i < paramList.size(); ++i) {
                        Pair<String, String> pair = paramList.get(i);

                        formBuilder.add(pair.first, pair.second);
                    }

                    body = formBuilder.build();
                    setBody(body);
                }
            } else if (params instanceof String) { //Text type
                String paramsBody = (String) params;
                body = RequestBody.create(TEXT_TYPE, paramsBody);
                setBody(body);
                result.append(paramsBody);

            } else if (params instanceof byte[]) { //Byte array type
                byte[] paramsBody = (byte[]) params;
                // No media type is given, so the body itself adds no Content-Type.
                body = RequestBody.create(null, paramsBody);
                setBody(body);
            } else { //Is needed to convert it to json
                // A new mapper is made per call. With FAIL_ON_EMPTY_BEANS off, an object with no
                // serializable properties becomes {} instead of raising an error.
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                String paramsBody;
                try {
                    paramsBody = mapper.writeValueAsString(params);
                } catch (JsonProcessingException e) {
                    // Serialization failures reach the caller unchecked.
                    throw new RuntimeException(e);
                }
                body = RequestBody.create(JSON_TYPE, paramsBody);
                setBody(body);
                result.append(paramsBody);

            }
        }
        // build() uses the URL, headers and method set so far on this builder.
        Request request = build();
        return request;
    }

    /**
     * Each subclass maps the body to its HTTP method by calling the matching Request.Builder
     * method on super, because its own public overrides of those methods throw.
     */
    public abstract void setBody(RequestBody body);

    /**
     * Adds one header per Bundle entry rather than replacing existing ones, so repeated calls can
     * give a name several values. A null Bundle leaves the headers unchanged.
     */
    public ApiRequest addHeaders(Bundle headers) {
        if (headers != null) {

            List<StringPair> bundleHeaders = NetworkExecutor.bundleToParams(headers);

            for (Pair<String, String> pair : bundleHeaders) {
                addHeader(pair.first, pair.second);
            }
        }
        return this;
    }
}
