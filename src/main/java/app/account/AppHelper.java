/*
 * Static helpers shared across the app. They resolve picked URIs to readable file paths, manage
 * the app's accounts and auth tokens in AccountManager, clear downloaded files and their database
 * rows, choose what to fetch before a file can be viewed, and format relative dates,
 * notifications, SQL fragments and analytics buckets. The picker path runs getFileInfo, then
 * queryFileInfo, then copyUriToCache, then isInsideDirectory. Service requests go through
 * sendWithCallback, which shares the static receiver and token-to-callback map declared below.
 * Deletion runs from deleteFileData through clearThumbnailCache and deleteSheet, ending in
 * deleteFileAsync. The rest are stateless utilities, apart from the lazily filled feature caches.
 */
package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FileEntity.ModelType;
import com.evrinex.sdk.model.entities.FileEntity.TranslationStatus;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.ThumbnailWithRefreshData;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.util.ClassUtil;

import app.prefs.ConfigIds;
import app.ui.list.PickedFileInfo;
import app.download.AppUtils;
import app.download.DownloadStatus.DownloadState;
import app.prefs.util.config.NetworkExecutor;
import app.service.PendingCallback;
import app.service.ResultCallback;
import app.service.ServiceResultReceiver;
import app.common.util.service.wakeful.WakefulIntentService;
import app.core.AppContext;
import app.res.BoolResources;
import app.res.ColorResources;
import app.res.DrawableResources;
import app.res.ResourceIds2;
import app.res.SessionManager;
import app.fileui.TimeOffset;
import app.query.ColumnList;
import app.query.Joins.JoinType;
import app.network.file.task.DeleteFileTask;
import app.network.file.task.FileManifestListener;
import app.network.file.task.ManifestCallbacks;
import app.network.file.task.ManifestListenerAdapter;
import app.sync.state.SyncState;
import app.util.Log;

