/*
 * Abstract client over BaseNetworkClient. Subclasses supply authentication headers, token handling
 * and the typed service calls, while the two concrete helpers route generic requests to the
 * inherited requestWithMethod and postAndParse. Headers travel as a Bundle, the type that
 * createAuthHeaders and addExternalToken return.
 */
package app.prefs.util.config;

import android.content.Context;
import android.os.Bundle;

import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.responses.FileInfoResponse;
import com.evrinex.sdk.model.responses.ManifestResponse;
import com.evrinex.sdk.model.responses.NodeResponse;
import com.evrinex.sdk.model.responses.RefreshUrlResponse;
import com.evrinex.sdk.model.responses.StorageResponse;
import com.squareup.okhttp.Response;

/**
 * The calls the content services make on the storage service's API. The app's client,
 * A360NetworkClient, implements them.
 */
public abstract class NetworkClient extends BaseNetworkClient {

    public NetworkClient(Context context, String loggingTag) {
        super(context, loggingTag);
    }

    public abstract Bundle createAuthHeaders();

    public abstract <T> T executeOAuthAction(NovaActions.NovaSingleAction action, Class<T> responseClass, Bundle headers);

    /**
     * Takes a Bundle and returns one, so callers should pass on the returned Bundle rather than
     * assume the argument was changed.
     */
    public abstract Bundle addExternalToken(Bundle headers, String externalToken);

    /**
     * GET on the uri (relative ones are under baseUrl), parsed as responseClass.
     */
    public <T> T executeRequest(String requestUri, Object body, Class<T> responseClass, Bundle headers) {
        // The cast to T is unchecked; if the parsed object is not a responseClass instance, the
        // ClassCastException appears at the caller's assignment, not here.
        return (T) requestWithMethod(requestUri, body, responseClass, "GET", headers);
    }

    /**
     * POST to baseUrl + postUri, parsed as responseClass.
     */
    public <T> T executePostRequest(String postUri, Object body, Class<T> responseClass, Bundle headers) {
        // The same unchecked cast as executeRequest; here no method string is passed, the POST
        // comes from postAndParse.
        return (T) postAndParse(postUri, body, responseClass, headers);
    }

    public abstract FileInfoResponse getFileInfo(FileEntity fileEntity, String externalToken);

    public abstract Response fetchWithAuth(String url);

    public abstract ManifestResponse getManifest(FileEntity fileEntity, String externalToken);

    public abstract NodeResponse getNodes(String nodesUrl);

    public abstract RefreshUrlResponse refreshUrl(NovaActions.NovaSingleAction refreshAction);

    public abstract StorageResponse searchStorage(NovaActions.NovaSingleAction action, String searchString);
}
