package com.evrinex.lmv.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evrinex.bim360team.R;
import com.evrinex.lmv.bridge.control.ErrorHandler;
import com.evrinex.lmv.bridge.control.InteractionsController;
import com.evrinex.lmv.bridge.control.NavigationController;
import com.evrinex.lmv.bridge.control.ProgressController;
import com.evrinex.lmv.bridge.control.PropertiesController;
import com.evrinex.lmv.bridge.control.SettingsController;
import com.evrinex.lmv.bridge.control.SheetsController;
import com.evrinex.lmv.bridge.functionalities.IsolationFunctionality;
import com.evrinex.lmv.bridge.functionalities.ScreenShotFunctionality;
import com.evrinex.lmv.bridge.functionalities.SelectionFunctionality;
import com.evrinex.lmv.bridge.functionalities.VisibilityFunctionality;
import com.evrinex.lmv.bridge.model.JsCmd;
import com.evrinex.lmv.bridge.model.LmvJsCallbacks;
import com.evrinex.lmv.bridge.model.ModelData;
import com.evrinex.lmv.bridge.tools.AnimationTool;
import com.evrinex.lmv.bridge.tools.CameraTool;
import com.evrinex.lmv.bridge.tools.FirstPersonTool;
import com.evrinex.lmv.bridge.tools.MarkupPinTool;
import com.evrinex.lmv.bridge.tools.MarkupTool;
import com.evrinex.lmv.bridge.tools.MeasureTool;
import com.evrinex.lmv.bridge.tools.ViewCubeTool;
import com.evrinex.lmv.bridge.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A fragment that interacts with LMV viewer as WebView.
 */
public class LmvWebFragment extends Fragment {

    //region CONSTS
    public static final String TAG = "LmvWebFragment";
    //////////////////////////////////////////////////////////////////////////////
    // Javascript interface variable name
    //////////////////////////////////////////////////////////////////////////////
    public static final String JS_INTERFACE = "JSINTERFACE";

    /**
     * Name of the viewer configuration script; its console errors are reported.
     */
    public static final String CONFIGURATION_JS_SOURCE = "viewerWebView.js";
    public static final String LOCAL_ASSET_URL = "file:///android_asset/viewer/index.html";
    public static final String LOCAL_SERVER_URL = "http://localhost:8080/index.html";
    public static final String LOCAL_SERVER_OFFLINE_URL = "http://localhost:8080/index-offline.html";
    public static final int LOCAL_SERVER_PORT = 8080;
    public static final String DEFAULT_LOCAL_SERVER_VIEWER_DIR = "/A360/Viewer";
    public static final String DEFAULT_LOCAL_SERVER_DATA_DIR = "/Data";
    public static final String DEFAULT_LOCAL_SERVER_OFFLINE_DATA_DIR = "/OfflineFiles";
    public static final String THREE_JS_SOURCE = "https://developer.api.evrinex.com/derivativeservice/v2/viewers/three.min.js";
    public static final String VIEWER_JS_SOURCE = "https://developer.api.evrinex.com/derivativeservice/v2/viewers/viewer3D.min.js";

    //DebugLog controller
    public static boolean DEBUG = false;
    public static final String ARG_URL = "com.evrinex.lmv.bridge.LmvFragment.url";
    public static final String ARG_TOKEN_OAUTH1 = "com.evrinex.lmv.bridge.LmvFragment.token-auth1";
    public static final String ARG_TOKEN_OAUTH2 = "com.evrinex.lmv.bridge.LmvFragment.token-auth2";
    public static final String ARG_TOKEN_ACM_HEADERS = "com.evrinex.lmv.bridge.LmvFragment.headers";
    public static final String ARG_URN = "com.evrinex.lmv.bridge.LmvFragment.urn";
    public static final String ARG_GUID = "com.evrinex.lmv.bridge.LmvFragment.guid";
    public static final String ARG_MODEL_GUID = "com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MODEL_GUID";
    public static final String AUTH_2_ACCESS_TOKEN_KEY = "oauth2AccessToken";
    public static final String ARG_ENVIRONMENT = "com.evrinex.lmv.bridge.LmvFragment.environment";
    public static final String ARG_USE_LOCAL_SERVER = "com.evrinex.lmv.bridge.LmvFragment.use-local-server";
    public static final String ARG_CLEAR_BROWSER_CACHE = "com.evrinex.lmv.bridge.LmvFragment.clear-cache";
    public static final String ARG_LOCAL_VIEWER_DIR = "com.evrinex.lmv.bridge.LmvFragment.local-viewer-dir";
    public static final String ARG_LOCAL_DATA_DIR = "com.evrinex.lmv.bridge.LmvFragment.local-data-dir";
    public static final String ARG_IS_OFFLINE_FILE = "com.evrinex.lmv.bridge.LmvFragment.is-offline-file";
    public static final String ARG_OFFLINE_FILE_PREFIX = "com.evrinex.lmv.bridge.LmvFragment.offline-file-prefix";


