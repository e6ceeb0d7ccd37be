/*
 * Stores viewer asset files on local storage and serves them back to a WebView. setupOffline
 * installs an HTTP response cache and a WebViewClient. That client answers eligible requests from
 * a stored file when one exists; otherwise it fetches the asset live and queues the request.
 * replyRequest later fetches each queued request again on an AsyncReplier, which writes the body
 * into the persistent folder. The queue is shared between the WebView's request thread and
 * replyRequest's caller, so both lock on it.
 */
package com.evrinex.lmv.bridge.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")

public class OfflineHandler {

    public static final String TAG = "OfflineHandler";
    /**
     * Per-urn folder ending in "/". Stored files are named by the URL's last path segment only, so
     * two URLs with the same last segment map to one file.
     */
    public final String mPersistentPath;
    public final String mCachePath;
    // requests that were not served from storage; replyRequest() fetches and saves them later
    public ArrayList<WebResourceRequest> mInterceptedRequests;

    public OfflineHandler(Context context, String urn) {
        this(context.getExternalFilesDir(null).getPath(),
                context.getExternalCacheDir().getPath(), urn);
    }

    public OfflineHandler(String persistentPath, String cachePath, String urn) {
        mPersistentPath = persistentPath.concat("/Autodesk/Viewer/").concat(urn).concat("/");
        mCachePath = cachePath.concat("/Autodesk/Cache/").concat(urn).concat("/");
        mInterceptedRequests = new ArrayList<>();
    }

    private String concatFullResourceStorageName(Uri url) {
        return mPersistentPath.concat(url.getLastPathSegment());
    }

    /**
     * Replays the request's method and headers on a new HttpURLConnection. Only the first value of
     * each response header is copied into headers, which callers pass on with the stream.
     */
    private InputStream getInputStream(WebResourceRequest request, HashMap<String, String> headers) throws IOException {
        String url = request.getUrl().toString();
        URL urlObj = new URL(url);
        Map<String, String> reqHeaders = null;
        HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();

        urlConnection.setRequestMethod(request.getMethod());

        reqHeaders = request.getRequestHeaders();
        for (Map.Entry<String, String> e : reqHeaders.entrySet()) {
            urlConnection.setRequestProperty(e.getKey(), e.getValue());
        }

        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        Map<String, List<String>> responseHeaders = urlConnection.getHeaderFields();

        for (Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
            headers.put(e.getKey(), e.getValue().get(0));
        }

        return in;
    }

    /**
     * Caches only segments that have an extension, are not .js, .html, .css, .dds, .ico or
     * allstrings.json, and resolve inside the persistent folder. For example, "Model.SVF" passes
     * while "viewer3D.js" does not. A null segment becomes "", which fails the first test, so the
     * path check never sees it.
     */
    private boolean shouldSaveRequestToOffline(WebResourceRequest mRequest) {

        String lastSegment = mRequest.getUrl().getLastPathSegment();
        String mimeType = lastSegment == null ? "" : lastSegment.toLowerCase();
        return mimeType.contains(".") /* only segments with an extension are treated as files */
                && !mimeType.endsWith(".js")
                && !mimeType.endsWith(".html")
                && !mimeType.endsWith(".css")
                && !mimeType.endsWith(".dds")
                && !mimeType.endsWith(".ico")
                && !mimeType.endsWith("allstrings.json")
                && isInsidePersistentPath(mRequest.getUrl());
    }

