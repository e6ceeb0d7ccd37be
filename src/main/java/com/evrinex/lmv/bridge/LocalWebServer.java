/*
 * Serves the app's viewer files over a local NanoHTTPD server, extracting each file from the
 * "viewer" assets folder into a home directory the first time it is requested. createServer loads
 * plugins through ServiceLoader into a static MIME-to-plugin map and then builds the instance.
 * Each request runs serve, then respond (OPTIONS and CORS), then defaultRespond (path checks,
 * asset extraction, directory redirect), then a plugin or serveFile, which handles ETags and a
 * single byte range. clearViewerCache and clearOfflineDataFiles wipe the extracted copies and the
 * data folder.
 */
package com.evrinex.lmv.bridge;

import android.content.Context;
import android.content.res.AssetManager;

import fi.iki.elonen.InternalRewrite;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.WebServerPlugin;
import fi.iki.elonen.WebServerPluginInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public class LocalWebServer extends NanoHTTPD
{
    public static final String TAG = "LocalWebServer";
    /**
     * Sent as Access-Control-Max-Age: 151200 seconds, which is 42 hours, for browsers to cache
     * preflight results.
     */
    public static final int MAX_AGE = 151200;
    /**
     * Static map from MIME type to plugin, shared by every instance. registerPluginForMimeType
     * fills it, and defaultRespond and canServeUri read it on each request.
     */
    public static Map<String, WebServerPlugin> mimeTypeHandlers = new HashMap<>();
    public static LocalWebServer mInstance = null;
    /**
     * Held weakly, so the server does not keep the Context alive; once it is collected,
     * canServeUri returns false and requests end in 404.
     */
    public WeakReference<Context> mContext;
    public static final String ACCESS_CONTROL_ALLOW_HEADER_PROPERTY_NAME = "AccessControlAllowHeader";
    public static final String DEFAULT_ALLOWED_HEADERS = "origin,accept,content-type";
    public static final String ALLOWED_METHODS = "GET, POST, PUT, DELETE, OPTIONS, HEAD";
    /**
     * Value sent as Access-Control-Allow-Origin; null turns off both the OPTIONS short-circuit and
     * all CORS headers.
     */
    public String cors;
    public boolean quiet;
    /**
     * Extracted assets are written to and served from mRootDir; mDataDir is a subfolder of it.
     */
    public File mRootDir;
    public File mDataDir;


    public LocalWebServer(String host, int port, boolean quiet, String cors, WeakReference<Context> context, String homeDirPath, String dataDirName)
    {
        super(host, port);
        this.quiet = quiet;
        this.cors = cors;
        this.mContext = context;

        mRootDir = new File(homeDirPath);
        if (!mRootDir.exists())
        {
            mRootDir.mkdirs();
        }

        // The data folder sits inside the root, so clearViewerCache has to exclude it by name to
        // keep it.
        mDataDir = new File(homeDirPath + "/" + dataDirName);
        if (!mDataDir.exists())
        {
            mDataDir.mkdirs();
        }
    }


    public static LocalWebServer createServer(WeakReference<Context> mContext, String host, int port, boolean quiet, String cors, String homeDirPath, String dataDirName)
    {
        // A single config map is passed to the initialize method of every plugin registered in
        // this call.
        Map<String, String> config = new HashMap<>();
        config.put("host", host);
        config.put("port", port + "");
        config.put("quiet", String.valueOf(quiet));
        config.put("home", homeDirPath);

        // ServiceLoader finds WebServerPluginInfo implementations declared on the classpath. Each
        // MIME type they list gets its own plugin, and a later entry for the same type replaces an
        // earlier one in the map.
        for (WebServerPluginInfo service : ServiceLoader.load(WebServerPluginInfo.class))
        {
            for (final String mime : service.getMimeTypes())
            {
                registerPluginForMimeType(mime, service.getWebServerPlugin(mime), config);
            }
        }

        // Plugins are registered before the instance exists, and mInstance is overwritten on every
        // call, so it keeps only the latest server.
        mInstance = new LocalWebServer(host, port, quiet, cors, mContext, homeDirPath, dataDirName);

        return mInstance;
    }


    public static void registerPluginForMimeType(String indexSuffix, WebServerPlugin handler, Map<String, String> config)
    {
        // A null suffix or null handler is ignored; otherwise the plugin is stored and initialised
        // at once with config.
        if (indexSuffix != null && handler != null)
        {
            mimeTypeHandlers.put(indexSuffix, handler);
            handler.initialize(config);
        }
    }


    public void clearOfflineDataFiles()
    {
        // No exclusions: everything under the data folder goes, and then the folder itself.
        deleteDirectory(mDataDir, null);
    }


    public void clearViewerCache()
    {
        // The exclusion matches mDataDir's name at every depth, because deleteDirectory passes it
        // down recursively. The root cannot be removed while the data folder remains, because
        // File.delete fails on a non-empty directory.
        File exclude[] = new File[1];
        exclude[0] = mDataDir;
        deleteDirectory(mRootDir, exclude);
    }


    private void deleteDirectory(File file, File[] exculde)
    {
        if (file.exists())
        {
            String fileName[] = file.list();
            for (String temp : fileName)
            {
                File tempFile = new File(file.getPath(), temp);
                boolean shouldStay = false;
                if (exculde != null)
                {
                    for (File ex : exculde)
                    {
                        // Matches the bare entry name only, not a full path.
                        if (temp.equals(ex.getName()))
                        {
                            shouldStay = true;
                            break;
                        }
                    }
                }

                if (!shouldStay)
                {
                    //recursive delete folder
                    if (tempFile.isDirectory())
                    {
                        // Children are removed first because File.delete removes only empty
                        // directories.
                        deleteDirectory(tempFile, exculde);
                    }

                    tempFile.delete();
                }
            }
            // Removes the directory itself; this silently does nothing if excluded entries are
            // still inside.
            file.delete();
        }
    }


    @Override
    public Response serve(IHTTPSession session)
    {
        final String method = session.getMethod().toString();

        IHTTPSession hack = session;
        Map<String, String> header = hack.getHeaders();
        Map<String, String> parms = hack.getParms();
        String uri = hack.getUri();

        // Unless quiet, logs the method, the URI and every header and parameter to standard
        // output.
        if (!quiet)
        {
            System.out.println(method + " '" + uri + "' ");

            Map<String, String> headers = header;
            String key;
            Iterator<String> e;
            // The print sits in the loop's update clause, so each key is read in the body and
            // printed right after.
            for (e = headers.keySet().iterator(); e.hasNext(); System.out.println("  HDR: '" + key + "' = '" + headers.get(key) + "'"))
            {
                key = e.next();
            }

            for (e = parms.keySet().iterator(); e.hasNext(); System.out.println("  PRM: '" + key + "' = '" + parms.get(key) + "'"))
            {
                key = e.next();
            }
        }
        return respond(Collections.unmodifiableMap(header), session, uri);
    }


    private Response respond(Map<String, String> headers, IHTTPSession session, String uri)
    {
        Response response;

        // With CORS on, a preflight OPTIONS request gets an empty 200 without touching any files;
        // other methods go through defaultRespond.
        if (cors != null && Method.OPTIONS.equals(session.getMethod()))
        {
            response = newFixedLengthResponse(Response.Status.OK, "text/plain", null, 0L);
        }
        else
        {
            response = defaultRespond(headers, session, uri);
        }

        // CORS headers are added to whatever response came back, including 403 and 404.
        return cors != null ? addCORSHeaders(response, cors) : response;
    }


    private Response defaultRespond(Map<String, String> headers, IHTTPSession session, String uri)
    {
        // Normalises the URI: trims it, turns platform separators into '/', and drops any query
        // string, so "/index.html?v=2" becomes "/index.html".
        uri = uri.trim()
                .replace(File.separatorChar, '/');
        if (uri.indexOf('?') >= 0)
        {
            uri = uri.substring(0, uri.indexOf('?'));
        }

        // Rejects "../" and any path whose canonical form leaves mRootDir before canServeUri can
        // write anything to disk.
        if (uri.contains("../") || !isInsideRoot(new File(mRootDir, uri)))
        {
            return getForbiddenResponse("Won't serve ../ for security reasons.");
        }

        // canServeUri also extracts a matching asset into mRootDir, so once it returns true for an
        // asset, f below exists.
        if (!canServeUri(uri, mRootDir))
        {
            return getNotFoundResponse();
        }

        File homeDir = mRootDir;

        File f = new File(homeDir, uri);
        // A directory requested without a trailing slash is redirected to the same path with "/"
        // added, for example "/docs" to Location "/docs/".
        if (f.isDirectory() && !uri.endsWith("/"))
        {
            uri += "/";
            Response res = newFixedLengthResponse(Response.Status.REDIRECT, "text/html", "<html><body>Redirected: <a href=\"" +
                    uri + "\">" + uri + "</a></body></html>");
            res.addHeader("Location", uri);
            return res;
        }

        Response response = null;
        String mime = getMimeTypeForFile(uri);
        WebServerPlugin plugin = mimeTypeHandlers.get(mime);
        // A plugin registered for the file's MIME type takes precedence over plain file serving
        // when it accepts the uri.
        if (plugin != null && plugin.canServeUri(uri, mRootDir))
        {
            response = plugin.serveFile(uri, headers, session, f, mime);
            // A plugin may answer with an InternalRewrite; the request is then run again through
            // respond with the rewrite's uri and headers.
            if (response != null && response instanceof InternalRewrite)
            {
                InternalRewrite cgiResponse = (InternalRewrite) response;
                response = respond(cgiResponse.getHeaders(), session, cgiResponse.getUri());
            }
        }
        else
        {
            response = serveFile(uri, headers, f, mime);
        }

        // A null result from a plugin or from serveFile becomes 404.
        return response != null ? response : getNotFoundResponse();
    }


    private Response serveFile(String uri, Map<String, String> header, File file, String mime)
    {
        Response res;
        // The ETag is the hex hashCode of the absolute path plus modification time plus length, so
        // it changes when the file is rewritten or resized. An IOException anywhere below becomes
        // 403.
        try
        {
            // Calculate etag
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + file.length()).hashCode());

            // Support (simple) skipping:
            long startFrom = 0;
            // An endAt of -1 means "to the end of the file". "bytes=100-199" gives 100 and 199.
            // With "bytes=100-", startFrom becomes 100, parsing the empty end throws, and endAt
            // stays -1. With "bytes=-500", minus is 0, so nothing is parsed and startFrom stays 0.
            long endAt = -1;
            String range = header.get("range");
            if (range != null)
            {
                if (range.startsWith("bytes="))
                {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    try
                    {
                        if (minus > 0)
                        {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    }
                    catch (NumberFormatException ex)
                    {
                        String error = "Error while serving file. " + ex.getMessage();
                    }
                }
            }

            // Change return code and add Content-Range header when skipping is requested
            long fileLen = file.length();
            // If-Range that is absent or equal to the ETag allows a partial response; any other
            // value sends the request to the non-range branches.
            boolean headerIfRangeMissingOrEqualToEtag = true;
            String headerIfRange = header.get("if-range");
            if (headerIfRange != null && !etag.equals(headerIfRange))
            {
                headerIfRangeMissingOrEqualToEtag = false;
            }

            // If-None-Match of "*" or equal to the ETag makes the request a candidate for 304.
            boolean headerIfNoneMatchPresentAndMatching = false;
            String headerIfNoneMatch = header.get("if-none-match");
            if (headerIfNoneMatch != null && ("*".equals(headerIfNoneMatch) || headerIfNoneMatch.equals(etag)))
            {
                headerIfNoneMatchPresentAndMatching = true;
            }

            if (headerIfRangeMissingOrEqualToEtag && range != null && startFrom >= 0 && startFrom < fileLen)
            {
                // range request that matches current etag
                // and the startFrom of the range is satisfiable
                if (headerIfNoneMatchPresentAndMatching)
                {
                    // range request that matches current etag
                    // and the startFrom of the range is satisfiable
                    // would return range from file
                    // respond with not-modified
                    res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                }
                else
                {
                    // Clamps the end: on a 1000-byte file, "bytes=100-5000" gives endAt 999,
                    // dataLen 900 and Content-Range "bytes 100-999/1000".
                    if (endAt < 0 || endAt >= fileLen)
                    {
                        endAt = fileLen - 1;
                    }

                    long newLen = endAt - startFrom + 1;
                    // An end before the start yields a zero-length body rather than a negative
                    // length.
                    if (newLen < 0)
                    {
                        newLen = 0;
                    }

                    final long dataLen = newLen;
                    FileInputStream fis = new FileInputStream(file);
                    // Positions the stream at startFrom, so the dataLen bytes sent begin there.
                    fis.skip(startFrom);

                    res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, fis, dataLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", "" + dataLen);
                    res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            }
            else
            {
                if (headerIfRangeMissingOrEqualToEtag && range != null && startFrom >= fileLen)
                {
                    // return the size of the file
                    // 4xx responses are not trumped by if-none-match
                    res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    res.addHeader("Content-Range", "bytes */" + fileLen);
                    res.addHeader("ETag", etag);
                }
                else if (range == null && headerIfNoneMatchPresentAndMatching)
                {
                    // full-file-fetch request. Tags match, respond with not-modified
                    res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                }
                else if (!headerIfRangeMissingOrEqualToEtag && headerIfNoneMatchPresentAndMatching)
                {
                    // if-range doesn't match but if-none-match does, respond with not-modified
                    res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                }
                else
                {
                    // respond with full file
                    res = newFixedFileResponse(file, mime);
                    res.addHeader("Content-Length", "" + fileLen);
                    res.addHeader("ETag", etag);
                }
            }
        }
        catch (IOException ioe)
        {
            // Failure to open or read the file is reported as 403, not 500.
            res = getForbiddenResponse("Reading file failed.");
        }

        return res;
    }


    private Response newFixedFileResponse(File file, String mime) throws FileNotFoundException
    {
        Response res;
        // Sends the whole file and advertises Accept-Ranges, so clients may follow up with range
        // requests.
        res = newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), (int) file.length());
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }


    public static Response newFixedLengthResponse(Response.IStatus status, String mimeType, String txt)
    {
        // Hides NanoHTTPD's text variant, so text responses built through this class advertise
        // Accept-Ranges; the 403 and 404 helpers call NanoHTTPD directly and omit it.
        Response response = NanoHTTPD.newFixedLengthResponse(status, mimeType, txt);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }


    private boolean isInsideRoot(File file)
    {
        try
        {
            String root = mRootDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Canonical paths resolve ".." and symlinks. Appending the separator means the prefix
            // must be a whole directory, so root "/data/www" does not admit "/data/www2/x". A
            // failure counts as outside.
            return path.equals(root) || path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
        }
        catch (IOException ex)
        {
            return false;
        }
    }


    private boolean canServeUri(String uri, File homeDir)
    {
        boolean canServeUri = false;

        // Once the Context is collected, nothing can be served and the request ends in 404.
        if (mContext.get() == null)
        {
            return false;
        }

        AssetManager assetManager = mContext.get()
                .getAssets();

        InputStream inputStream = null;
        try
        {
            // URIs containing "OfflineFiles" are never looked up in assets; they are served only
            // from files already on disk or through a plugin.
            if (!uri.contains("OfflineFiles"))
            {
                // The asset path is "viewer" plus the uri, so "/index.html" opens
                // "viewer/index.html". A missing asset throws and leaves the stream null.
                inputStream = assetManager.open("viewer" + uri);
            }
        }
        catch (IOException ex)
        {
            String error = "Error opening asset manager. " + ex.getMessage();
        }

        // Copies the asset to disk on its first request; an existing copy is reused, not
        // refreshed.
        File file = createFileFromInputStream(inputStream, uri);
        canServeUri = file != null && file.exists();

        // With no file on disk, falls back to asking the plugin registered for the URI's MIME
        // type.
        if (!canServeUri)
        {
            String mime = getMimeTypeForFile(uri);
            WebServerPlugin plugin = mimeTypeHandlers.get(mime);
            if (plugin != null)
            {
                canServeUri = plugin.canServeUri(uri, homeDir);
            }
        }
        return canServeUri;
    }


    private String calculateAllowHeaders()
    {
        // The system property AccessControlAllowHeader, when set, replaces the default header
        // list.
        return System.getProperty(ACCESS_CONTROL_ALLOW_HEADER_PROPERTY_NAME, DEFAULT_ALLOWED_HEADERS);
    }


    public Response getForbiddenResponse(String s)
    {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "FORBIDDEN: " + s);
    }


    public Response getNotFoundResponse()
    {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
    }


    private File createFileFromInputStream(InputStream inputStream, String uri)
    {
        try
        {
            // The copy goes to the root path plus the uri, mirroring the asset layout under
            // "viewer".
            File file = new File(mRootDir.getAbsolutePath() + uri);
            if (!file.exists())
            {
                // nothing to copy from
                if (inputStream == null)
                {
                    return null;
                }
                // Creates parent folders first, so "/js/app.js" creates root/js.
                String subPath = uri.substring(0, uri.lastIndexOf("/"));
                File dirs = new File(mRootDir.getAbsolutePath() + subPath);
                if (!dirs.exists())
                {
                    dirs.mkdirs();
                }
                OutputStream outputStream = new FileOutputStream(file);
                byte buffer[] = new byte[1024];
                int length = 0;

                // Copies in 1024-byte chunks until read returns -1.
                while ((length = inputStream.read(buffer)) > 0)
                {
                    outputStream.write(buffer, 0, length);
                }

                outputStream.close();
                inputStream.close();
            }
            else if (inputStream != null)
            {
                // When a copy already exists, the asset stream is just closed and the existing
                // file is returned.
                inputStream.close();
            }

            return file;
        }
        catch (IOException ex)
        {
            String error = "Error creating file from input stream. " + ex.getMessage();
        }
        // Returns null after an IOException, which canServeUri treats as not servable from assets.
        return null;
    }


    public Response addCORSHeaders(Response resp, String cors)
    {
        // Credentials are allowed together with the configured origin on every response.
        resp.addHeader("Access-Control-Allow-Origin", cors);
        String allowHeaders = calculateAllowHeaders();
        resp.addHeader("Access-Control-Allow-Headers", allowHeaders);
        resp.addHeader("Access-Control-Allow-Credentials", "true");
        // ALLOWED_METHODS is advertised for every request, regardless of the method used.
        resp.addHeader("Access-Control-Allow-Methods", ALLOWED_METHODS);
        resp.addHeader("Access-Control-Max-Age", "" + MAX_AGE);
        return resp;
    }
}
