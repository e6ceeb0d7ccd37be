/*
 * Builds request URIs from the shared baseUrl (and, for resource-id requests, urlSuffix), sends
 * them through NetworkExecutor, and turns the response body into a BaseResponseInterface with
 * Jackson. Every send path first asks interceptRequest, which a subclass can override to skip
 * sending. A skipped or failed send gives a null Response, and parseResponse turns that into a
 * null result. parseResponse parses the body, copies Set-Cookie values, broadcasts any server
 * error locally, then passes the result to the overridable processResponse hook. objectMapper,
 * baseUrl and urlSuffix are static, so every client shares them, and baseUrl must be set before
 * any request.
 */
package app.prefs.util.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.account.AppHelper;

import com.evrinex.helpers.model.interfaces.BaseResponseInterface;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Response;

import java.net.HttpURLConnection;

public abstract class BaseNetworkClient {
	/**
	 * Created and configured lazily by parseJson on first use, then shared; assigning a mapper
	 * here beforehand skips that configuration.
	 */
	public static ObjectMapper objectMapper;
	/**
	 * Read at every call rather than captured, so changing it redirects all clients at once.
	 */
	public static String baseUrl;
	/**
	 * Appended only by requestByResourceId, and only when non-null.
	 */
	public static String urlSuffix;

	public final Context context;
	public final String logTag;

	public BaseNetworkClient(Context context, String loggingTag) {
		this.context = context;
		this.logTag = loggingTag;
	}

	/**
	 * Returning true skips sending the request.
	 */
	public boolean interceptRequest(Uri requestUri, Object request, Bundle headers) {
		// The default lets every request through; sendGet, sendPost and the PUT, DELETE and
		// multipart branches of executeRequest all consult this first and return a null Response
		// on true.
		return false;
	}

	// GET: baseUrl + postUri
	public BaseResponseInterface requestUrl(String postUri, Object request, Class responseClass, Bundle requestHeaders) {
		// Plain concatenation with no separator handling: baseUrl "b/" and postUri "items" give
		// "b/items".
		return requestUri(Uri.parse(baseUrl + postUri), request, responseClass, requestHeaders);
	}

	// Sends a GET request to the given uri and parses the response
	public BaseResponseInterface requestUri(Uri postUri, Object request, Class responseClass, Bundle requestHeaders) {
		// A null Response from interception or a failed send reaches parseResponse, which returns
		// null for it.
		return parseResponse(sendGet(postUri, request, requestHeaders), responseClass, request);
	}

	// POST to baseUrl + string resource (+ urlSuffix if set)
	public BaseResponseInterface requestByResourceId(int postUriResId, Object request, Class responseClass, Bundle headers) {
		// Id 0 means no path segment, so the request goes to baseUrl (plus any suffix) alone.
		String postUri = postUriResId != 0 ? context.getString(postUriResId) : "";
		if (urlSuffix != null) {
			// With baseUrl "b/", resource text "login" and suffix ".json", the request goes to
			// "b/login.json".
			postUri = baseUrl + postUri + urlSuffix;
		} else {
			postUri = baseUrl + postUri;
		}
		return parseResponse(sendPost(Uri.parse(postUri), request, headers), responseClass, request);
	}

	/**
	 * Unlike requestByResourceId, this never appends urlSuffix.
	 */
	public BaseResponseInterface postAndParse(String postUri, Object request, Class responseClass, Bundle headers) {
		return parseResponse(sendPost(Uri.parse(baseUrl + postUri), request, headers), responseClass, request);
	}

	/**
	 * Sends the request with the given HTTP method and returns the parsed
	 * response, or null if no response was received. Relative uris are
	 * prefixed with baseUrl.
	 */
	public BaseResponseInterface requestWithMethod(String requestUri, Object request, Class responseClass, String method, Bundle headers) {
		Response response = executeRequest(requestUri, request, method, headers);
		// Response is null for a blank or unknown method, an intercepted request, or a send that
		// threw.
		if (response != null) {
			return parseResponse(response, responseClass, request);
		}
		return null;
	}

	// 执行requestWithMethod
	public Response executeRequest(String requestUri, Object request, String requestMethod, Bundle headers) {
		// A null or blank method returns null before the URI is touched.
		if (null == requestMethod || TextUtils.isEmpty(requestMethod.trim())) {
			return null;
		}
		// Any uri beginning with "http" in any case, including "https", is kept as is; "items"
		// becomes baseUrl + "items".
		if (!requestUri.toLowerCase().startsWith("http")) {
			requestUri = baseUrl + requestUri;
		}
		Uri uri = Uri.parse(requestUri);

		// Stays null and is returned for unlisted methods and for intercepted or failing PUT,
		// DELETE and multipart sends.
		Response response = null;
		// GET and POST reuse the final helpers, which do their own interception and exception
		// handling.
		if ("GET".equalsIgnoreCase(requestMethod)) {
			return sendGet(uri, request, headers);
		} else if ("POST".equalsIgnoreCase(requestMethod)) {
			return sendPost(uri, request, headers);
		} else if ("PUT".equalsIgnoreCase(requestMethod)) {
			try {
				if (interceptRequest(uri, request, headers) == false) {
					return NetworkExecutor.sendPut(context, request, uri, logTag, headers);
				}
			} catch (Exception e) {
				NetworkExecutor.handleException(e, logTag);
			}
		} else if ("DELETE".equalsIgnoreCase(requestMethod)) {
			try {
				if (interceptRequest(uri, request, headers) == false) {
					return NetworkExecutor.sendDelete(context, request, uri, logTag, headers);
				}
			} catch (Exception e) {
				NetworkExecutor.handleException(e, logTag);
			}
		} else if ("POST_MULTIPART".equalsIgnoreCase(requestMethod)) {
			try {
				if (interceptRequest(uri, request, headers) == false) {
					return NetworkExecutor.sendMultipartPost(context, request, uri, logTag, headers);
				}
			} catch (Exception e) {
				NetworkExecutor.handleException(e, logTag);
			}
		}
		return response;
	}