    /**
     * For clearing the old viewer code cache, keep the app's version in the preferences file, so
     * that way we can know if the viewer code has been updated or not.
     */
    public static final String VIEWER_PREFS_FILE_NAME = "viewer_prefs";
    public static final String KEY_APP_VERSION = "key_viewer_version";
    //endregion

    //region MEMBERS
    // Controllers
    public ProgressController progressController;

    // WebView
    public WebView mWebView;
    public FrameLayout mWebContainer;
    public String mWebViewInfo;
    public String mBaseUrl;
    public LocalWebServer localServer;

    public Button overlayButton;
    public String manifestFileName = "bubble.json";

    // Controller members
    public InteractionsController interactionsController;
    public PropertiesController propertiesController;
    public SheetsController sheetsController;
    public NavigationController navigationController;
    public SettingsController settingsController;

    // Tool members
    public AnimationTool animationTool;
    public MeasureTool measureTool;
    public FirstPersonTool firstPersonTool;
    public ViewCubeTool viewCubeTool;
    public MarkupTool mMarkupTool;
    public MarkupPinTool mMarkupPinTool;

    // Functionality members
    public SelectionFunctionality selectionFunctionality;
    public VisibilityFunctionality visibilityFunctionality;
    public CameraTool mCameraTool;
    public LmvJsCallbacks mJsCallbacks;
    public IsolationFunctionality mIsolationFunctionality;
    public ScreenShotFunctionality mScreenShotFunctionality;
    public ErrorHandler mErrorHandler;
    public ModelData modelData;
    //endregion


    /**
     * Constructor
     */
    public LmvWebFragment() {
        // Built in the constructor, so they exist before onCreateView hands them to
        // LmvJsCallbacks.
        initControllers();
        initTools();
    }