    private boolean isInsidePersistentPath(Uri url) {
        try {
            File base = new File(mPersistentPath).getCanonicalFile();
            File target = new File(concatFullResourceStorageName(url)).getCanonicalFile();
            // The trailing separator keeps the file strictly under the base folder. A sibling such
            // as ".../urn2/a.bin" shares the prefix ".../urn" but not ".../urn/".
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public class AsyncReplier extends AsyncTask<WebResourceRequest, Integer, Boolean> {

        private AsyncReplier() {
        }

        /**
         * Creates missing folders and the file, then overwrites it in 4 KiB chunks. If writing
         * fails, the partial file is deleted and the error is rethrown as an IOException. The
         * input stream is closed in every case.
         */
        private void readInputStreamToFile(InputStream in, String fullPath) throws IOException {
            try {
                File targetFile = new File(fullPath);
                if (!targetFile.exists()) {
                    File parent = new File(targetFile.getParent());
                    boolean dirCreated = parent.mkdirs();
                    boolean fileCreated = targetFile.createNewFile();
                }
                try (FileOutputStream fos = new FileOutputStream(targetFile, false)) {

                    byte[] buf = new byte[4096];
                    int sz;

                    while ((sz = in.read(buf)) != -1) {
                        fos.write(buf,0,sz);
                    }

                    fos.flush();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    targetFile.delete();
                    throw new IOException(e);
                }

            }
            finally {
                in.close();
            }
        }

        @Override
        public Boolean doInBackground(WebResourceRequest... params) {
            HashMap<String, String> headers = new HashMap<String, String>();
            String filePath = concatFullResourceStorageName(params[0].getUrl());
            try {
                readInputStreamToFile(getInputStream(params[0], headers), filePath);
                String message = "Wrote file to storage: " + filePath;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return (new File(filePath)).exists();

        }
    }

    /**
     * Installs a 600 MiB HttpResponseCache under the cache folder, which HttpURLConnection then
     * uses by default. If installation fails, the error is ignored and requests go uncached.
     */
    private void turnOnCache() {
        try {
            long httpCacheSize = 600 * 1024 * 1024; // 600 MiB
            File httpCacheDir = new File(mCachePath, "http");
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            String message = "HTTP response cache installation failed:" + e;
        }
    }

    // Fetches the intercepted requests again and saves their responses to storage
    public void replyRequest() {
        // Tag 2 keeps replay downloads apart in TrafficStats from the tag 1 set in setupOffline.
        TrafficStats.setThreadStatsTag(2);
        // The list is never cleared, so each call starts a new download for every request queued
        // so far, including ones already saved.
        synchronized (mInterceptedRequests) {
            for (WebResourceRequest request : mInterceptedRequests) {
                new StringBuilder("Replying requests, file: ").append(request.getUrl().getLastPathSegment()).toString();
                new AsyncReplier().execute(request);
            }
        }
    }

    public void setupOffline(WebView webView) {
        // turn the HTTP response cache on
        turnOnCache();
        TrafficStats.setThreadStatsTag(1);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest (WebView view,
              WebResourceRequest request) {

                // Requests that are not eligible, or whose stream could not be opened, keep the
                // superclass result and load as usual.
                WebResourceResponse response = super.shouldInterceptRequest(view, request);

                if (shouldSaveRequestToOffline(request)) {
                    InputStream in = null;
                    HashMap<String, String> headers = new HashMap<String, String>();
                    boolean fileExists = false;
                    // now let's serve/cache any asset file (no js/dds/html/css/ico)
                    try {
                        File f2 = new File(concatFullResourceStorageName(request.getUrl()));
                        fileExists = f2.exists();
                        if (!fileExists) {
                            // reply later
                            synchronized (mInterceptedRequests) {
                                // The request is queued before the live fetch, so replyRequest
                                // retries it even if that fetch throws. The list is locked because
                                // this hook runs off the main thread.
                                mInterceptedRequests.add(request);
                            }
                            // just ask for it
                            in = getInputStream(request, headers);
                        } else {
                            // serve the file saved in storage
                            in = new FileInputStream(f2);

                            // A stored file is served with no saved headers, only this CORS
                            // header.
                            headers.put("Access-Control-Allow-Origin", "*");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (in != null) {
                        String formattedFileExists = String.format("WebView Request (%2$s): %1$s ",
                                request.getUrl().toString(), (fileExists ? "Local" : request.getMethod()));
                        // MIME type and encoding are left null, and the status is always 200, for
                        // both stored and live streams.
                        response = new WebResourceResponse(null, null,
                          HttpURLConnection.HTTP_OK /* OK */, "OK", headers, in);

                    }
                }
                return response;
            }


        });

    }
}
