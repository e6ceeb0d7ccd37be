/*
 * Holds one process-wide LaunchDarkly client. initialize assembles an LDConfig from fixed settings
 * and picks either an anonymous user or one built from the session's hub and account. It then
 * blocks for up to five seconds on LDClient.init before storing the client in the field.
 * identifyUser and init later switch that client to a user built by buildUser from a hub,
 * analytics key and email, so initialize must have set the client before either is called.
 */
package app.analytics;

import android.app.Application;
import android.net.Uri;

import com.evrinex.sdk.model.entities.HubEntity;
import com.launchdarkly.logging.LDLogLevel;
import com.launchdarkly.logging.LDLogger;
import com.launchdarkly.logging.LogValues;
import com.launchdarkly.sdk.LDUser;
import com.launchdarkly.sdk.LDValue;
import com.launchdarkly.sdk.UserAttribute;
import com.launchdarkly.sdk.android.EventProcessorBuilderImpl;
import com.launchdarkly.sdk.android.HttpConfigurationBuilderImpl;
import com.launchdarkly.sdk.android.LDClient;
import com.launchdarkly.sdk.android.LDConfig;
import com.launchdarkly.sdk.android.LDTimberLogging;
import com.launchdarkly.sdk.android.ServiceEndpointsBuilderImpl;
import com.launchdarkly.sdk.android.StreamingDataSourceBuilderImpl;
import com.launchdarkly.sdk.android.integrations.EventProcessorBuilder;
import com.launchdarkly.sdk.android.integrations.HttpConfigurationBuilder;
import com.launchdarkly.sdk.android.integrations.ServiceEndpointsBuilder;
import com.launchdarkly.sdk.android.integrations.StreamingDataSourceBuilder;
import com.launchdarkly.sdk.android.interfaces.ServiceEndpoints;

import app.res.SessionManager;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps the LaunchDarkly Android SDK.
 */
public final class LaunchDarklyManager {

    /**
     * Created eagerly when the class loads and returned by getInstance.
     */
    public static final LaunchDarklyManager instance = new LaunchDarklyManager();
    public static LaunchDarklyManager getInstance() {
        return instance;
    }

    /**
     * Null until initialize runs; after a timeout or failure it holds whatever the SDK has
     * registered under "default".
     */
    public LDClient client;
    
    /**
     * Email and hubId are marked private, so the SDK keeps their values out of analytics events
     * while flags can still target on them. Enum-valued attributes are sent lowercased. The hub's
     * type, entitlementStatus, entitlementType and createdTime must be non-null, or this throws
     * NullPointerException.
     */
    public final LDUser buildUser(HubEntity currentHub, String userKey, String email) {
        LDUser.Builder builder = new LDUser.Builder(userKey);
        builder.addPrivate(UserAttribute.EMAIL);
        builder.email(email);
        builder.custom("hubEdition", currentHub.type.toString().toLowerCase());
        LDValue hubIdValue = LDValue.of(currentHub.hubId);
        UserAttribute hubIdAttribute = UserAttribute.forName("hubId");
        builder.addPrivate(hubIdAttribute);
        // hubId is set through the same UserAttribute object that was just marked private, so the
        // private flag covers exactly this value.
        builder.customInternal(hubIdAttribute, hubIdValue);
        builder.custom("hubSubscriptionStatus", currentHub.entitlementStatus.toString().toLowerCase());
        builder.custom("hubSubscriptionType", currentHub.entitlementType.toString().toLowerCase());
        builder.custom("product", "BIM360".toLowerCase());
        // Sent as a numeric value, so flag rules can compare creation times.
        builder.custom("hubCreationTime", LDValue.of(currentHub.createdTime.longValue()));
        builder.custom("platform", "android");
        return new LDUser(builder);
    }

