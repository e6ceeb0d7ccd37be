/*
 * Extends the library's downloader by decorating each connection it creates: after the base class
 * builds the HttpURLConnection, every entry of a Map extra with a non-null key and value is set as
 * a request property.
 */
package app.platform.sdk.images.loader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * The image loader's downloader: a request whose display options carry a header map
 * (DisplayImageOptions.extraForDownloader, e.g. an Authorization header) sends those headers.
 */
public class AppImageDownloader extends BaseImageDownloader {

    public AppImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        final HttpURLConnection connection = super.createConnection(url, extra);
        // Any other extra, including null, leaves the connection exactly as the base class made
        // it.
        if (extra instanceof Map) {
            for (Map.Entry<?, ?> header : ((Map<?, ?>) extra).entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    // Keys and values go through toString; setRequestProperty replaces an earlier
                    // value for the same header name.
                    connection.setRequestProperty(header.getKey().toString(), header.getValue().toString());
                }
            }
        }
        return connection;
    }
}
