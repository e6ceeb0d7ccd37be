/*
 * Sends OkHttp requests synchronously and reports connection quality through a local broadcast.
 * Each send method builds the ApiRequest subclass for its verb, adds the Bundle headers, builds an
 * OkHttp Request from the request object and hands it to executeCall, which times the call on the
 * shared client and broadcasts the outcome. A one-shot flag, broadcastSent, lets a caller suppress
 * that broadcast for the next call. Helpers check connectivity and convert between Bundles,
 * parameter pairs and response headers.
 */
package app.prefs.util.config;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import app.network.request.ApiRequest;
import app.network.request.DeleteRequest;
import app.network.request.GetRequest;
import app.network.request.MultipartRequest;
import app.network.request.PostRequest;
import app.network.request.PutRequest;
import app.ui.list.StringPair;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class NetworkExecutor {
	/**
	 * Shared by every Context-based send; the OkHttpClient overload of sendGet uses its own client
	 * instead.
	 */
	public static OkHttpClient httpClient = new OkHttpClient();

	/**
	 * True only when an active network reports connected or connecting; a missing service or no
	 * active network gives false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo != null) {
					return activeNetworkInfo.isConnectedOrConnecting();
				}
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		return false;
	}

	public static void handleException(Exception e, String logTag) {
		// Exceptions are matched by type but no branch acts, so callers just continue with their
		// null result.
		if (e instanceof URISyntaxException) {
		} else if (e instanceof UnsupportedEncodingException) {
		} else if (e instanceof IOException) {
		} else if (e instanceof InterruptedException) {
		}
	}

	public static Response sendPut(Context context, Object request, Uri uri, String logTag, Bundle headers) throws IOException {
		ApiRequest apiRequest = new PutRequest(uri.toString());
		apiRequest.addHeaders(headers);
		// Every Context-based send method follows this pattern and lets IOException propagate to
		// the caller.
		return executeCall(apiRequest.buildRequest(request, logTag), context, logTag);
	}

	public static Response sendDelete(Context context, Object request, Uri uri, String logTag, Bundle headers) throws IOException {
		ApiRequest apiRequest = new DeleteRequest(uri.toString());
		apiRequest.addHeaders(headers);
		return executeCall(apiRequest.buildRequest(request, logTag), context, logTag);
	}

	public static Response sendGet(Context context, Object request, Uri uri, String logTag, Bundle headers) throws IOException {
		ApiRequest apiRequest = new GetRequest(uri.toString());
		apiRequest.addHeaders(headers);
		return executeCall(apiRequest.buildRequest(request, logTag), context, logTag);
	}

	/**
	 * GET on the given client, without the connection status broadcast.
	 */
	public static Response sendGet(OkHttpClient client, Object request, Uri uri, String logTag, Bundle headers) throws IOException {
		ApiRequest apiRequest = new GetRequest(uri.toString());
		apiRequest.addHeaders(headers);
		// Runs directly on the given client, so there is no timing, no broadcast and broadcastSent
		// is left as it is.
		return client.newCall(apiRequest.buildRequest(request, logTag)).execute();
	}

	public static Response sendPost(Context context, Object request, Uri uri, String logTag, Bundle headers) throws IOException {
		ApiRequest apiRequest = new PostRequest(uri.toString());
		apiRequest.addHeaders(headers);
		return executeCall(apiRequest.buildRequest(request, logTag), context, logTag);
	}

	public static Response sendMultipartPost(Context context, Object request, Uri uri, String logTag, Bundle headers) throws IOException {
		ApiRequest apiRequest = new MultipartRequest(uri.toString());
		apiRequest.addHeaders(headers);
		return executeCall(apiRequest.buildRequest(request, logTag), context, logTag);
	}

	public static List<StringPair> bundleToParams(Bundle data) {
		// Null values are dropped, others become their toString text; pair order follows the
		// Bundle's key set.
		List<StringPair> params = new ArrayList<StringPair>(data.size());
		for (String key : data.keySet()) {
			Object value = data.get(key);
			if (value != null) {
				params.add(new StringPair(key, value.toString()));
			}
		}
		return params;
	}

	public static Bundle headersToBundle(Headers headers) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < headers.size(); i++) {
			// A repeated header name overwrites earlier values, so only the last of several
			// Set-Cookie headers survives.
			bundle.putString(headers.name(i), headers.value(i));
		}
		return bundle;
	}

	public enum ConnectionStatus {
		/**
		 * Sent by executeCall: NO when no response arrived, OK under 10 seconds, SLOW otherwise.
		 */
		NO_CONNECTION, SLOW_CONNECTION, OK_CONNECTION
	}

	/**
	 * When true, executeCall skips its broadcast once; it is reset to false after every call.
	 */
	public static boolean broadcastSent = false;

	/**
	 * Returns 1 for Wi-Fi, 2 for mobile, and 0 for no active network or any other type.
	 */
	public static int getConnectionType(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		if (activeNetwork != null) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 2;
			}
		}

		return 0;
	}

	public static Response executeCall(Request okCall, Context context, String logTag) throws IOException {
		// The end time stays 0 when execute throws; the elapsed value is then meaningless but
		// unused because the response is null.
		long startTime, startTimeAfterServerResponse = 0;
		startTime = System.currentTimeMillis();
		Response response = null;
		try {
			response = httpClient.newCall(okCall).execute();
			startTimeAfterServerResponse = System.currentTimeMillis();
			// The finally block still runs after this return and after any exception.
			return response;
		} finally {
			// socket time until the server responded
			long timeElapsedAfterServerResponse = (startTimeAfterServerResponse - startTime);
			if (!broadcastSent) {
				// Send a broadcast signaling connection status
				Intent connStatusIntent = new Intent("com.evrinex.helpers.controller.service.BROADCAST_CONNECTION_STATUS");
				// A call taking 2500 ms reports OK_CONNECTION, one taking 12000 ms
				// SLOW_CONNECTION; an IOException still propagates after NO_CONNECTION is
				// broadcast.
				ConnectionStatus connStatus = (response == null) ? ConnectionStatus.NO_CONNECTION : (timeElapsedAfterServerResponse < 10000) ? ConnectionStatus.OK_CONNECTION
						: ConnectionStatus.SLOW_CONNECTION;
				connStatusIntent.putExtra("com.evrinex.helpers.controller.service.CONNECTION_STATUS", connStatus);
				LocalBroadcastManager.getInstance(context).sendBroadcast(connStatusIntent);
			}

			// Resetting on every call limits a suppression to exactly one call.
			broadcastSent = false;
		}
	}
}