import f.f.b.a.d.n.u;
import f.f.b.a.d.n.v;
import f.f.b.a.d.n.w;
import f.f.b.a.d.n.x;
import f.f.b.a.i.h.b0;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import f.f.b.a.n.az0;
import f.f.b.a.n.dj;
import f.f.b.a.n.ey0;
import f.f.b.a.n.ft0;
import f.f.b.a.n.h5;
import f.f.b.a.n.kg;
import f.f.b.a.n.qy0;
import f.f.b.a.n.wr0;
import f.f.b.a.n.xr0;
import f.f.b.a.n.xx0;
import f.f.b.a.n.xy0;
import f.f.b.a.n.yb;
import f.f.b.a.n.zr0;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {
    /**
     * Filled by isWatch on its first call that reaches the feature check, and then kept for the
     * process lifetime. Null means the package manager has not been asked yet; no method here
     * resets it.
     */
    public static Boolean isWatchCache;
    /**
     * Filled by hasCnGoogleFeature from whichever Context it first receives. Later calls return
     * the cached answer without asking the package manager again.
     */
    public static Boolean hasCnGoogleCache;
    /**
     * Created and registered for the accessor broadcast action by the first sendWithCallback call.
     * Its non-null value is what stops later calls from registering a second receiver.
     */
    public static ServiceResultReceiver accessorReceiver;
    /**
     * Maps each request token made in sendWithCallback to the callback handed in with that
     * request. Entries are only added here, keyed by a fresh random UUID each time.
     */
    public static HashMap<String, ResultCallback> accessorCallbacks;
    public static PendingCallback cachedService;
    public static Boolean cachedFlag;

    /**
     * Turns a picked URI into a PickedFileInfo with a path and display name. Storage-framework
     * document URIs are routed by provider authority first; any that are not handled there fall
     * back to a scheme check. Content URIs go to queryFileInfo, which can copy the data into the
     * cache when no real path exists. Null input gives an empty PickedFileInfo.
     */
    public static PickedFileInfo getFileInfo(Context context, Uri uri) {
        PickedFileInfo fileInfo;
        Uri mediaUri = null;
        if (context == null || uri == null) {
            fileInfo = new PickedFileInfo();
        } else {
            boolean queryContent = false;
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String[] split;
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    split = DocumentsContract.getDocumentId(uri).split(":");
                    // The document id has the form volume:relative-path. For example,
                    // "primary:Download/a.pdf" becomes the external storage directory plus
                    // "/Download/a.pdf". Any other volume falls through to the content-scheme
                    // query below.
                    if ("primary".equalsIgnoreCase(split[0])) {
                        String path = Environment.getExternalStorageDirectory() + "/" + split[1];
                        return new PickedFileInfo(path, getFileName(path));
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String documentId = DocumentsContract.getDocumentId(uri);
                    try {
                        Uri downloadUri;
                        // From API 26 the download document URI itself is queried. Older releases
                        // need the numeric document id appended to the public downloads content
                        // URI.
                        if (Build.VERSION.SDK_INT >= 26) {
                            downloadUri = uri;
                        } else {
                            downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId).longValue());
                        }
                        return queryFileInfo(context, downloadUri, null, null);
                    } catch (NumberFormatException e) {
                        String message = "Number Format Exception " + e;
                        queryContent = true;
                    }
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    split = DocumentsContract.getDocumentId(uri).split(":");
                    String mediaType = split[0];
                    // The document id looks like "image:42". The type before the colon picks the
                    // MediaStore collection, and the number after it is bound to the "_id=?"
                    // selection below.
                    if ("image".equals(mediaType)) {
                        mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(mediaType)) {
                        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(mediaType)) {
                        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return queryFileInfo(context, mediaUri, "_id=?", new String[]{split[1]});
                } else if ("com.google.android.apps.docs.storage".equals(uri.getAuthority())) {
                    // Drive documents have no local path mapping, so they are always resolved by
                    // querying the provider.
                    queryContent = true;
                }
            }
            // This is reached for non-document URIs, for document URIs the branches above did not
            // return from, and for those flagged to be queried.
            if (queryContent || "content".equalsIgnoreCase(uri.getScheme())) {
                fileInfo = queryFileInfo(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                String path = uri.getPath();
                return new PickedFileInfo(toExistingFileUri(path), getFileName(path));
            } else if (uri.getPath() != null) {
                String toExistingFileUri = toExistingFileUri(uri.getPath());
                return new PickedFileInfo(toExistingFileUri, getFileName(toExistingFileUri));
            } else {
                fileInfo = new PickedFileInfo();
            }
        }
        return fileInfo;
    }

    public static String toExistingFileUri(String vidUri) {
        if (vidUri == null) {
            return null;
        }
        String uriToPlay;
        if (vidUri.startsWith("file://")) {
            uriToPlay = vidUri;
        } else {
            String stripped = vidUri;
            // Every leading slash is removed, so "///x" and "/x" both give "x" before the scheme
            // is added.
            while (stripped.startsWith("/")) {
                stripped = stripped.substring(1);
            }
            uriToPlay = Log.format("file://", stripped);
        }
        if (new File(uriToPlay).exists()) {
            return uriToPlay;
        }
        return vidUri;
    }

    /**
     * Adds a column to a table only when the table does not already have it, so schema upgrades
     * can be re-run. The table, column and type are concatenated into the SQL rather than bound,
     * so callers must pass plain identifiers.
     */
    public static void addColumnIfMissing(SQLiteDatabase database, String tableName, String columnName, String columnType) {
        boolean present = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still gives a cursor with the table's column names. That
            // is enough for getColumnIndex, which returns -1 for a missing column.
            cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor.getColumnIndex(columnName) != -1) {
                present = true;
            }
        } catch (Exception ex) {
            AppUtils.getDefaultLabel();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!present) {
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType + " ");
            AppUtils.getDefaultLabel();
            new StringBuilder("Added column ").append(columnName).append(" of type ").append(columnType).append(" to table ").append(tableName).toString();
            return;
        }
        AppUtils.getDefaultLabel();
        new StringBuilder("Column ").append(columnName).append(" already exists in table ").append(tableName).toString();
    }

    /**
     * Removal is asynchronous. Its outcome reaches the given AccountManagerCallback, and a null
     * account is silently skipped.
     */
    public static void removeAccount(Context context, Account account, AccountManagerCallback accountManagerCallback) {
        new StringBuilder("Removed account ").append(account).toString();
        if (account != null) {
            AccountManager.get(context).removeAccount(account, accountManagerCallback, null);
        }
    }

    /**
     * Sends an intent to WakefulIntentService tagged with a new token and stores the callback
     * under that token. The same token is returned, so the caller can match later results to this
     * request. Both shared statics are created lazily on the first call.
     */
    public static String sendWithCallback(Context ctx, Intent intent, ResultCallback callback) {
        if (accessorCallbacks == null) {
            accessorCallbacks = new HashMap<>();
        }
        // The receiver is registered before any work is sent, so a result broadcast cannot arrive
        // before there is a receiver. The null check keeps it to a single registration.
        if (accessorReceiver == null) {
            accessorReceiver = new ServiceResultReceiver();
            IntentFilter intentFilter = new IntentFilter("BROADCAST_ACTION_ACCESSOR_BROADCAST");
            LocalBroadcastManager.getInstance(ctx).registerReceiver(accessorReceiver, intentFilter);
        }
        // A random UUID per call keeps two requests in flight from sharing a map entry.
        String uuid = UUID.randomUUID().toString();
        intent.putExtra("INTENT_ACCESSOR_TOKEN", uuid);
        accessorCallbacks.put(uuid, callback);
        WakefulIntentService.sendWakefulWork(ctx, intent);
        return uuid;
    }

    /**
     * Returns true only when the device reports the watch hardware feature. On API 24 and above
     * the feature is checked only if the "cn.google" feature is also present; otherwise the result
     * is false without any check. The answer is cached in isWatchCache.
     */
    @TargetApi(24)
    public static boolean isWatch(Context ctx) {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) || hasCnGoogleFeature(ctx)) {
            if (isWatchCache == null) {
                isWatchCache = ctx.getPackageManager().hasSystemFeature("android.hardware.type.watch");
            }
            if (isWatchCache) {
                return true;
            }
        }
        return false;
    }

    public static String rsaEncrypt(String text) {
        return encryptWithPublicKey(text);
    }

    /**
     * RSA-encrypts UTF-8 text with a fixed public key, using PKCS#1 v1.5 padding, and returns the
     * ciphertext as unwrapped Base64. The result is null only when the key itself can't be built.
     * A cipher failure returns the input, as the existing note says.
     */
    public static String encryptWithPublicKey(String text) {
        byte[] encrypted = null;
        PublicKey key;
        try {
            // The public key is built from a hard-coded modulus and the exponent 65537. Any
            // failure here leaves key null, which makes the method return null.
            key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger("9912780639622131523653174114034328629928892078376217394757335443037928992162950678170151236053591975673750009127209394347182766159939653396284554694838079"), new BigInteger("65537")));
        } catch (Exception e) {
            e.toString();
            key = null;
        }
        RSAPublicKey rsaKey = (RSAPublicKey) key;
        if (rsaKey == null) {
            return null;
        }
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
            encrypted = cipher.doFinal(bytes);
        } catch (Exception e) {
            e.toString();
        }
        // falls back to the plain text when encryption failed
        if (encrypted == null) {
            return text;
        }
        // NO_WRAP keeps the Base64 output on one line, so it can go into a header or form field
        // without embedded newlines.
        return new String(Base64.encode(encrypted, Base64.NO_WRAP));
    }

    /**
     * Stores the token for the account named userId. The account type comes from the session
     * config, and the token type comes from the auth_type string resource.
     */
    public static void setAuthToken(Context ctx, SessionManager authManager, String userId, String token) {
        Account account = createAccountFromName(authManager, userId);
        AccountManager.get(ctx).setAuthToken(account, ctx.getString(ResourceIds2.auth_type), token);
    }

    /**
     * Copies selected bundle entries into JSON. The keys of formatStr choose which entries are
     * copied, and each key's value in formatStr says how. For "image", only a Bitmap is accepted
     * and it is turned into a PNG data URI. For any other format, Bitmaps are dropped and other
     * values go through String.valueOf. For example, with the format {"t":"text","p":"image"}, a
     * bundle holding t="A" and p=Bitmap gives {"t":"A","p":"data:image/png;base64,..."}.
     */
    public static JSONObject filterBundleToJson(Bundle bundle, String formatStr) throws JSONException {
        JSONObject json = new JSONObject();
        // A null bundle or an empty format string returns an empty JSON object rather than
        // failing.
        if (bundle != null && !TextUtils.isEmpty(formatStr)) {
            JSONObject formatJson = new JSONObject(formatStr);
            Iterator<String> keys = formatJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (bundle.containsKey(key)) {
                    String valString;
                    if ("image".equals(formatJson.getString(key))) {
                        Object value = bundle.get(key);
                        if (!(value instanceof Bitmap)) {
                            continue;
                        }
                        valString = bitmapToDataUri((Bitmap) value);
                    } else if (bundle.get(key) instanceof Bitmap) {
                        continue;
                    } else {
                        valString = String.valueOf(bundle.get(key));
                    }
                    json.put(key, valString);
                }
            }
        }
        return json;
    }

    /**
     * The clause is the joinType's SQL followed by the join condition. For example,
     * ("sheets","file_id","files","_id") gives "sheets ON files._id = sheets.file_id " after that
     * SQL. buildSelectQuery appends such clauses directly after the table name, so any leading
     * space has to come from joinType.sql.
     */
    public static String buildJoinClause(String joinTable, String joinColumn, String baseTable, String baseColumn, JoinType joinType) {
        return joinType.sql + joinTable + " ON " + baseTable + "." + baseColumn + " = " + joinTable + "." + joinColumn + " ";
    }

    public static String buildLeftOuterJoin(String joinTable, String joinColumn, String baseTable, String baseColumn) {
        return buildJoinClause(joinTable, joinColumn, baseTable, baseColumn, JoinType.LEFT_OUTER);
    }

    /**
     * Adds the account with the password and no user-data bundle. The account name is userId and
     * its type comes from the session config.
     */
    public static void addAccount(Context ctx, SessionManager authManager, String userId, String password) {
        Account account = createAccountFromName(authManager, userId);
        AccountManager.get(ctx).addAccountExplicitly(account, password, null);
    }

    /**
     * Rebuilds the PendingIntent with the same request code 0 and flags as scheduleRepeatingAlarm.
     * That makes it match the scheduled one, so the cancel takes effect.
     */
    public static void cancelAlarm(Context ctx, AlarmManager alarmManager, Intent serviceIntent) {
        alarmManager.cancel(PendingIntent.getService(ctx, 0, serviceIntent, 67108864));
    }

    /**
     * Scans every account of the configured type and compares each one with equals, which uses
     * name and type. The account must not be null, because its name is read for the log message.
     */
    public static boolean isAccountExists(Context context, SessionManager sessionManager, Account account) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(sessionManager.config.accountType);
        boolean out = false;
        for (Account candidate : accounts) {
            if (candidate.equals(account)) {
                out = true;
            }
        }
        Log.format("isAccount exist for ").append(account.name).append(" returned: ").append(out).toString();
        return out;
    }

    public static Account getAccount(SessionManager authManager, UserInfoEntity user) {
        return createAccountFromUser(authManager, user);
    }

    /**
     * Returns null when there is no user or the user has no email. Otherwise the email becomes the
     * account name under the configured account type.
     */
    public static Account createAccountFromUser(SessionManager authManager, UserInfoEntity user) {
        if (!(user == null || user.email == null)) {
            return new Account(user.email, authManager.config.accountType);
        }
        return null;
    }

    /**
     * Builds the name from the localized mobile_upload prefix, a space, the current local time as
     * yyyy-MM-dd HH-mm-ss, a dot and the extension. The time uses hyphens rather than colons.
     */
    public static String buildUploadFileName(Context context, String fileExtension) {
        return context.getResources().getString(ResourceIds2.mobile_upload) + " " + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()) + "." + fileExtension;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the files/images folder, under a name from
     * buildUploadFileName. Returns null if the write throws an IOException.
     */
    public static File saveBitmapToFile(Context context, Bitmap bitmap) {
        try {
            File file = createContentFile(context, bitmap, "images", "jpg");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
            return file;
        } catch (IOException e) {
            Log.format("saveContentToFile, unable to write JPG, message: ").append(e.getMessage()).toString();
            return null;
        }
    }

    public static File createContentFile(Context context, Object content, String folderName, String fileExtension) {
        if (context == null && content == null) {
            return null;
        }
        // The folder lives under the app's private files directory. Null is returned only when it
        // is missing and can't be created.
        File folder = new File(context.getFilesDir(), folderName);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // Only a File path is returned. The file itself is created when a caller opens an output
        // stream on it.
        String fileName = buildUploadFileName(context, fileExtension);
        return new File(folder, fileName);
    }

    /**
     * Copies the content behind sourceUri into the app cache at relativePath and returns the cache
     * path. An empty string means the target lies outside the cache directory, or the source can't
     * be opened or read. Parent folders are created as needed.
     */
    public static String copyUriToCache(Context context, Uri sourceUri, String relativePath) {
        InputStream inputStream;
        File cacheFile;
        OutputStream outputStream;
        try {
            cacheFile = new File(context.getCacheDir(), relativePath);
            // The joined path is checked in canonical form, so a relativePath such as "../x" that
            // resolves outside the cache directory is refused before anything is opened or
            // written.
            if (!isInsideDirectory(context.getCacheDir(), cacheFile)) {
                return "";
            }
            inputStream = context.getContentResolver().openInputStream(sourceUri);
            cacheFile.getParentFile().mkdirs();
            outputStream = new FileOutputStream(cacheFile);
        } catch (FileNotFoundException e) {
            return "";
        } catch (SecurityException e) {
            return "";
        }
        try {
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    // Copying stops at end of stream (-1) and also on a zero-length read.
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            // errors while copying are ignored as well; the cache path is still returned
        }
        try {
            // The input is closed separately from the output. A SecurityException during close
            // turns the result into an empty string even though the copy has finished.
            inputStream.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (SecurityException e3) {
            return "";
        }
        return cacheFile.getPath();
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first. The base gets a
     * trailing separator, so a sibling such as "/cache2/x" is not taken as inside "/cache".
     * Example: base "/data/cache" and file "/data/cache/a/b" gives true. Any IOException while
     * resolving gives false.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static Account createAccountFromName(SessionManager authManager, String userId) {
        return new Account(userId, authManager.config.accountType);
    }

    /**
     * Deletes a file's local copy and, when asked, resets its download bookkeeping. Sheets and
     * cached thumbnails go first, then the file at localDownloadPath is deleted asynchronously. If
     * deleteMetadata is set, the download-related columns of the file row are zeroed or emptied so
     * the file reads as not downloaded.
     */
    public static void deleteFileData(FileEntity file, ContentResolver resolver, boolean deleteMetadata) {
        clearThumbnailCache(file, resolver, deleteMetadata);
        new StringBuilder("call delete file with name:").append(file.name).append(" path=").append(file.localDownloadPath).toString();
        deleteFileAsync(file.localDownloadPath);
        if (deleteMetadata) {
            ContentValues values = new ContentValues();
            values.put("last_sync", Integer.valueOf(0));
            values.put("sheet_download_status_json", "");
            values.put("manifest_request_time_stamp", Integer.valueOf(0));
            values.put("NOTIFY_WHEN_READY", Integer.valueOf(0));
            values.put("LOCAL_URI", "");
            values.put("IS_READY_FOR_OFFLINE", Boolean.valueOf(false));
            values.put("MODIFIED_MS_AT_DOWNLOAD", Integer.valueOf(0));
            values.put("VERSION_ID_AT_DOWNLOAD", "");
            values.put("IS_OFFLINE_BY_DEMAND", Boolean.valueOf(false));
            values.put("local_download_path", "");
            String[] selection = new String[]{file.id};
            // The row is matched with LIKE against the file id. An id without wildcard characters
            // therefore matches exactly.
            resolver.update(FileEntity.CONTENT_URI, values, "_id LIKE ? ", selection);
        }
    }

    public static boolean needsSpaceCleanup(Context context, long fileSize) {
        return shouldClearDownloads(context, fileSize);
    }

    /**
     * Decides whether the downloads folder needs clearing before a file of fileSize bytes. It
     * works against a fixed 1000 MiB budget for the app's external Downloads directory, and asks
     * for 10,000,000 bytes of headroom. It returns false only when the remaining budget is
     * strictly greater than the requirement.
     */
    public static boolean shouldClearDownloads(Context context, long fileSize) {
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        long usedMb = 0L;
        if (externalFilesDir != null) {
            // Only the sizes of the top-level entries are added. For a subdirectory, File.length
            // does not include the files inside it.
            File[] files = externalFilesDir.listFiles();
            if (files != null) {
                usedMb = 0L;
                for (File file : files) {
                    usedMb += file.length();
                }
            }
            // Division truncates, so usage below 1 MiB counts as 0. If the directory is
            // unavailable, usage stays 0 and the whole budget counts as free.
            usedMb /= 1048576L;
        }
        long freeSpaceInFolder = 1000L - usedMb;
        // Example: 900 MiB used leaves 100. A 50,000,000-byte file needs (50,000,000 + 10,000,000)
        // / 1,048,576 = 57 MiB. Since 100 > 57, no clearing is needed.
        long requiredMb = (fileSize + 10000000L) / 1048576L;
        if (freeSpaceInFolder > requiredMb) {
            String message = "freeSpaceInFolder: " + freeSpaceInFolder + " is bigger then file size with threshold: " + requiredMb + " Clearing is not needed";
            return false;
        }
        return true;
    }

    /**
     * Deletes the sheet's local file asynchronously. When deleteMetadata is set, it also clears
     * the sheet row's download id, status, failure reason and local URIs. The row is matched by
     * both sheet id and file id, so a sheet id reused under another file is left alone.
     */
    public static void deleteSheet(SheetEntity sheet, ContentResolver resolver, boolean deleteMetadata) {
        new StringBuilder("call delete sheet id: ").append(sheet.id).toString();
        deleteFileAsync(sheet.localUri);
        if (deleteMetadata) {
            ContentValues sheetValues = new ContentValues();
            sheetValues.put("download_id", Integer.valueOf(0));
            sheetValues.put("download_status", Integer.valueOf(0));
            sheetValues.put("local_uri", "");
            sheetValues.put("download_fail_reason", "");
            sheetValues.put("nodes_local_uri", "");
            sheetValues.put("view_local_uri", "");
            String[] sheetSelection = new String[]{sheet.id, sheet.fileId};
            resolver.update(SheetEntity.CONTENT_URI, sheetValues, "_id =? AND file_id =? ", sheetSelection);
        }
    }

    /**
     * For every sheet row of the file, this deletes the sheet through deleteSheet and evicts the
     * sheet's thumbnails from the image loader's memory cache. A null file does nothing.
     */
    public static void clearThumbnailCache(FileEntity file, ContentResolver resolver, boolean deleteMetadata) {
        if (file == null) {
            return;
        }
        String[] thumbnailProjection = new String[]{"local_uri", "_id", "file_id", "thumbnails_as_json"};
        Cursor cursor = null;
        try {
            // The projection holds just the four columns that createFromCursor needs here: local
            // URI, ids and thumbnail JSON.
            cursor = resolver.query(Uri.parse(SheetEntity.CONTENT_URI + "?hub_id="), thumbnailProjection, "file_id =? ", new String[]{file.id}, null);
            while (cursor != null && cursor.moveToNext()) {
                SheetEntity sheet = BaseEntity.createFromCursor(SheetEntity.class, cursor);
                if (sheet != null) {
                    deleteSheet(sheet, resolver, deleteMetadata);
                    if (sheet.thumbnails != null) {
                        Iterator<ThumbnailWithRefreshData> it = sheet.thumbnails.iterator();
                        while (it.hasNext()) {
                            ThumbnailWithRefreshData thumbData = it.next();
                            if (!TextUtils.isEmpty(thumbData.url)) {
                                String urlKey = thumbData.url;
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                com.nostra13.universalimageloader.cache.memory.MemoryCache memoryCache = imageLoader.getMemoryCache();
                                List<String> keysToRemove = new ArrayList<>();
                                // Matching is by prefix, so every cached entry whose key begins
                                // with the thumbnail URL is removed, whatever follows it in the
                                // key.
                                for (String key : memoryCache.keys()) {
                                    if (key.startsWith(urlKey)) {
                                        keysToRemove.add(key);
                                    }
                                }
                                // Keys are collected first and removed afterwards, so the cache's
                                // key collection is not changed while it is being iterated.
                                for (String remKey : keysToRemove) {
                                    memoryCache.remove(remKey);
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    /**
     * Chooses how to open a file and reports the outcome through callbacks. When online, it either
     * uses an already-ready download, reports a running download, reports the translation state,
     * or starts a manifest or file download through sendWithCallback. When offline, it only maps
     * the stored download state onto the loading callbacks.
     */
    public static void loadFileForViewing(WeakReference<Context> contextRef, FileEntity fileEntity, String hubId, SyncState syncState, ManifestCallbacks callbacks) {
        if (NetworkExecutor.isNetworkAvailable(contextRef.get())) {
            boolean fetchManifest;
            // Only model files with an entity source can need a manifest request. For every other
            // file fetchManifest is false from the start.
            if (fileEntity.isModelFile() && fileEntity.entitySource != null) {
                if (fileEntity.downloadResult != null && (fileEntity.downloadResult.equals(DownloadState.Ready) || fileEntity.downloadResult.equals(DownloadState.ReadyForOffline)) && !fileEntity.isOldServerVersion()) {
                    fetchManifest = false;
                    if (fileEntity.modelType == ModelType.LMV) {
                        // A ready LMV model still needs a manifest when its translation is not
                        // finished, when it has no sheet list, or when any sheet is in progress.
                        // It also needs one when any sheet lacks downloadFileData, which the loop
                        // below checks.
                        if (fileEntity.translatedStatus != TranslationStatus.Finished || fileEntity.sheetsList == null || fileEntity.sheetsList.isAnySheetInProgress()) {
                            fetchManifest = true;
                        } else {
                            for (SheetEntity fragment : fileEntity.sheetsList.mSheets) {
                                if (fragment.downloadFileData == null) {
                                    fetchManifest = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!fetchManifest) {
                        // Otherwise the manifest is fetched again when no request time is stored,
                        // or when the stored time is at or before the entity source's expiration
                        // time.
                        fetchManifest = fileEntity.manifestRequestTimeStamp == null || fileEntity.manifestRequestTimeStamp <= fileEntity.expirationDateForEntitySource;
                    }
                } else {
                    fetchManifest = true;
                }
            } else {
                fetchManifest = false;
            }
            // A ready download that needs no manifest is shown straight away.
            if (!fetchManifest && fileEntity.downloadResult != null && (fileEntity.downloadResult.equals(DownloadState.Ready) || fileEntity.downloadResult.equals(DownloadState.ReadyForOffline))) {
                callbacks.setLoading(true);
            } else if (fileEntity.downloadResult != null && (fileEntity.downloadResult.equals(DownloadState.Pending) || fileEntity.downloadResult.equals(DownloadState.Downloading))) {
                callbacks.onDownloadInProgress();
            } else {
                SessionManager authManager = SessionManager.getInstance();
                if (fileEntity.isModelFile()) {
                    boolean shouldGetManifest = true;
                    // An LMV model whose translation is InProgress or Failed skips the status
                    // handling below and keeps shouldGetManifest true, so the manifest can be
                    // fetched again.
                    if (!(fileEntity.modelType != null && fileEntity.modelType.equals(ModelType.LMV) && fileEntity.translatedStatus != null && (fileEntity.translatedStatus.equals(TranslationStatus.InProgress) || fileEntity.translatedStatus.equals(TranslationStatus.Failed)))) {
                        // Finished and Unknown statuses go on to the manifest request. Every other
                        // status, including null, stops here; a non-null one first fires its
                        // callback. For example, NotSupported calls onFileTypeNotTranslatable,
                        // while null fires no callback.
                        if (!(fileEntity.translatedStatus == TranslationStatus.Finished || fileEntity.translatedStatus == TranslationStatus.Unknown)) {
                            if (fileEntity.translatedStatus == TranslationStatus.InProgress) {
                                callbacks.onInProgress();
                            } else if (fileEntity.translatedStatus == TranslationStatus.Canceled) {
                                callbacks.onSuccess();
                            } else if (fileEntity.translatedStatus == TranslationStatus.Failed) {
                                callbacks.onTranslationFailed();
                            } else if (fileEntity.translatedStatus == TranslationStatus.NotSupported) {
                                callbacks.onFileTypeNotTranslatable();
                            } else if (fileEntity.translatedStatus == TranslationStatus.NoTranslation) {
                                callbacks.onRetry();
                            }
                            shouldGetManifest = false;
                        }
                    }
                    if (shouldGetManifest && fetchManifest) {
                        Context appContext = contextRef.get();
                        String id = fileEntity.id;
                        String externalSite = fileEntity.externalSite;
                        String versionId = fileEntity.version_id;
                        String fileName = fileEntity.name;
                        String currentHubId = authManager.getHub().id;
                        ModelType modelType = fileEntity.modelType;
                        Long lastModified = Long.valueOf(fileEntity.getLastModified());
                        String str = fileEntity.actionsJson;
                        // Two hub ids are sent: hubId from the caller and the session's current
                        // hub. The FileManifestListener gets both the callbacks and the entity, so
                        // it can act on the result.
                        sendWithCallback(appContext, DownloadFileService.createGetManifestIntent(appContext, id, externalSite, versionId, hubId, fileName, currentHubId, modelType, lastModified, syncState, fileEntity.entitySource, str), new FileManifestListener(callbacks, fileEntity));
                    }
                    return;
                }
                // A public-link file carries its own download metadata. For every other non-model
                // file, null is passed and the service works from the ids alone.
                DownloadFileData download = null;
                if (fileEntity.isPublicLink()) {
                    download = fileEntity.downloadMetaData;
                }

                sendWithCallback(contextRef.get(), DownloadFileService.createDownloadFileIntent(contextRef.get(), authManager, fileEntity.id, fileEntity.parent, fileEntity.version_id, fileEntity.externalSite, fileEntity.entitySource, fileEntity.name, fileEntity.sizeInBytes, download, hubId), new ManifestListenerAdapter(callbacks));
            }
        } else if (fileEntity.downloadResult != null) {
            if (fileEntity.downloadResult.equals(DownloadState.Ready) || fileEntity.downloadResult.equals(DownloadState.ReadyForOffline)) {
                callbacks.setLoading(true);
            } else if (fileEntity.downloadResult.equals(DownloadState.ShouldSync)) {
                callbacks.setLoading(false);
            } else {
                callbacks.hideProgress();
            }
        }
    }

    /**
     * Returns null below API 23 and when no account of the configured type exists. With exactly
     * one account, that account is returned. With several, the last one is returned, and entries
     * from the start of the array are passed to removeAccount.
     */
    public static Account pickSingleAccount(Context context, SessionManager authManager) {
        Account returingAccount = null;
        if (Build.VERSION.SDK_INT >= 23) {
            Account[] signedAccounts = AccountManager.get(context).getAccountsByType(authManager.config.accountType);
            if (signedAccounts.length == 1) {
                returingAccount = signedAccounts[0];
            } else if (signedAccounts.length > 1) {
                new StringBuilder("There are ").append(signedAccounts.length).append(" accounts of examplecorp in account manager").toString();
                returingAccount = signedAccounts[signedAccounts.length - 1];
                for (int i = 0; i < signedAccounts.length - 2; i++) {
                    new StringBuilder("Removed account ").append(signedAccounts[i]).toString();
                    if (signedAccounts[i] != null) {
                        AccountManager.get(context).removeAccount(signedAccounts[i], null, null);
                    }
                    new StringBuilder("Call removeAccount: ").append(signedAccounts[i]).toString();
                }
            }
        }
        return returingAccount;
    }

    /**
     * getResult blocks until the authenticator answers, so this must run off the main thread.
     * Cancellation, I/O, authenticator failures and null pointers give an empty string. A result
     * bundle without an "authtoken" entry gives null.
     */
    public static String getAuthToken(Context context, SessionManager authManager, UserInfoEntity user) {
        Account account = createAccountFromUser(authManager, user);
        AccountManagerFuture<Bundle> future = AccountManager.get(context).getAuthToken(account, context.getString(ResourceIds2.auth_type), null, null, null, null);
        try {
            return future.getResult().getString("authtoken");
        } catch (OperationCanceledException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e2) {
            e2.printStackTrace();
            return "";
        } catch (AuthenticatorException e3) {
            e3.printStackTrace();
            return "";
        } catch (NullPointerException e4) {
            e4.printStackTrace();
            return "";
        }
    }

    /**
     * "Tablet" requires a large screen-size class and a physical diagonal of at least 7 inches,
     * taken from pixel size and dpi. Any failure while measuring counts as "Mobile".
     */
    public static String getDeviceType() {
        boolean isLarge = (AppContext.instance.getResources().getConfiguration().screenLayout & 15) >= 3;
        boolean isTablet = false;
        if (isLarge) {
            try {
                DisplayMetrics metrics = AppContext.instance.getResources().getDisplayMetrics();
                float yInches = ((float) metrics.heightPixels) / metrics.ydpi;
                float xInches = ((float) metrics.widthPixels) / metrics.xdpi;
                // Example: 1200 x 1920 px at 240 dpi on both axes is 5 x 8 inches, so the diagonal
                // is sqrt(25 + 64) ≈ 9.43 and the device counts as a tablet.
                isTablet = Math.sqrt((double) ((yInches * yInches) + (xInches * xInches))) >= 7.0d;
            } catch (Exception e) {
                isTablet = false;
            }
        }
        return isTablet ? "Tablet" : "Mobile";
    }

    /**
     * Turns a timestamp into a localized relative phrase. First the elapsed time is put into a
     * TimeOffset bucket. Then one of two phrase sets is used: the long set when includeDate is
     * true, which switches to clock times and full dates sooner, or the short count-based set. A
     * timestamp of 0 gives an empty string.
     */
    public static String formatRelativeDate(Context context, long timestampMs, boolean includeDate) {
        Resources res = context.getResources();
        if (timestampMs == 0) {
            return "";
        }
        Date date = new Date(timestampMs);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar calNow = Calendar.getInstance();
        Calendar calDateCreated = Calendar.getInstance();
        calDateCreated.setTimeInMillis(timestampMs);
        // Each unit is rounded up from the previous rounded value. For example, 90 s gives 90
        // seconds, ceil(1.5) = 2 minutes, 1 hour and 1 day.
        long deltaSeconds = (long) Math.ceil(((double) (System.currentTimeMillis() - timestampMs)) / 1000.0d);
        long deltaMinutes = (long) Math.ceil(((double) deltaSeconds) / 60.0d);
        long deltaHours = (long) Math.ceil(((double) deltaMinutes) / 60.0d);
        long deltaDays = (long) Math.ceil(((double) deltaHours) / 24.0d);
        TimeOffset offset;
        // A timestamp in the future gives a negative delta and also lands in the under-one-minute
        // bucket.
        if (deltaSeconds < 60) {
            offset = TimeOffset.TIME_OFFSET_UP_TO_ONE_MIN;
        } else if (deltaSeconds < 120) {
            offset = TimeOffset.TIME_OFFSET_ONE_MINUTE;
        } else if (deltaSeconds < 540) {
            offset = TimeOffset.TIME_OFFSET_UP_TO_NINE_MINUTES;
        } else if (deltaMinutes < 60) {
            offset = TimeOffset.TIME_OFFSET_UP_TO_ONE_HOUR;
        } else if (deltaMinutes < 120) {
            offset = TimeOffset.TIME_OFFSET_ONE_HOUR;
        } else if (isSameDay(calDateCreated, calNow)) {
            offset = TimeOffset.TIME_OFFSET_TODAY;
        } else {
            // The clone is moved back one day. Calendar handles month and year rollover, so on the
            // first of a month the last day of the previous month is compared.
            Calendar yesterday = (Calendar) calNow.clone();
            yesterday.add(5, -1);
            if (isSameDay(calDateCreated, yesterday)) {
                offset = TimeOffset.TIME_OFFSET_YESTERDAY;
            } else if (deltaHours < 48) {
                offset = TimeOffset.TIME_OFFSET_UP_TO_TWO_DAYS;
            } else if (deltaHours < 168) {
                offset = TimeOffset.TIME_OFFSET_UP_TO_ONE_WEEK;
            } else if (deltaHours < 336) {
                offset = TimeOffset.TIME_OFFSET_UP_TO_TWO_WEEKS;
            } else if (deltaHours < 504) {
                offset = TimeOffset.TIME_OFFSET_UP_TO_THREE_WEEKS;
            } else if (deltaHours < 672) {
                offset = TimeOffset.TIME_OFFSET_UP_TO_FOUR_WEEKS;
            } else if (calDateCreated.get(1) == calNow.get(1)) {
                offset = TimeOffset.TIME_OFFSET_UP_TO_ONE_YEAR;
            } else {
                offset = TimeOffset.TIME_OFFSET_MORE_THAN_ONE_YEAR;
            }
        }
        int resId;
        if (includeDate) {
            switch (offset) {
                case TIME_OFFSET_UP_TO_ONE_MIN:
                    resId = ResourceIds2.activity_date_message_up_to_one_min_long;
                    break;
                case TIME_OFFSET_ONE_MINUTE:
                case TIME_OFFSET_UP_TO_NINE_MINUTES:
                    // With 90 s elapsed, deltaMinutes is 2, so the plural form with 2 is shown
                    // even though the bucket is ONE_MINUTE. The singular form is used only when
                    // rounding gives exactly 1.
                    if (deltaMinutes == 1) {
                        return res.getString(ResourceIds2.activity_date_message_up_to_one_hr_singular_long, new Object[]{Integer.valueOf(1)});
                    }
                    return res.getString(ResourceIds2.activity_date_message_up_to_one_hr_plural_long, new Object[]{Long.valueOf(deltaMinutes)});
                case TIME_OFFSET_UP_TO_ONE_HOUR:
                case TIME_OFFSET_ONE_HOUR:
                case TIME_OFFSET_TODAY:
                    return DateFormat.getTimeFormat(context).format(date);
                case TIME_OFFSET_YESTERDAY:
                    String strTime = DateFormat.getTimeFormat(context).format(date);
                    return res.getString(ResourceIds2.activity_date_message_yesterday_long, new Object[]{strTime});
                default:
                    return formatDateTime(context, date);
            }
        } else {
            switch (offset) {
                case TIME_OFFSET_UP_TO_ONE_MIN:
                    // The count is at least 1, so a zero or negative delta never shows "0
                    // seconds".
                    return res.getString(ResourceIds2.activity_date_message_up_to_one_min, new Object[]{Long.valueOf(Math.max(deltaSeconds, 1))});
                case TIME_OFFSET_ONE_MINUTE:
                    return res.getString(ResourceIds2.activity_date_message_up_to_one_hr_singular, new Object[]{Integer.valueOf(1)});
                case TIME_OFFSET_UP_TO_NINE_MINUTES:
                case TIME_OFFSET_UP_TO_ONE_HOUR:
                    return res.getString(ResourceIds2.activity_date_message_up_to_one_hr_plural, new Object[]{Long.valueOf(deltaMinutes)});
                case TIME_OFFSET_ONE_HOUR:
                    return res.getString(ResourceIds2.activity_date_message_up_to_one_day_singular, new Object[]{Integer.valueOf(1)});
                case TIME_OFFSET_TODAY:
                    return res.getString(ResourceIds2.activity_date_message_up_to_one_day_plural, new Object[]{Long.valueOf(deltaHours)});
                case TIME_OFFSET_YESTERDAY:
                    resId = ResourceIds2.activity_date_message_yesterday;
                    break;
                case TIME_OFFSET_UP_TO_TWO_DAYS:
                case TIME_OFFSET_UP_TO_ONE_WEEK:
                    // Days come from rounded-up hours. For example, 30 hours gives 2 hours rounded
                    // up to 2 days, so the plural form shows 2.
                    if (deltaDays > 1) {
                        return res.getString(ResourceIds2.activity_date_message_up_to_seven_days_plural, new Object[]{Long.valueOf(deltaDays)});
                    }
                    resId = ResourceIds2.activity_date_message_up_to_seven_days_singular;
                    break;
                case TIME_OFFSET_UP_TO_TWO_WEEKS:
                    resId = ResourceIds2.activity_date_message_up_to_two_weeks;
                    break;
                case TIME_OFFSET_UP_TO_THREE_WEEKS:
                    resId = ResourceIds2.activity_date_message_up_to_three_weeks;
                    break;
                default:
                    // Whole weeks from days, truncated. For example, 30 days gives 4, and the same
                    // formula covers the one-year and older buckets.
                    long deltaWeeks = deltaDays / 7;
                    return res.getString(ResourceIds2.activity_date_message_over_three_weeks, new Object[]{Long.valueOf(deltaWeeks)});
            }
        }
        return res.getString(resId);
    }

    /**
     * Compares fields 1, 2 and 5, which are Calendar.YEAR, MONTH and DAY_OF_MONTH. Time of day is
     * ignored.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(1) == cal2.get(1) && cal1.get(2) == cal2.get(2) && cal1.get(5) == cal2.get(5);
    }

    public static void splitIntoChunks(int priority, String tag, String message, int chunkSize) {
        logInChunks(priority, tag, message, chunkSize);
    }

    /**
     * Splits the message into pieces of chunkSize characters. It loops len / chunkSize + 1 times,
     * and the last piece takes whatever remains. A chunkSize of 0 throws ArithmeticException.
     */
    public static void logInChunks(int priority, String tag, String message, int chunkSize) {
        ArrayList<String> chunks = new ArrayList<>();
        int count = message.length() / chunkSize;
        int next;
        // Example: length 10 with chunk 4 gives [0,4), [4,8), [8,10). Length 8 with chunk 4 runs
        // three times, and the third piece is substring(8), which is an empty string.
        for (int i = 0; i <= count; i = next) {
            next = i + 1;
            int end = chunkSize * next;
            int length = message.length();
            int start = i * chunkSize;
            chunks.add(end >= length ? message.substring(start) : message.substring(start, end));
        }
        for (String chunk : chunks) {
        }
    }

    /**
     * Posts an indeterminate progress notification and returns its builder, so later calls can
     * update the same notification. The long id is cast to int, keeping only its low 32 bits. From
     * API 26 the notification uses a fixed channel id, which is created on each call with the
     * label as its name.
     */
    public static NotificationCompat.Builder showProgressNotification(Context ctx, SessionManager authManager, long notificationId, String label, int resId) {
        int nid = (int) notificationId;
        NotificationManager notificationManager = getNotificationManager(ctx);
        NotificationCompat.Builder nb;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists does not add a second one. Calling this every
            // time is therefore harmless, and it makes sure the channel exists before notify.
            notificationManager.createNotificationChannel(new NotificationChannel("autodesk_channel", label, 3));
            nb = new NotificationCompat.Builder(ctx, "autodesk_channel");
        } else {
            nb = new NotificationCompat.Builder(ctx, null);
        }

        nb.setContentTitle(label);
        if (resId != 0) {
            nb.setContentText(ctx.getResources().getString(resId));
        }
        // Max 0, progress 0 and indeterminate true show the animated bar without a percentage.
        nb.setProgress(0, 0, true);
        int iconResId = authManager.getIconResId();
        // A zero icon id from the session manager falls back to the launcher icon.
        int resId2 = iconResId == 0 ? DrawableResources.ic_launcher : iconResId;
        nb.setSmallIcon(resId2);
        nb.setColor(ctx.getResources().getColor(ColorResources.notification_background_circle_color));
        nb.setAutoCancel(true);
        notificationManager.notify(nid, nb.build());
        return nb;
    }

    /**
     * Rewrites the builder's title and text and reposts it under notificationId, replacing the one
     * that is shown. An empty title and a zero text resource clear those fields. Null intents
     * leave any intents already set on the builder in place. clearProgress removes the bar.
     */
    public static void updateNotification(Context context, NotificationCompat.Builder builder, int notificationId, String title, int textResId, PendingIntent contentIntent, PendingIntent deleteIntent, boolean clearProgress) {
        if (TextUtils.isEmpty(title)) {
            builder.setContentTitle(null);
        } else {
            builder.setContentTitle(title);
        }
        if (textResId != 0) {
            builder.setContentText(context.getString(textResId));
        } else {
            builder.setContentText((CharSequence) null);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }
        if (clearProgress) {
            builder.setProgress(0, 0, false);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, builder.build());
    }

    /**
     * Same as updateNotification, except the title comes from a string resource and the id is
     * narrowed to int. The titleResId must therefore be a real string resource.
     */
    public static void updateNotificationWithResId(Context context, NotificationCompat.Builder builder, long notificationId, int titleResId, int textResId, PendingIntent contentIntent, PendingIntent deleteIntent, boolean clearProgress) {
        int nid = (int) notificationId;
        updateNotification(context, builder, nid, context.getString(titleResId), textResId, contentIntent, deleteIntent, clearProgress);
    }

    /**
     * Copies the input to the output in 1 KiB blocks and returns the number of bytes copied. When
     * closeStreams is set, both streams are closed whether the copy succeeds or fails. Close
     * errors are ignored, and the original failure is rethrown.
     */
    public static long copyStream(InputStream is, OutputStream os, boolean closeStreams) throws IOException {
        long size = 0;
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int count = is.read(buffer, 0, buffer.length);
                if (count == -1) {
                    break;
                }
                size += (long) count;
                os.write(buffer, 0, count);
            }
            if (closeStreams) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e2) {
                    }
                }
            }
            return size;
        } catch (Throwable th) {
            if (closeStreams) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e4) {
                    }
                }
            }
            throw th;
        }
    }

    /**
     * Medium date and time in the device's locale and 12/24-hour setting, joined by ", ".
     */
    public static String formatDateTime(Context context, Date date) {
        Format timeFormat = DateFormat.getTimeFormat(context);
        return DateFormat.getMediumDateFormat(context).format(date) + ", " + timeFormat.format(date);
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
     * removeElements uses this to match elements.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Replaces any existing repeating alarm for this intent with one that first fires one interval
     * from now, measured on the clock that SystemClock.elapsedRealtime reads, and then repeats at
     * roughly that interval.
     */
    public static void scheduleRepeatingAlarm(Context ctx, AlarmManager alarmManager, Intent intent, long interval) {
        PendingIntent service = PendingIntent.getService(ctx, 0, intent, 67108864);
        // The PendingIntent has the same request code and flags as cancelAlarm, so cancelling it
        // first drops any earlier schedule for the same intent.
        alarmManager.cancel(service);
        alarmManager.setInexactRepeating(3, SystemClock.elapsedRealtime() + interval, interval, service);
    }

    /**
     * Example: columns for table "files", where "a=?", orderBy "name" and no joins gives "SELECT
     * <cols> FROM files WHERE a=?  ORDER BY name ". The where and order-by text is inserted as
     * given, not bound, and a null skips that clause.
     */
    public static String buildSelectQuery(String[] columns, String where, String orderBy, String table, String... joins) {
        StringBuilder stringBuilder = new StringBuilder("SELECT ");
        stringBuilder.append(ColumnList.joinColumns(columns));
        stringBuilder.append(" FROM ");
        stringBuilder.append(table);
        for (String join : joins) {
            stringBuilder.append(join);
        }
        if (where != null) {
            stringBuilder.append(String.format(" WHERE %1$s ", new Object[]{where}));
        }
        if (orderBy != null) {
            stringBuilder.append(String.format(" ORDER BY %1$s ", new Object[]{orderBy}));
        }
        return stringBuilder.toString();
    }

    /**
     * Puts the six pairs in order into a new map and returns a read-only view. A repeated key
     * keeps the last value, which leaves fewer than six entries.
     */
    public static <K, V> Map<K, V> mapOf(K key, V value, K key2, V value2, K key3, V value3, K key4, V value4, K key5, V value5, K key6, V value6) {
        Map<K, V> mapCreateMap = createMap(6);
        mapCreateMap.put(key, value);
        mapCreateMap.put(key2, value2);
        mapCreateMap.put(key3, value3);
        mapCreateMap.put(key4, value4);
        mapCreateMap.put(key5, value5);
        mapCreateMap.put(key6, value6);
        return Collections.unmodifiableMap(mapCreateMap);
    }

    /**
     * Small maps of up to 256 entries use the compact ArrayMap. Larger ones use a HashMap with
     * load factor 1.0, so it does not resize before reaching capacity.
     */
    public static Map createMap(int capacity) {
        if (capacity <= 256) {
            return new ArrayMap(capacity);
        }
        return new HashMap(capacity, 1.0f);
    }

    public static void checkArgumentWithMessage(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /**
     * Downloads a URL to filePath and returns the path, or null on any IOException. The connection
     * is always disconnected. Extra headers are added after Accept-Encoding.
     */
    public static String downloadUrlToFile(String url, String filePath, HashMap<String, String> headers, boolean forceGzip) {
        HttpURLConnection uc = null;
        try {
            URL u = new URL(url);
            uc = (HttpURLConnection) u.openConnection();
            // When the caller sets Accept-Encoding itself, the body arrives compressed as sent.
            // That is why it is unwrapped manually below.
            uc.addRequestProperty("Accept-Encoding", "gzip");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    uc.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            InputStream is = uc.getInputStream();
            // forceGzip lets callers decompress a body they know is gzipped even when the
            // Content-Encoding header does not say so.
            if (forceGzip || "gzip".equalsIgnoreCase(uc.getContentEncoding())) {
                is = new GZIPInputStream(is);
            }
            InputStream buffer = new BufferedInputStream(is);
            OutputStream os = new FileOutputStream(filePath);
            byte[] data = new byte[1024];
            while (true) {
                int count = buffer.read(data);
                if (count == -1) {
                    break;
                }
                os.write(data, 0, count);
            }
            os.flush();
            os.close();
            buffer.close();
            return filePath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (uc != null) {
                uc.disconnect();
            }
        }
    }

    /**
     * Three elements go into a read-only set. Duplicates collapse, so the set can hold fewer than
     * three.
     */
    public static <T> Set<T> setOf(T t1, T t2, T t3) {
        Set<T> dstSet = createSet(3);
        dstSet.add(t1);
        dstSet.add(t2);
        dstSet.add(t3);
        return Collections.unmodifiableSet(dstSet);
    }

    public static Set createSet(int capacity) {
        if (capacity <= 256) {
            return new ArraySet(capacity);
        }
        return new HashSet(capacity, 1.0f);
    }

    /**
     * Returns false when there are no resources or no configuration. Returns true for portrait
     * orientation, and always on non-phone devices, where the is_phone flag is false. Only a phone
     * in another orientation gives false.
     */
    public static boolean isPortrait(Resources resources) {
        if (resources == null || resources.getConfiguration() == null) {
            return false;
        }
        if (resources.getConfiguration().orientation == 1 || !resources.getBoolean(ConfigIds.is_phone)) {
            return true;
        }
        return false;
    }

    public static void checkStateWithMessage(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * A suffixIndex of 0 or less reports through kg.a and returns an empty string. Otherwise the
     * result is built by Log.format from Log.prefixFor(prefix, 11), the prefix and the index.
     */
    public static String formatPrefix(String prefix, int suffixIndex) {
        String str = "";
        if (suffixIndex <= 0) {
            kg.a("index out of range for prefix", prefix);
            return str;
        }
        return Log.format(Log.prefixFor(prefix, 11), prefix, suffixIndex);
    }

    public static Logger getAdpLogger() {
        return Logger.initWithTag("adp_logs");
    }

    /**
     * The "Source" of analytics events: the package of the app that sends them.
     */
    public static String getSourceName() {
        // Null until AppContext.context has been set.
        return AppContext.context != null ? AppContext.context.getPackageName() : null;
    }

    /**
     * The check compares the main Looper with the calling thread's Looper. A thread without a
     * Looper therefore fails too.
     */
    public static void assertMainThread(String errMsg) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(errMsg);
        }
    }

    /**
     * Returns a View for the given h5, or null. If hasAdContent holds and field b is set, b's view
     * is returned. Otherwise the view is unwrapped from the IObjectWrapper that field o supplies.
     * A RemoteException, or no wrapper, gives null.
     */
    public static View getAdView(h5 nativeAd) {
        IObjectWrapper objAdView;
        if (nativeAd == null) {
            return null;
        }
        if (hasAdContent(nativeAd) && nativeAd.b != null) {
            return nativeAd.b.getView();
        }
        try {
            qy0 adViewWrapper = nativeAd.o;
            if (adViewWrapper != null) {
                objAdView = adViewWrapper.getView();
            } else {
                objAdView = null;
            }
            if (objAdView == null) {
                return null;
            }
            return (View) ObjectWrapper.unwrap(objAdView);
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * True only when nativeAd is non-null, its m flag is set, and both n and n.n are non-null.
     */
    public static boolean hasAdContent(h5 nativeAd) {
        return (nativeAd == null || !nativeAd.m || nativeAd.n == null || nativeAd.n.n == null) ? false : true;
    }

    /**
     * Null or empty paths are skipped. Otherwise a DeleteFileTask does the deletion, and this
     * returns without waiting for it.
     */
    public static void deleteFileAsync(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            new DeleteFileTask().execute(new String[]{filePath});
        }
    }

    /**
     * Turns a DownloadManager pause or error reason into a label. A reason that is not listed
     * gives "error code: <n> .Unknown reason" through Log.format.
     */
    public static String getDownloadErrorName(int downloadError) {
        String downloadErrorName;
        switch (downloadError) {
            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                downloadErrorName = "PAUSED_WAITING_TO_RETRY";
                break;
            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                downloadErrorName = "PAUSED_WAITING_FOR_NETWORK";
                break;
            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                downloadErrorName = "PAUSED_QUEUED_FOR_WIFI";
                break;
            case DownloadManager.PAUSED_UNKNOWN:
                downloadErrorName = "PAUSED_UNKNOWN";
                break;
            // DownloadManager reports an HTTP status that it does not handle as the reason code
            // itself, so 403 appears here as a raw status.
            case 403:
                downloadErrorName = "Unhandled HTTP response. Forbidden";
                break;
            case DownloadManager.ERROR_FILE_ERROR:
                downloadErrorName = "ERROR_FILE_ERROR";
                break;
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                downloadErrorName = "ERROR_HTTP_DATA_ERROR";
                break;
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                downloadErrorName = "ERROR_TOO_MANY_REDIRECTS ";
                break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                downloadErrorName = "ERROR_INSUFFICIENT_SPACE";
                break;
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                downloadErrorName = "ERROR_DEVICE_NOT_FOUND ";
                break;
            case DownloadManager.ERROR_CANNOT_RESUME:
                downloadErrorName = "ERROR_CANNOT_RESUME";
                break;
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                downloadErrorName = "ERROR_FILE_ALREADY_EXISTS";
                break;
            default:
                downloadErrorName = Log.format("error code: ", downloadError, " .Unknown reason");
                break;
        }
        return downloadErrorName;
    }

    public static void assertNotMainThread(String errMsg) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(errMsg);
        }
    }

    /**
     * Throws unless the caller runs on the Looper that the handler posts to.
     */
    public static void assertOnHandlerThread(Handler handler) {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Must be called on the handler thread");
        }
    }

    /**
     * Checks the "cn.google" system feature once and caches it in hasCnGoogleCache. isWatch uses
     * it on API 24 and above.
     */
    @TargetApi(21)
    public static boolean hasCnGoogleFeature(Context context) {
        if (hasCnGoogleCache == null) {
            hasCnGoogleCache = context.getPackageManager().hasSystemFeature("cn.google");
        }
        return hasCnGoogleCache;
    }

    /**
     * Turns a status code into its name. Codes 1, 9, 11 and 12 have no name here and take the same
     * fallback as codes outside the table, through Log.format with 32 and the code.
     */
    public static String getStatusCodeName(int statusCode) {
        switch (statusCode) {
            case -1:
                return "SUCCESS_CACHE";
            case 0:
                return "SUCCESS";
            case 1:
            case 9:
            case 11:
            case 12:
                break;
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 5:
                return "INVALID_ACCOUNT";
            case 6:
                return "RESOLUTION_REQUIRED";
            case 7:
                return "NETWORK_ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 10:
                return "DEVELOPER_ERROR";
            case 13:
                return "ERROR";
            case 14:
                return "INTERRUPTED";
            case 15:
                return "TIMEOUT";
            case 16:
                return "CANCELED";
            case 17:
                return "API_NOT_CONNECTED";
            case 18:
                return "DEAD_CLIENT";
            default:
                break;
        }
        return Log.format(32, "unknown status code: ", statusCode);
    }

    /**
     * Maps a DownloadManager status to the app's DownloadState. PAUSED counts as FailedRetrying,
     * and any value not listed counts as ShouldDownload.
     */
    public static DownloadState getDownloadStatus(int downloadStatus) {
        switch (downloadStatus) {
            case DownloadManager.STATUS_PENDING:
                return DownloadState.Pending;
            case DownloadManager.STATUS_RUNNING:
                return DownloadState.Downloading;
            case DownloadManager.STATUS_PAUSED:
                return DownloadState.FailedRetrying;
            case DownloadManager.STATUS_SUCCESSFUL:
                return DownloadState.Ready;
            case DownloadManager.STATUS_FAILED:
                return DownloadState.Failed;
            default:
                return DownloadState.ShouldDownload;
        }
    }

    /**
     * Reads the first row of a content query for the display name, size and real path. If no
     * existing file is named, the content is copied into the cache under the display name. Values
     * that can't be read stay null, or -1 for size. Any other exception is swallowed, leaving the
     * fields as they were.
     */
    public static PickedFileInfo queryFileInfo(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String path = null;
        String displayName = null;
        long size = -1;
        try {
            // A null projection returns all columns, so providers that lack _size or _data are
            // still handled; those lookups simply throw below.
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                } catch (IllegalArgumentException e) {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
                    // The name then falls back to the last segment of the URI path.
                    displayName = getFileName(uri.getPath());
                }
                try {
                    // A null or non-numeric size throws NumberFormatException, which is a subclass
                    // of IllegalArgumentException. It is caught here, so the size stays -1.
                    size = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("_size")));
                } catch (IllegalArgumentException e2) {
                }
                try {
                    path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    // A _data path is used only if a file exists there. A stale or missing path
                    // falls back to a cache copy, which makes the result a cache path or an empty
                    // string.
                    if (path == null || !new File(path).exists()) {
                        path = copyUriToCache(context, uri, displayName);
                    }
                } catch (IllegalArgumentException e3) {
                    path = copyUriToCache(context, uri, displayName);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (path != null) {
            if (path.startsWith("file://")) {
                path = path.substring(7);
            }
            while (path.startsWith("//")) {
                path = path.substring(1);
            }
        }
        return new PickedFileInfo(path, displayName, size);
    }

    /**
     * Only IBinder objects are converted, through wr0.a. Anything else gives null.
     */
    public static ft0 toImageInterface(Object obj) {
        if (obj instanceof IBinder) {
            return wr0.a((IBinder) obj);
        }
        return null;
    }

    /**
     * Prefers the image's URI as a string. If there is no URI, or the call throws, it falls back
     * to the drawable: a BitmapDrawable becomes a PNG data URI. Every other case gives an empty
     * string.
     */
    public static String getImageDataUri(ft0 image) {
        String dataUri = "";
        if (image == null) {
            return dataUri;
        }
        try {
            Uri uri = image.getUri();
            if (uri != null) {
                return uri.toString();
            }
        } catch (RemoteException e) {
        }
        try {
            IObjectWrapper objWrapper = image.p1();
            if (objWrapper == null) {
                return dataUri;
            }
            Drawable drawable = (Drawable) ObjectWrapper.unwrap(objWrapper);
            if (drawable instanceof BitmapDrawable) {
                return bitmapToDataUri(((BitmapDrawable) drawable).getBitmap());
            }
            return dataUri;
        } catch (RemoteException e2) {
            return dataUri;
        }
    }

    /**
     * Builds a path onto baseUrl: "/ID" when an application id is given, then "/" and the
     * comma-joined namespaces when a namespace collection is given. Example: id "ab12" with
     * namespaces [n1, n2] gives base + "/AB12/n1,n2".
     */
    public static String buildNamespaceUrl(String baseUrl, String applicationId, Collection namespaces) {
        StringBuilder builder = new StringBuilder(baseUrl);
        if (applicationId != null) {
            String upperId = applicationId.toUpperCase();
            // The id is upper-cased first, so lowercase hex is accepted. Any non-hex character
            // throws IllegalArgumentException.
            if (!upperId.matches("[A-F0-9]+")) {
                throw new IllegalArgumentException(applicationId.length() != 0 ? "Invalid application ID: ".concat(applicationId) : new String("Invalid application ID: "));
            }
            builder.append("/");
            builder.append(upperId);
        }
        if (namespaces != null) {
            if (namespaces.isEmpty()) {
                throw new IllegalArgumentException("Must specify at least one namespace");
            }
            // Without an id the extra slash makes "//", so the namespaces always sit in the second
            // path segment. For example, base + "//n1".
            if (applicationId == null) {
                builder.append("/");
            }
            builder.append("/");
            boolean first = true;
            for (String namespace : (Collection<String>) namespaces) {
                dj.a(namespace);
                if (first) {
                    first = false;
                } else {
                    builder.append(",");
                }
                // A namespace that the dj.a matcher rejects is rebuilt character by character.
                // Letters, digits, '_', '-', '.' and ':' are kept.
                if (!dj.a.matcher(namespace).matches()) {
                    // escape every character outside [A-Za-z0-9_.:-]
                    StringBuilder escaped = new StringBuilder(namespace.length());
                    for (int i = 0; i < namespace.length(); i++) {
                        char charAt = namespace.charAt(i);
                        boolean plain = charAt >= 'A' && charAt <= 'Z' || charAt >= 'a' && charAt <= 'z'
                                || charAt >= '0' && charAt <= '9' || charAt == '_' || charAt == '-';
                        if (!plain && charAt != '.' && charAt != ':') {
                            // Each other character becomes '%' and four lowercase hex digits of
                            // its UTF-16 value. For example, a space becomes "%0020" and '/'
                            // becomes "%002f".
                            escaped.append(String.format("%%%04x", Integer.valueOf(charAt & 0xffff)));
                        } else {
                            escaped.append(charAt);
                        }
                    }
                    namespace = escaped.toString();
                }
                builder.append(namespace);
            }
        }
        return builder.toString();
    }

    /**
     * Encodes the bitmap as PNG and returns it as a "data:image/png;base64," URI. PNG is lossless,
     * so the quality argument has no effect. A null bitmap gives an empty string.
     */
    public static String bitmapToDataUri(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap == null) {
            return "";
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String base64 = String.valueOf(Base64.encodeToString(baos.toByteArray(), 0));
        if (base64.length() != 0) {
            return "data:image/png;base64,".concat(base64);
        }
        return new String("data:image/png;base64,");
    }

    /**
     * Concatenates the bundle's values in sorted key order, with no keys or separators, and
     * expands nested bundles recursively. For example, {b:2, a:"x"} gives "x2".
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Iterator<String> sortedKeys = new TreeSet<>(bundle.keySet()).iterator();
        StringBuilder msg = new StringBuilder();
        while (sortedKeys.hasNext()) {
            String key = sortedKeys.next();
            Object value = bundle.get(key);
            msg.append(value == null ? "null" : value instanceof Bundle ? bundleToString((Bundle) value) : value.toString());
        }
        return msg.toString();
    }

    /**
     * The key has the process id in the high 32 bits, OR-ed with the wake lock's identity hash
     * code, and the tag appended. For example, pid 1234 and hash 5 give "5299989643269" followed
     * by the tag. An empty tag adds nothing.
     */
    public static String getWakeLockKey(PowerManager.WakeLock wakeLock, String tag) {
        String key = String.valueOf(String.valueOf((long) android.os.Process.myPid() << 32 | System.identityHashCode(wakeLock)));
        String suffix = String.valueOf(TextUtils.isEmpty(tag) ? "" : tag);
        if (suffix.length() != 0) {
            return key.concat(suffix);
        }
        return new String(key);
    }

    /**
     * Upper bounds are inclusive, so 5 gives "0-5" and 6 gives "5-10". Zero and negative values
     * land in "0-5".
     */
    public static String getDurationBucket(long seconds) {
        if (seconds <= 5) {
            return "0-5";
        }
        if (seconds <= 10) {
            return "5-10";
        }
        if (seconds <= 15) {
            return "10-15";
        }
        if (seconds <= 30) {
            return "15-30";
        }
        if (seconds <= 45) {
            return "30-45";
        }
        if (seconds <= 60) {
            return "45-60";
        }
        if (seconds <= 90) {
            return "60-90";
        }
        if (seconds <= 120) {
            return "90-120";
        }
        if (seconds <= 180) {
            return "120-180";
        }
        return "180+";
    }

    /**
     * Returns the DownloadManager cursor for one download id. The caller must close it.
     */
    public static Cursor queryDownload(Context context, long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService("download");
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        return downloadManager.query(query);
    }

    /**
     * Up to 180 s this gives the same buckets as getDurationBucket. Beyond that it uses minute and
     * hour ranges with inclusive upper bounds; for example, 301 s gives "5min-10min".
     */
    public static String getLongDurationBucket(long seconds) {
        if (seconds <= 180) {
            return getDurationBucket(seconds);
        }
        if (seconds <= 300) {
            return "3min-5min";
        }
        if (seconds <= 600) {
            return "5min-10min";
        }
        if (seconds <= 900) {
            return "10min-15min";
        }
        if (seconds <= 1800) {
            return "15min-30min";
        }
        if (seconds <= 3600) {
            return "30min-1h";
        }
        if (seconds <= 7200) {
            return "1h-2h";
        }
        if (seconds <= 21600) {
            return "2h-6h";
        }
        if (seconds <= 43200) {
            return "6h-12h";
        }
        if (seconds <= 86400) {
            return "12h-24h";
        }
        if (seconds <= 172800) {
            return "24h-48h";
        }
        return "48h+";
    }

    /**
     * Subtracts half a pixel and then truncates the division. For example, 300 px at density 2.0
     * gives (299.5 / 2) = 149.
     */
    public static int pxToDp(Context ctx, int px) {
        return (int) ((px - 0.5F) / ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Display.getSize gives the usable app area in pixels for the current orientation.
     */
    public static int getScreenWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Detaches listeners and drawable callbacks from a view so they stop holding references to it.
     * Each listener is cleared in its own try, so a view that rejects one setter still has the
     * others cleared.
     */
    public static void clearViewListeners(View view) {
        try {
            view.setOnClickListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Throwable e2) {
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Throwable e3) {
        }
        try {
            view.setOnKeyListener(null);
        } catch (Throwable e4) {
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Throwable e5) {
        }
        try {
            view.setOnClickListener(null);
        } catch (Throwable e6) {
        }
        Drawable bg = view.getBackground();
        if (bg != null) {
            bg.setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            Drawable d = iv.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            iv.setImageDrawable(null);
            iv.setBackgroundDrawable(null);
            iv.setImageBitmap(null);
        }
        // After destroy the WebView can't be used again. This must only be called on views that
        // are being discarded.
        if (view instanceof WebView) {
            view.destroyDrawingCache();
            ((WebView) view).destroy();
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Each compound drawable has its callback removed before the drawables are dropped, so
            // none keeps a reference back to the TextView.
            Drawable[] dwBefore = tv.getCompoundDrawables();
            for (int i = 0; i < dwBefore.length; i++) {
                if (dwBefore[i] != null) {
                    dwBefore[i].setCallback(null);
                }
            }
            tv.setCompoundDrawables(null, null, null, null);
        }
    }

    public static b0 wrapValue(Object obj) {
        return new b0(obj, null);
    }

    /**
     * Only applies on phones, where is_phone is true. Orientation comes from the passed
     * configuration, then from the resources' configuration, and defaults to portrait. The view is
     * VISIBLE in portrait and GONE otherwise.
     */
    public static void setVisibilityForOrientation(Resources res, Configuration configuration, View relativeLayout) {
        if (res != null && res.getBoolean(ConfigIds.is_phone) && relativeLayout != null) {
            int orientation;
            if (configuration != null) {
                orientation = configuration.orientation;
            } else if (res.getConfiguration() == null) {
                orientation = 1;
            } else {
                orientation = res.getConfiguration().orientation;
            }
            relativeLayout.setVisibility(orientation == 1 ? 0 : 8);
        }
    }

    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. Failed deletions are ignored, and a plain file is deleted directly.
     */
    public static void deleteRecursively(File directory) {
        if (directory != null) {
            if (directory.exists() && directory.isDirectory() && directory.listFiles() != null) {
                for (File file : directory.listFiles()) {
                    deleteRecursively(file);
                }
            }
            directory.delete();
        }
    }

    /**
     * Hides the yb view, registers two latch-holding handlers on l(), picks content assets ("2")
     * or app-install assets ("1") from the ey0, and loads the ad HTML. It returns true only when
     * the HTML load was started.
     */
    public static boolean loadNativeAd(yb webView, ey0 adResponse, CountDownLatch latch) {
        boolean success = false;
        try {
            View view = webView.getView();
            if (view == null) {
                return false;
            }
            // The view is made INVISIBLE rather than GONE, so it keeps its layout space while the
            // assets load.
            view.setVisibility(4);
            List<String> list = adResponse.b.q;
            if (list != null && !list.isEmpty()) {
                webView.l().a("/nativeExpressAssetsLoaded", new w(latch));
                webView.l().a("/nativeExpressAssetsLoadingFailed", new x(latch));
                xy0 contentAd = adResponse.c.Z0();
                az0 appInstallAd = adResponse.c.j1();
                // When both are listed, content assets take precedence. If neither listed type has
                // matching data, the method returns false.
                if (list.contains("2") && contentAd != null) {
                    xr0 contentAdAssets = new xr0(contentAd.G(), contentAd.D(), contentAd.H(), contentAd.r0(), contentAd.I(), contentAd.N(), contentAd.n0(), contentAd.d0(), null, contentAd.K(), null, contentAd.A0() != null ? (View) ObjectWrapper.unwrap(contentAd.A0()) : null, contentAd.R(), null);
                    webView.l().a(new u(contentAdAssets, adResponse.b.p, webView));
                } else if (list.contains("1") && appInstallAd != null) {
                    zr0 appInstallAdAssets = new zr0(appInstallAd.G(), appInstallAd.D(), appInstallAd.H(), appInstallAd.w0(), appInstallAd.I(), appInstallAd.k0(), null, appInstallAd.K(), null, appInstallAd.A0() != null ? (View) ObjectWrapper.unwrap(appInstallAd.A0()) : null, appInstallAd.R(), null);
                    webView.l().a(new v(appInstallAdAssets, adResponse.b.p, webView));
                } else {
                    return false;
                }
                xx0 adData = adResponse.b;
                String html = adData.n;
                String baseUrl = adData.o;
                // With a base URL, the HTML can resolve relative references against it. Without
                // one, the plain loadData is used.
                if (baseUrl != null) {
                    webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                } else {
                    webView.loadData(html, "text/html", "UTF-8");
                }
                success = true;
            } else {
                return false;
            }
        } catch (RemoteException e) {
        } finally {
            // On any failure path, including early returns and RemoteException, the latch is
            // counted down here so a waiting thread is released. On success, counting down is left
            // to the registered handlers.
            if (!success) {
                latch.countDown();
            }
        }
        return success;
    }

    /**
     * Returns a new array without any element equal to one of toRemove, using equal, so nulls can
     * be removed too. Order is kept. Example: [a, b, a, c] minus a gives [b, c]. A null array
     * gives null, and an empty toRemove gives a plain copy.
     */
    public static <T> T[] removeElements(T[] array, T... toRemove) {
        if (array == null) {
            return null;
        }
        if (toRemove.length == 0) {
            return Arrays.copyOf(array, array.length);
        }
        // The result takes toRemove's runtime component type. That type must be able to hold every
        // element that is kept.
        T[] result = (T[]) Array.newInstance(toRemove.getClass().getComponentType(), array.length);
        int nextToSet = 0;
        if (toRemove.length == 1) {
            for (T element : array) {
                if (!equal(toRemove[0], element)) {
                    result[nextToSet] = element;
                    nextToSet++;
                }
            }
        } else {
            for (T element : array) {
                int index = -1;
                for (int i = 0; i < toRemove.length; i++) {
                    if (equal(toRemove[i], element)) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    result[nextToSet] = element;
                    nextToSet++;
                }
            }
        }
        if (result == null) {
            return null;
        }
        // The result is trimmed to the number of elements kept. When nothing was removed, the
        // full-length array is returned as it is.
        return nextToSet != result.length ? Arrays.copyOf(result, nextToSet) : result;
    }

    /**
     * Calls AppOpsManager.checkOpNoThrow through reflection for the post-notification op, with the
     * app's uid and package. A result of 0 counts as allowed. Any reflection or lookup failure
     * prints the trace and counts as allowed.
     */
    public static boolean canPostNotifications(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            AppOpsManager appOpsManager = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
            int uid = appInfo.uid;
            Class<?> appOpsManagerClass = Class.forName(AppOpsManager.class.getName());
            return ((Integer) appOpsManagerClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(appOpsManager, new Object[]{Integer.valueOf(((Integer) appOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class)).intValue()), Integer.valueOf(uid), pkg})).intValue() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * If the model already begins with the manufacturer, only the capitalized model is returned.
     * Otherwise the result is the capitalized manufacturer, a space and the model, for example
     * "acme" and "X1" giving "Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Only the first character is upper-cased, and the rest stays as given. Null or empty input
     * gives an empty string.
     */
    public static String capitalize(String input) {
        if (input == null || input.length() == 0) {
            return "";
        }
        char first = input.charAt(0);
        if (Character.isUpperCase(first)) {
            return input;
        }
        return Character.toUpperCase(first) + input.substring(1);
    }

    /**
     * The intent is made explicit first, because stopService does not accept implicit service
     * intents on newer Android releases.
     */
    public static void stopExplicitService(Context ctx, Intent intent) {
        ctx.stopService(WakefulIntentService.createExplicitFromImplicitIntent(ctx, intent));
    }

    /**
     * Strips the prefix and lowercases the leading run of uppercase letters. Example:
     * "getURLValue" at offset 3 gives "urlvalue"; U, R, L and V are lowered, and "alue" is
     * appended as soon as a lowercase letter appears. A name that is only the prefix gives null,
     * and one already starting lowercase is returned as it is.
     */
    public static String legacyManglePropertyName(String basename, int offset) {
        int length = basename.length();
        if (length == offset) {
            return null;
        }
        char c = basename.charAt(offset);
        char toLowerCase = Character.toLowerCase(c);
        if (c == toLowerCase) {
            return basename.substring(offset);
        }
        StringBuilder sb = new StringBuilder(length - offset);
        sb.append(toLowerCase);
        int l2 = offset + 1;
        while (l2 < length) {
            c = basename.charAt(l2);
            toLowerCase = Character.toLowerCase(c);
            if (c == toLowerCase) {
                sb.append(basename, l2, length);
                break;
            }
            sb.append(toLowerCase);
            l2++;
        }
        return sb.toString();
    }

    /**
     * Turns a "get" method into a property name, or gives null when it is not one. Two framework
     * getters are excluded: "getCallbacks" returning an array of cglib types, and "getMetaClass"
     * returning a groovy.lang type. The remaining names are mangled from offset 3.
     */
    public static String okNameForRegularGetter(AnnotatedMethod am, String name, boolean stdNaming) {
        if (name.startsWith("get")) {
            if ("getCallbacks".equals(name)) {
                // cglib proxies expose a "getCallbacks" getter that is not a property
                Class<?> rt = am.getRawType();
                String pkgName;
                if (rt != null && rt.isArray()
                        && (pkgName = ClassUtil.getPackageName(rt.getComponentType())) != null
                        && pkgName.contains(".cglib")
                        && (pkgName.startsWith("net.sf.cglib") || pkgName.startsWith("org.hibernate.repackage.cglib") || pkgName.startsWith("org.springframework.cglib"))) {
                    return null;
                }
            } else if ("getMetaClass".equals(name)) {
                // Groovy objects expose a "getMetaClass" getter that is not a property
                Class<?> rt = am.getRawType();
                String pkgName;
                if (rt != null && !rt.isArray() && (pkgName = ClassUtil.getPackageName(rt)) != null
                        && pkgName.startsWith("groovy.lang")) {
                    return null;
                }
            }
            // A bare "get" with nothing after it gives null from either mangler.
            return stdNaming ? stdManglePropertyName(name, 3) : legacyManglePropertyName(name, 3);
        }
        return null;
    }

    /**
     * Lowercases only the first letter, unless the second letter is uppercase too. Examples:
     * "getName" gives "name"; "getURL" keeps "URL"; and "getX" gives "x", because there is no
     * second letter to check.
     */
    public static String stdManglePropertyName(String basename, int offset) {
        int end = basename.length();
        if (end == offset) {
            return null;
        }
        char c0 = basename.charAt(offset);
        char c1 = Character.toLowerCase(c0);
        if (c0 == c1) {
            return basename.substring(offset);
        }
        int i = offset + 1;
        if (i < end && Character.isUpperCase(basename.charAt(i))) {
            return basename.substring(offset);
        }
        return new StringBuilder(end - offset).append(c1).append(basename, i, end).toString();
    }

    /**
     * Only boolean or Boolean return types qualify. For example, "isActive" returning boolean
     * gives "active", while the same name returning a String gives null.
     */
    public static String okNameForIsGetter(AnnotatedMethod am, String name, boolean stdNaming) {
        if (name.startsWith("is")) {
            Class<?> rt = am.getRawType();
            if (rt == Boolean.class || rt == Boolean.TYPE) {
                return stdNaming ? stdManglePropertyName(name, 2) : legacyManglePropertyName(name, 2);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * The prefix is whatever the caller passes. For example, "setName" with "set" gives "name",
     * and a method without the prefix gives null.
     */
    public static String okNameForMutator(AnnotatedMethod am, String prefix, boolean stdNaming) {
        String name = am.getName();
        if (!name.startsWith(prefix)) {
            return null;
        }
        return stdNaming ? stdManglePropertyName(name, prefix.length()) : legacyManglePropertyName(name, prefix.length());
    }

    public static String requireNonEmpty(String s) {
        if (!TextUtils.isEmpty(s)) {
            return s;
        }
        throw new IllegalArgumentException("Given String is empty or null");
    }

    public static String checkNotEmpty(String s, Object errorMessage) {
        if (TextUtils.isEmpty(s)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return s;
    }

    /**
     * The long form with clock times and dates is used unless the protrait_only resource is true.
     * Devices flagged portrait-only get the short count-based phrases.
     */
    public static String formatRelativeDateForDevice(Context context, long timestampMs) {
        return formatRelativeDate(context, timestampMs, !context.getResources().getBoolean(BoolResources.protrait_only));
    }

    /**
     * Returns the text after the last '/' (char 47). A path without a slash is returned whole, and
     * a trailing slash gives an empty string. For null, the caught NullPointerException leads to
     * null being returned. Example: "/a/b/c.pdf" gives "c.pdf".
     */
    public static String getFileName(String path) {
        try {
            return path.substring(path.lastIndexOf(47) + 1);
        } catch (Exception ex) {
        }
        return path;
    }

    public static <T> T checkNotNull(T reference) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException("null reference");
    }

    public static <T> T checkNotNullWithMessage(T reference, Object errorMessage) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(String.valueOf(errorMessage));
    }
}