    /**
     * Initialize the SDK client and wait up to five seconds for it to initialize before returning.
     * Subsequent calls to identifyUser identify a different user with LaunchDarkly.
     * @param application app wide application object
     */
    public void initialize(Application application) {
        if (application == null) {
            return;
        }

        // The SDK's default endpoints, converted to java.net.URI further down for the endpoints
        // builder.
        Uri baseUri = LDConfig.DEFAULT_POLL_URI;
        Uri eventsUri = LDConfig.DEFAULT_EVENTS_URI;
        Uri streamUri = LDConfig.DEFAULT_STREAM_URI;

        int maxEvents = 100;
        // Stays empty, so the loop below adds nothing and eventsBuilder.privateAttributes ends up
        // empty.
        Set<UserAttribute> privateAttrs = new HashSet<>();
        LDTimberLogging.Adapter logAdapter = new LDTimberLogging.Adapter(true);
        LDLogLevel logLevel = LDConfig.DEFAULT_LOG_LEVEL;
        LDLogger.withAdapter(logAdapter, "LaunchDarklySdk");

        HashMap<String, String> mobileKeys = new HashMap<>();
        // The single environment is registered as "default", the same name used to fetch the
        // client from LDClient.instances when init fails.
        mobileKeys.put("default", "YOUR_LAUNCHDARKLY_MOBILE_KEY");

        StreamingDataSourceBuilder dataSourceBuilder = new StreamingDataSourceBuilderImpl();
        // Polls hourly (3,600,000 ms) in the background, and the flush interval is 30 seconds.
        dataSourceBuilder.backgroundPollIntervalMillis = 3600000;
        int flushInterval = 30000;

        EventProcessorBuilder eventsBuilder = new EventProcessorBuilderImpl();
        eventsBuilder.allAttributesPrivate = false;
        eventsBuilder.capacity = maxEvents;
        // Diagnostic events are recorded every 15 minutes (900,000 ms).
        eventsBuilder.diagnosticRecordingIntervalMillis = 900000;
        eventsBuilder.flushIntervalMillis = flushInterval;
        eventsBuilder.inlineUsers = false;
        UserAttribute[] attributes = privateAttrs.toArray(new UserAttribute[privateAttrs.size()]);
        eventsBuilder.privateAttributes = new HashSet<>();
        for (UserAttribute attribute : attributes) {
            eventsBuilder.privateAttributes.add(attribute.name);
        }

        HttpConfigurationBuilder httpBuilder = new HttpConfigurationBuilderImpl();
        httpBuilder.connectTimeoutMillis = 10000;
        httpBuilder.useReport = false;
        httpBuilder.wrapperName = null;
        httpBuilder.wrapperVersion = null;

        ServiceEndpointsBuilder endpointsBuilder = new ServiceEndpointsBuilderImpl();
        endpointsBuilder.pollingBaseUri = baseUri == null ? null : URI.create(baseUri.toString());
        endpointsBuilder.streamingBaseUri = streamUri == null ? null : URI.create(streamUri.toString());
        endpointsBuilder.eventsBaseUri = eventsUri != null ? URI.create(eventsUri.toString()) : null;
        ServiceEndpoints endpoints = endpointsBuilder.createServiceEndpoints();

        // Several positional arguments repeat values already set on the builders (maxEvents,
        // flushInterval, 3600000, 900000, privateAttrs), so changing a number in one place leaves
        // the other copy unchanged.
        LDConfig config = new LDConfig(mobileKeys, baseUri, eventsUri, streamUri,
                dataSourceBuilder,
                eventsBuilder,
                httpBuilder,
                endpoints,
                maxEvents,
                flushInterval,
                10000,
                false,
                true,
                300000,
                3600000,
                false,
                false,
                false,
                privateAttrs,
                false,
                false,
                false,
                900000,
                null,
                null,
                5,
                false, logAdapter, "LaunchDarklySdk");

        // an anonymous user is used while no hub is known
        LDUser user;
        if (SessionManager.getInstance().getHub() == null) {
            LDUser.Builder anonymousBuilder = new LDUser.Builder("");
            anonymousBuilder.anonymous(true);
            user = new LDUser(anonymousBuilder);
        } else {
            SessionManager sm = SessionManager.getInstance();
            // With a hub present, the session's account info and its userInfo must also be
            // non-null.
            user = buildUser(sm.getHub(), sm.getAnalyticsId(),  sm.getAccountInfo().userInfo.email);
        }

        // The shared logger has to be set up from this config before getSharedLogger is called on
        // the next line.
        LDClient.initSharedLogger(config);
        LDLogger logger = LDClient.getSharedLogger();
        Integer timeoutSeconds = 5;
        logger.channel.log(LDLogLevel.INFO, "Initializing Client and waiting up to {} for initialization to complete", timeoutSeconds);
        // future.get blocks the calling thread for up to five seconds; on the main thread, that
        // stalls the UI for as long.
        Future<LDClient> future = LDClient.init(application, config, user);
        long timeout = 5;
        LDClient initializedClient;
        try {
            initializedClient = future.get(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException e) {
            LDClient.getSharedLogger().channel.log(LDLogLevel.ERROR, "Exception during Client initialization: {}", e);
            LDClient.getSharedLogger().debug(LogValues.exceptionTrace(e));
            // On interruption or an init failure, falls back to the client the SDK registered
            // under "default".
            initializedClient = LDClient.instances.get("default");
        } catch (TimeoutException e) {
            LDClient.getSharedLogger().channel.log(LDLogLevel.WARN,
                    "Client did not successfully initialize within {} seconds. It could be taking longer than expected to start up",
                    timeoutSeconds);
            initializedClient = LDClient.instances.get("default");
        }
        client = initializedClient;

        // Flush pending events of every client instance
        for (LDClient client : client.getInstancesIfTheyIncludeThisClient().values()) {
            client.eventProcessor.flush();
        }
    }

    /**
     * @param currentHub hub entity containing hubId, entitlementStatus, and entitlementType
     * @param userKey analytics id of the user
     * @param email email of the user
     */
    public void identifyUser(Application application, HubEntity currentHub, String userKey, String email) {
        // Returns without identifying when the application, hub, key or email is missing;
        // otherwise it needs the client that initialize set.
        if (application == null || currentHub == null) {
            return;
        }

        boolean noUserKey = userKey == null || userKey.isEmpty();
        boolean noEmail = email == null || email.isEmpty();
        if (noUserKey || noEmail) {
            return;
        }

        client.identify(buildUser(currentHub, userKey, email));
    }

    /**
     * Identifies the signed-in user, for the current hub, once the account is loaded.
     */
    public void init(Application application, String userId, String userName, String email) {
        // Takes the hub from SessionManager, so nothing is identified while no hub is set;
        // userName is not passed on.
        identifyUser(application, SessionManager.getInstance().getHub(), userId, email);
    }

}