    //region FACTORY-METHODS

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param lmvUrl Url of LMV to view.
     * @param environment Name of the configured LMV environment to use.
     * @return A new instance of fragment LmvFragment.
     */
    public static LmvWebFragment newInstance(String lmvUrl, String environment) {
        LmvWebFragment fragment = new LmvWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, lmvUrl);
        args.putString(ARG_ENVIRONMENT, environment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param urn         Urn of model
     * @param guid        Guid to be displayed, can be acmSessionId
     * @param accessToken User access token
     * @param environment Name of the configured LMV environment to use.
     * @return A new instance of fragment LmvFragment.
     */
    public static LmvWebFragment newInstance(String urn, String guid, String accessToken, String environment) {
        LmvWebFragment fragment = new LmvWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URN, urn);
        args.putString(ARG_GUID, guid);
        args.putString(ARG_TOKEN_OAUTH1, accessToken);
        args.putString(ARG_ENVIRONMENT, environment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param urn                Urn of model.
     * @param guid               Guid to be displayed, can be acmSessionId.
     * @param accessToken        User access token
     * @param acmSessionId       ACM session information.
     * @param acmHeaders         User headers information.
     * @param environment        Name of the configured LMV environment to use.
     * @return A new instance of fragment LmvFragment.
     */
    public static LmvWebFragment newInstance(String urn, String guid, String accessToken, String acmSessionId,
                                             HashMap<String, String> acmHeaders, String environment) {
        LmvWebFragment fragment = new LmvWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URN, urn);
        args.putString(ARG_GUID, guid);
        args.putString(ARG_TOKEN_OAUTH1, accessToken);
        args.putString(ARG_TOKEN_OAUTH2, acmSessionId);
        args.putSerializable(ARG_TOKEN_ACM_HEADERS, acmHeaders);
        args.putString(ARG_ENVIRONMENT, environment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param urn                Urn of model.
     * @param guid               Guid to be displayed, can be acmSessionId.
     * @param accessToken        User access token
     * @param environment        Name of the configured LMV environment to use.
     * @param acmHeaders         User headers information.
     * @param clearBrowserCache  Whether to clear the browser cache.
     * @param useLocalServer     Whether to serve the viewer from a local server.
     * @return A new instance of fragment LmvFragment.
     */
    public static LmvWebFragment newInstance(String urn, String guid, String accessToken,
                                             String environment, String acmHeaders,
                                             boolean clearBrowserCache, boolean useLocalServer) {
        Bundle args = new Bundle();
        args.putString(ARG_URN, urn);
        args.putString(ARG_GUID, guid);
        args.putString(ARG_TOKEN_OAUTH1, accessToken);
        args.putBoolean(ARG_USE_LOCAL_SERVER, useLocalServer);
        args.putBoolean(ARG_CLEAR_BROWSER_CACHE, clearBrowserCache);
        args.putString(ARG_ENVIRONMENT, environment);
        args.putString(ARG_TOKEN_ACM_HEADERS, acmHeaders);
        LmvWebFragment fragment = new LmvWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param urn                Urn of model.
     * @param guid               Guid to be displayed, can be acmSessionId.
     * @param accessToken        User access token
     * @param environment        Name of the configured LMV environment to use.
     * @param acmHeaders         User headers information.
     * @param clearBrowserCache  Whether to clear the browser cache.
     * @param useLocalServer     Whether to serve the viewer from a local server.
     * @param localViewerDir     Directory of the local viewer files.
     * @param localDataDir       Directory of the local data files.
     * @param isOfflineFile      Whether the file is an offline file.
     * @param offlineFilePrefix  Prefix of the offline file.
     * @return A new instance of fragment LmvFragment.
     */
    public static LmvWebFragment newInstance(String urn, String guid, String accessToken,
                                             String environment, String acmHeaders,
                                             boolean clearBrowserCache, boolean useLocalServer,
                                             String localViewerDir, String localDataDir,
                                             boolean isOfflineFile, String offlineFilePrefix) {
        Bundle args = new Bundle();
        args.putString(ARG_URN, urn);
        args.putString(ARG_GUID, guid);
        args.putString(ARG_TOKEN_OAUTH1, accessToken);
        args.putBoolean(ARG_USE_LOCAL_SERVER, useLocalServer);
        args.putBoolean(ARG_CLEAR_BROWSER_CACHE, clearBrowserCache);
        args.putString(ARG_LOCAL_VIEWER_DIR, localViewerDir);
        args.putString(ARG_LOCAL_DATA_DIR, localDataDir);
        args.putBoolean(ARG_IS_OFFLINE_FILE, isOfflineFile);
        args.putString(ARG_OFFLINE_FILE_PREFIX, offlineFilePrefix);


        args.putString(ARG_ENVIRONMENT, environment);
        args.putString(ARG_TOKEN_ACM_HEADERS, acmHeaders);
        LmvWebFragment fragment = new LmvWebFragment();
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region LIFECYCLE-METHODS

    /**
     * On create.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the default base URL. onCreateView replaces it when the local server is used.
        mBaseUrl = LOCAL_ASSET_URL;
    }

    /**
     * On create view.
     *
     * @param inflater           The inflater.
     * @param container          The container.
     * @param savedInstanceState The saved instance state.
     * @return A View.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web_lmv, container, false);
        overlayButton = (Button) view.findViewById(R.id.viewcube_overlay);
        destroyWebView();
        if(localServer != null && localServer.isAlive()){
            localServer.stop();
        }
        mWebView = new WebView(getActivity());
        mWebContainer = (FrameLayout) view.findViewById(R.id.web_container);
        mWebContainer.addView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebView.setOnTouchListener(getOnWebViewTouchListener());
        mWebViewInfo = mWebView.getSettings().getUserAgentString();

        String jsCommands = Utils.jsonToStringFromAssetFolder(R.raw.js_commands, getActivity());

        if(jsCommands != null) {
            // Create a singleton JsCommand.
            JsCmd.getInstance(mWebView, jsCommands);
        }

        // The callbacks take the controllers and tools created in the constructor. After destroy()
        // these fields are null, so the callbacks would receive nulls.
        mJsCallbacks =  new LmvJsCallbacks(getActivity(), progressController, sheetsController, propertiesController,
                interactionsController, animationTool, selectionFunctionality, mScreenShotFunctionality, mErrorHandler, mMarkupTool, mMarkupPinTool);
        if(DEBUG) {
            // This setting is static, so it enables debugging for every WebView in the process,
            // not just this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The interface must be registered before loadUrl below, because WebView exposes added
        // interfaces to pages only from the next load on.
        mWebView.addJavascriptInterface(mJsCallbacks, JS_INTERFACE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                // Only ERROR-level messages whose source is the viewer, three.js or the
                // configuration script reach onError; all other console output is only passed on
                // to the default handler.
                if (message.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    if (
                            message.sourceId().contains(VIEWER_JS_SOURCE) ||
                            message.sourceId().contains(CONFIGURATION_JS_SOURCE) ||
                            message.sourceId().contains(THREE_JS_SOURCE))
                    {
                        mJsCallbacks.onError(Utils.createErrorJson(message, mWebViewInfo));
                    }


                }


                return super.onConsoleMessage(message);
            }
        });

        // Both flags default to false, which is what the factories without these parameters leave.
        boolean useLocalServer = getArguments().getBoolean(ARG_USE_LOCAL_SERVER, false);


        boolean clearBrowserCache = getArguments().getBoolean(ARG_CLEAR_BROWSER_CACHE, false);

        // The cache is cleared before the first load, so that this load does not reuse cached
        // viewer files.
        if(clearBrowserCache){
            this.clearBrowserCache();
        }

        //Start a local server, falling back to the bundled asset page if it fails
        if(useLocalServer){
            // On failure the viewer is pointed at the bundled asset page.
            if(!startLocalServer(container.getContext())){
                mBaseUrl = LOCAL_ASSET_URL;
            }
        }

        // isOffline() is false unless a subclass overrides isNetworkAvailable, so the base class
        // always builds the online URL.
        String endpoint = isOffline()
                ? constructEndpointUrlForOffline(
                getArguments().getString(ARG_URN),
                getArguments().getString(ARG_URL))
                : constructEndpointUrl();

        mWebView.loadUrl(endpoint, null);

        return view;
    }

    /**
     * On destroy.
     */
    @Override
    public void onDestroy()
    {
        destroy();
        super.onDestroy();
    }
    //endregion

    //region PUBLIC-METHODS

    /**
     * A flag indicating whether network is available or not.
     *
     * @return A boolean .
     */
    public boolean isNetworkAvailable(){
        // Subclasses override this. The base class always reports the network as available.
        return true;
    }

    /**
     * Destroy this web-fragment.
     */
    public void destroy()
    {
        // Order matters: the WebView and its JS interface go first, so the page cannot call into
        // callbacks while their collaborators are being nulled.
        destroyWebView();
        destroyControllers();
        destroyFunctionality();
        destroyTool();

        localServer = null;
        mJsCallbacks = null;
    }
    /**
     * Change the current viewing model URL.
     *
     * @param urn         The new model's URN.
     * @param environment The environment to use.
     */
    public void changeModel(String urn, String environment) {
        changeModel(urn, null, null,  null, null, environment);
    }

    /**
     * Change the current viewing model URL.
     *
     * @param urn         The new model's URN.
     * @param guid        The new model's GUID.
     * @param accessToken The new token.
     * @param environment The environment to use.
     */
    public void changeModel(String urn, String guid, String accessToken, String environment) {
        changeModel(urn, guid, accessToken,  null, null, environment);
    }

    /**
     * Change the current viewing model URL.
     *
     * @param urn                The new model's URN.
     * @param guid               The new model's GUID.
     * @param accessToken        The new token.
     * @param acmSessionId       The model's ACM Session ID.
     * @param acmHeaders         THe model's ACM Headers.
     * @param environment        The environment to use.
     */
    public void changeModel(String urn, String guid, String accessToken, String acmSessionId,
                            HashMap<String, String> acmHeaders, String environment)
    {
        Bundle args = new Bundle();
        args.putString(ARG_URN, urn);
        args.putString(ARG_GUID, guid);
        args.putString(ARG_TOKEN_OAUTH1, accessToken);
        args.putString(ARG_TOKEN_OAUTH2, acmSessionId);
        args.putSerializable(ARG_TOKEN_ACM_HEADERS, acmHeaders);
        args.putString(ARG_ENVIRONMENT, environment);
        getArguments().putAll(args);
        if (acmSessionId == null) {
            getArguments().remove(ARG_TOKEN_OAUTH2);
        }

        mWebView.loadUrl(constructEndpointUrl(), null);
    }

    public void clearBrowserCache(){
        if(mWebView != null){
            mWebView.clearCache(true);
        }
    }

    public void clearOfflineDataCache(){
        if(localServer != null){
            localServer.clearOfflineDataFiles();
        }
    }

    public void clearOfflineViewerCache(){
        if(localServer != null){
            localServer.clearViewerCache();
        }
    }

    /**
     * Open view cube UI.
     *
     * @param x Click x position.
     * @param y Click y position.
     */
    public void openViewCubeUI(int x, int y) {
        //This gets filled in by child classes
    }

    /**
     * The web-view TouchListener gets created in this method.
     *
     * @return An OnTouchListener or null.
     */
    public View.OnTouchListener getOnWebViewTouchListener()
    {
        // Subclasses may return a listener. A null return leaves the WebView without a touch
        // listener.
        return null;
    }

    //endregion

    //region PRIVATE-METHODS

    /**
     * Init controllers.
     */
    private void initControllers()
    {
        progressController = new ProgressController();
        // The progress controller must be created first, because the sheets controller receives
        // it.
        sheetsController = new SheetsController(progressController);
        propertiesController = new PropertiesController();
        interactionsController = new InteractionsController();

        navigationController = new NavigationController();
        settingsController = new SettingsController();
    }

    /**
     * Init tools.
     */
    private void initTools()
    {
        animationTool = new AnimationTool();
        selectionFunctionality = new SelectionFunctionality();
        visibilityFunctionality = new VisibilityFunctionality();
        mIsolationFunctionality = new IsolationFunctionality();
        mErrorHandler = new ErrorHandler();
        mScreenShotFunctionality = new ScreenShotFunctionality();
        mCameraTool = new CameraTool();
        mMarkupTool = new MarkupTool();
        measureTool = new MeasureTool();
        firstPersonTool = new FirstPersonTool();
        viewCubeTool = new ViewCubeTool();
        modelData = new ModelData();
        mMarkupPinTool = new MarkupPinTool();

    }


    //endregion
    /**
     * Returns the path where the offline file is located.
     *
     * @return The path on disc to the offline file.
     */
    public String getOfflineFilePath() {
        return null;
    }

    /**
     * Gratefully hide the overlay to open the viewcube menu
     */
    public void hideViewCubeOverlay(){
        // overlayButton is null until onCreateView has run.
        if(overlayButton == null){
            return;
        }

        overlayButton.setOnClickListener(null);
        overlayButton.setVisibility(View.GONE);
    }

    /**
     * Show a overlay to modify the orientation of the viewer
     */
    public void showViewCubeOverlay(){

        // overlayButton is null until onCreateView has run, so this call is a no-op before then.
        if(overlayButton == null){
            return;
        }

        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu opens 50 pixels below the overlay's top. getX and getY are relative to
                // the overlay's parent.
                openViewCubeUI((int)view.getX(), (int) view.getY() + 50);
            }
        });

        overlayButton.setVisibility(View.VISIBLE);

    }

    /**
     * Construct endpoint url.
     *
     * @return The url string.
     */
    private String constructEndpointUrl()
    {
        Bundle args = getArguments();
        String url;
        String encodedBubbleGuid;
        String encodedToken;
        String encodedSessionId;
        String headersJson;
        String encodedHeaders;
        String environment;

        // URL mode applies when ARG_URL is present and the oAuth1 token is missing, null or empty.
        // getString with a default returns "" for a missing key or a null value, so both count as
        // empty.
        if (args.containsKey(ARG_URL) &&
                TextUtils.isEmpty(args.getString(ARG_TOKEN_OAUTH1, "")))
        {
            // Contains URL and no auth-token
            url = args.getString(ARG_URL);
            return String.format("%1$s?svf=%2$s&debug=%3$s&isTablet=%4$s",
                    mBaseUrl,           //Base svf file to load
                    url,                //The url of the svf
                    DEBUG,               //The debug state
                    isTablet());
        }
        else
        {
            // Contains URN + auth-tokens
            String urn = args.getString(ARG_URN, "");
            // Example: urn "abc", guid "g", no environment, token "t" gives
            // "<base>?document=urn:abc&item=g&env=AutodeskProduction&accessToken=t&debug=false&isTablet=true".
            String queryFormat = "%1$s?document=urn:%2$s&item=%3$s&env=%4$s";
            // Without a URN, ARG_URL fills the same slot, but as an svf parameter instead of a
            // document URN.
            if (TextUtils.isEmpty(urn)) {
                urn = args.getString(ARG_URL);
                queryFormat = "%1$s?svf=%2$s&item=%3$s&env=%4$s";
            }

            // A GUID is required in URN mode, because URLEncoder.encode throws
            // NullPointerException on a null string.
            encodedBubbleGuid = URLEncoder.encode(args.getString(ARG_GUID));
            environment = args.getString(ARG_ENVIRONMENT);
            if(TextUtils.isEmpty(environment)) environment = "AutodeskProduction";
            // containsKey tests for the key, not its value, so a factory that stored a null
            // session ID still selects the oAuth2 branch below.
            if (args.containsKey(ARG_TOKEN_OAUTH1) && !args.containsKey(ARG_TOKEN_OAUTH2))
            {
                // Contains oAuth1 tokens
                queryFormat +="&accessToken=%5$s&debug=%6$s&isTablet=%7$s";
                encodedToken = URLEncoder.encode(args.getString(ARG_TOKEN_OAUTH1));
                return String.format(queryFormat,
                        mBaseUrl,            //Base svf file to load
                        urn,                 //urn or svf url
                        encodedBubbleGuid,   //Guid for the bubble.json
                        environment,         //The environment to use for the viewer
                        encodedToken,        //The accessToken for viewing the token
                        DEBUG,                //Debug flag for the viewer
                        isTablet());         //Size of the viewer window
            }
            else if (args.containsKey(ARG_TOKEN_OAUTH2))
            {
                // Contains oAuth2 tokens
                queryFormat += "&accessToken=%5$s&acm=%6$s&debug=%7$s&isTablet=%8$s";
                encodedToken = URLEncoder.encode(args.getString(ARG_TOKEN_OAUTH1));
                encodedSessionId = URLEncoder.encode(args.getString(ARG_TOKEN_OAUTH2));
                try
                {
                    // The cast needs a HashMap stored under ARG_TOKEN_ACM_HEADERS, which is what
                    // the six-argument factory stores alongside ARG_TOKEN_OAUTH2; the later
                    // factories store a String there but never set ARG_TOKEN_OAUTH2. The map must
                    // be non-null here, because the put below writes into the caller's map.
                    HashMap<String, String> headers = (HashMap) args.getSerializable(ARG_TOKEN_ACM_HEADERS);
                    // The session ID goes into the header map under oauth2AccessToken already
                    // URL-encoded, and the whole JSON is then Base64- and URL-encoded again below.
                    headers.put(AUTH_2_ACCESS_TOKEN_KEY, encodedSessionId);
                    headersJson = convertListToJson(headers);
                    // Base64.DEFAULT wraps output at 76 characters and adds a trailing newline, so
                    // the URL-encoded value carries %0A breaks that the page must tolerate.
                    String headersBase64 = Base64.encodeToString(headersJson.getBytes("UTF-8"), Base64.DEFAULT);
                    encodedHeaders = URLEncoder.encode(headersBase64, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    // The cause is kept only as message text in the new exception.
                    throw new IllegalArgumentException(new StringBuilder("Failed to parse ACM headers, error: ").append(e.getMessage()).toString());
                }
                return String.format(queryFormat,
                        mBaseUrl,            //Base svf file to load
                        urn,                 //urn or svf url
                        encodedBubbleGuid,   //Guid for the bubble.json
                        environment,         //The environment to use for the viewer
                        encodedToken,        //The accessToken for viewing the token
                        encodedHeaders,      //The ACM session information
                        DEBUG,                //Debug flag for the viewer
                        isTablet());         //Size of the viewer window
            }
            else
            {
                // This is reached when ARG_TOKEN_OAUTH1 is absent and ARG_TOKEN_OAUTH2 is absent
                // as well.
                throw new IllegalArgumentException("No sufficient auth arguments were supplied to load LMV file");
            }
        }
    }

    /**
     * Builds the viewer URL for a file stored in the offline file path.
     * @param urn_base64 The model's URN, used to find the start of the relative file path.
     * @param file The file URL.
     * @return The endpoint url.
     */
    private String constructEndpointUrlForOffline(String urn_base64, String file){
        String endpoint;


        String offlineDir = getOfflineFilePath();

        // The relative path starts at the last occurrence of the URN, with %2F turned into path
        // separators. Example: file "…%2Fabc%2F0%2Fm.svf" with urn "abc" gives "abc/0/m.svf". If
        // the URN does not occur, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. Only the uppercase %2F form is replaced.
        String targetFile = file.substring(file.lastIndexOf(urn_base64)).replace("%2F",File.separator);

        // The directory comes from getOfflineFilePath, which subclasses override; this class
        // returns null.
        String filePrefix = offlineDir + File.separator + targetFile;


        String baseOfflineUrl = this.mBaseUrl;
        endpoint = baseOfflineUrl + "?svf=" + filePrefix + "&env=Local&offline=true&useLightViewer=false"+
                "&skipPropertyDb=false&language=en" + "&api=derivativeV2&hasMultiSheet=false";

        return endpoint;
    }

    /**
     * Convert map to json.
     *
     * @param listMap The map to convert.
     * @return Thw json string.
     */
    private String convertListToJson(HashMap<String, String> listMap)
    {
        StringBuilder json = new StringBuilder("{");
        Iterator<Map.Entry<String, String>> iterator = listMap.entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry<String, String> entry = iterator.next();
            // Keys and values are inserted between quotes exactly as they are. Example: {a=1, b=2}
            // becomes {"a":"1","b":"2"}, in HashMap iteration order. An empty map gives "{}".
            json.append(String.format("\"%1$s\":\"%2$s\"", entry.getKey(), entry.getValue()));
            if (iterator.hasNext())
            {
                json.append(",");
            }
        }
        return json.append("}").toString();
    }

    /**
     * Destroy controllers.
     */
    private void destroyControllers()
    {
        // This must run while sheetsController is still set; it is skipped once the field has
        // been nulled below.
        if (sheetsController != null) {
            sheetsController.destroy();
        }
        interactionsController = null;
        propertiesController = null;
        sheetsController = null;
        progressController = null;
        navigationController = null;
        settingsController = null;
    }

    /**
     * Destroy web view.
     */
    private void destroyWebView()
    {
        if (mWebView != null)
        {
            // Clean-up web view
            mWebView.removeJavascriptInterface(JS_INTERFACE);
            mWebContainer.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Destroy tool.
     */
    private void destroyTool()
    {
        animationTool = null;
        measureTool = null;
        firstPersonTool = null;
        viewCubeTool = null;
        modelData = null;
        mErrorHandler = null;
    }

    /**
     * Check if tablet.
     *
     * @return A boolean.
     */
    private boolean isTablet()
    {
        // The value comes from a resource qualifier, so getResources needs the fragment to be
        // attached.
        return getResources().getBoolean(R.bool.isTablet);
    }

    private boolean startLocalServer(Context context){

        // The base URL is picked before the server exists, so the page type (offline or online)
        // depends only on isOffline().
        if(isOffline()){
            mBaseUrl = LOCAL_SERVER_OFFLINE_URL;
        }else{
            mBaseUrl = LOCAL_SERVER_URL;
        }

        String viewerDir = getArguments().getString(ARG_LOCAL_VIEWER_DIR);

        if(TextUtils.isEmpty(viewerDir)){
            viewerDir = getActivity().getFilesDir() + DEFAULT_LOCAL_SERVER_VIEWER_DIR;

        }

            //////////////////////////////////////////////////////////////////////////////
            // Construct the Local Server
            //////////////////////////////////////////////////////////////////////////////
            String dataDir = getArguments().getString(ARG_LOCAL_DATA_DIR);
            if (TextUtils.isEmpty(dataDir)) {
                if (isOffline()) {
                    // The offline default is used as the absolute path "/OfflineFiles". The online
                    // default, by contrast, sits under the app's files directory.
                    dataDir = DEFAULT_LOCAL_SERVER_OFFLINE_DATA_DIR;
                } else {
                    dataDir = getActivity().getFilesDir() + DEFAULT_LOCAL_SERVER_DATA_DIR;
                }
            }

        // A weak reference lets the server hold the context without keeping it from garbage
        // collection.
        WeakReference<Context> ctx = new WeakReference<>(context);
        localServer = LocalWebServer.createServer(ctx, "localhost", LOCAL_SERVER_PORT, true, null, viewerDir, dataDir);

        try {
            URL url = new URL(mBaseUrl);
            mBaseUrl = url.getProtocol() + "://localhost:" + LOCAL_SERVER_PORT + url.getFile();
            String localServerMessage = "LOCAL_SERVER: " + mBaseUrl;
            // The method returns true only if start() completes. Any exception leads to false, and
            // the caller then resets mBaseUrl to LOCAL_SERVER_URL, even though it was already
            // rewritten above.
            localServer.start();
            return true;
        } catch (MalformedURLException e) {
            new StringBuilder("Error in url creation. Use default URL")
                    .append(e.getMessage())
                    .toString();
        }catch(Exception e){
            new StringBuilder("Unable to create offline viewer!")
                    .append(e.getMessage())
                    .toString();
        }

        return false;
    }

    /**
     * Destroy funcationality.
     */
    private void destroyFunctionality()
    {
        animationTool = null;
        selectionFunctionality = null;
        visibilityFunctionality = null;
        mIsolationFunctionality = null;
        mErrorHandler = null;
        mCameraTool = null;
        mMarkupTool = null;
        mMarkupPinTool = null;
        // The server is stopped only if its thread is alive; the reference itself is cleared in
        // destroy().
        if(localServer != null && localServer.isAlive()){
            localServer.stop();
        }
    }

    /**
     * Is offline.
     *
     * @return True if offline.
     */
    private boolean isOffline()
    {
        return !isNetworkAvailable();
    }

    /**
     * Checks whether the viewer version stored in the preferences differs from the app's
     * version code, and stores the current version code if it does.
     */
    private boolean isOldViewerCodeCached(){
        try{
            Context context = getContext();
            int appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // On the first run no version is stored, so the default of 0 differs from any real
            // versionCode and the method returns true.
            SharedPreferences viewerPrefs = context.getSharedPreferences(VIEWER_PREFS_FILE_NAME, Context.MODE_PRIVATE);
            int viewerVersion = viewerPrefs.getInt(KEY_APP_VERSION, 0);


            if(viewerVersion == appVersion){
                return false;
            }
            viewerPrefs.edit().putInt(KEY_APP_VERSION, appVersion).apply();
            String updateMessage = "Updated viewer version inside " + VIEWER_PREFS_FILE_NAME + " to: " + appVersion;
            return true;
        }catch(PackageManager.NameNotFoundException nne){
            // An unknown package counts as a changed version, but nothing is stored, so the next
            // call also returns true.
            return true;
        }
    }

}