	/**
	 * Called by parseResponse only for a non-empty body, after any error broadcast; the default
	 * returns parsed unchanged, which may be null.
	 */
	public BaseResponseInterface processResponse(Response response, BaseResponseInterface parsed, Class responseType, Object request) {
		return parsed;
	}

	// resp -----> BaseResponseInterface
	public static Object parseJson(String json, Class responseType) throws JsonProcessingException {
		// The check is done once per process: unknown properties are ignored, creator and setter
		// auto-detection are off, and a single value is accepted where an array is expected.
		if (null == objectMapper) {
			objectMapper = new ObjectMapper(null, null, null);
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			objectMapper.configure(MapperFeature.AUTO_DETECT_CREATORS, false);
			objectMapper.configure(MapperFeature.AUTO_DETECT_SETTERS, false);
			objectMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		}
		try {
			// Only malformed JSON is caught here and gives null; mapping errors such as type
			// mismatches propagate, and parseResponse catches them.
			return objectMapper.readValue(json, responseType);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	// ****-------------------sending request-------------------***********//

	public final Response sendPost(Uri uri, Object request, Bundle headers) {
		// Declared final so interception and exception handling cannot be bypassed; both
		// interception and any exception yield null.
		try {
			if (interceptRequest(uri, request, headers) == false) {
				return NetworkExecutor.sendPost(context, request, uri, logTag, headers);
			}
		} catch (Exception e) {
			NetworkExecutor.handleException(e, logTag);
		}
		return null;
	}

	public final Response sendGet(Uri uri, Object request, Bundle headers) {
		try {
			// Same contract as sendPost, using a GET request.
			if (interceptRequest(uri, request, headers) == false) {
				return NetworkExecutor.sendGet(context, request, uri, logTag, headers);
			}
		} catch (Exception e) {
			NetworkExecutor.handleException(e, logTag);
		}
		return null;
	}

	/**
	 * parse response to jackson parse data bean
	 */
	public final BaseResponseInterface parseResponse(Response response, Class responseClass, Object requestData) {
		// A null Response gives null without touching the body.
		if (response == null) {
			return null;
		}
		BaseResponseInterface returnValue = null;
		try {
			// The body is read fully here, so processResponse must not try to read it again.
			String body = response.body().string();
			if (body.length() > 0) {
				AppHelper.splitIntoChunks(3, logTag, body, 4000);
				// A null responseClass falls back to parsing as a plain BaseResponse.
				if (responseClass != null) {
					// If responseClass does not implement BaseResponseInterface the cast throws,
					// and the catch below leaves the result null.
					returnValue = (BaseResponseInterface) parseJson(body, responseClass);
				} else {
					returnValue = (BaseResponseInterface) parseJson(body, BaseResponse.class);
				}
				// Only BaseResponse results, including subclasses, receive the cookies, as the
				// list of every Set-Cookie value.
				if (response.headers() != null && returnValue instanceof BaseResponse) {
					((BaseResponse) returnValue).setCookies(response.headers("Set-Cookie"));
				}
				if (returnValue != null) {
					// Handle server errors returned in response body
					if (returnValue instanceof BaseResponse) {
						// A non-null error field triggers a local broadcast carrying the error
						// object; the parsed value is still returned to the caller.
						BaseResponse.Error errObj = ((BaseResponse) returnValue).error;
						if (errObj != null) {
							// 如果有错误，触发广播
							Intent serverErrorIntent = new Intent("com.evrinex.helpers.controller.network.BaseNetworkClient.BROADCAST_SERVER_ERROR");
							serverErrorIntent.putExtra("com.evrinex.helpers.controller.network.SERVER_ERROR_CODE", errObj);
							LocalBroadcastManager.getInstance(context).sendBroadcast(serverErrorIntent);
						}
					}
				}
				returnValue = processResponse(response, returnValue, responseClass, requestData);
			} else {
				// An empty body with a 2xx code (200 to 299, e.g. 204) yields an empty
				// BaseResponse; any other code leaves null.
				if (HttpURLConnection.HTTP_OK <= response.code() && response.code() < HttpURLConnection.HTTP_MULT_CHOICE) {
					returnValue = new BaseResponse();
				}
			}
		} catch (Exception e) {
			// The result keeps whatever was assigned before the failure: null after a mapping
			// error, the parsed value if processResponse throws.
			e.printStackTrace();
			NetworkExecutor.handleException(e, logTag);
		}
		return returnValue;
	}

}
