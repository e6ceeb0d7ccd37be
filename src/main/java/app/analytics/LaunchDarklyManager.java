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
import com.launchdarkly.sdk.android.LDTimberLogging;

import f.g.c.e.p0;
import f.g.c.e.s0;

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
     * Created eagerly; client stays null until initialize runs, and identifyUser depends on it.
     */
    public static final LaunchDarklyManager instance = new LaunchDarklyManager();
    public static LaunchDarklyManager getInstance() {
        return instance;
    }

    public p0 client;
    
    /**
     * Hub type, entitlement status, entitlement type and createdTime must be non-null; text
     * attributes are sent lowercased.
     */
    public final LDUser buildUser(HubEntity currentHub, String userKey, String email) {
        LDUser.Builder builder = new LDUser.Builder(userKey);
        builder.addPrivate(UserAttribute.EMAIL);
        builder.email(email);
        builder.custom("hubEdition", currentHub.type.toString().toLowerCase());
        LDValue hubIdValue = LDValue.of(currentHub.hubId);
        UserAttribute hubIdAttribute = UserAttribute.forName("hubId");
        builder.addPrivate(hubIdAttribute);
        builder.customInternal(hubIdAttribute, hubIdValue);
        builder.custom("hubSubscriptionStatus", currentHub.entitlementStatus.toString().toLowerCase());
        builder.custom("hubSubscriptionType", currentHub.entitlementType.toString().toLowerCase());
        builder.custom("product", "BIM360".toLowerCase());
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
        // A null application returns before any client is created.
        if (application == null) {
            return;
        }

        Uri baseUri = s0.v;
        Uri eventsUri = s0.w;
        Uri streamUri = s0.x;

        int maxEvents = 100;
        Set<UserAttribute> privateAttrs = new HashSet<>();
        LDTimberLogging.Adapter logAdapter = new LDTimberLogging.Adapter(true);
        LDLogLevel logLevel = s0.s;
        LDLogger.withAdapter(logAdapter, "LaunchDarklySdk");

        HashMap<String, String> mobileKeys = new HashMap<>();
        mobileKeys.put("default", "YOUR_LAUNCHDARKLY_MOBILE_KEY");

        f.g.c.e.j1.d_2 dataSourceBuilder = new f.g.c.e.u.g_2();
        // Both operands are constants, so this is always 3600000.
        dataSourceBuilder.a = 3600000 >= 900000 ? 3600000 : 900000;
        int flushInterval;
        if (0 == 0) {
            flushInterval = 30000;
        } else {
            flushInterval = 0;
        }

        f.g.c.e.j1.a eventsBuilder = new f.g.c.e.u.c_2();
        eventsBuilder.a = false;
        eventsBuilder.b = maxEvents;
        // Always 900000, the larger of the two constants.
        eventsBuilder.c = 900000 >= 300000 ? 900000 : 300000;
        // Non-positive values fall back to 30000; with flushInterval above, the result is 30000
        // either way.
        eventsBuilder.d = flushInterval <= 0 ? 30000 : flushInterval;
        eventsBuilder.e = false;
        // privateAttrs is empty at this point, so the loop adds nothing.
        UserAttribute[] attributes = privateAttrs.toArray(new UserAttribute[privateAttrs.size()]);
        eventsBuilder.f_4 = new HashSet<>();
        for (UserAttribute attribute : attributes) {
            eventsBuilder.f_4.add(attribute.name);
        }

        f.g.c.e.j1.b httpBuilder = new f.g.c.e.u.d_2();
        httpBuilder.a_5 = 10000;
        httpBuilder.b = false;
        httpBuilder.c = null;
        httpBuilder.d = null;

        f.g.c.e.j1.c_2 endpointsBuilder = new f.g.c.e.u.f_2();
        // A null Uri stays null rather than being converted.
        endpointsBuilder.b = baseUri == null ? null : URI.create(baseUri.toString());
        endpointsBuilder.a = streamUri == null ? null : URI.create(streamUri.toString());
        endpointsBuilder.c = eventsUri != null ? URI.create(eventsUri.toString()) : null;
        f.g.c.e.k1.g_2 endpoints = endpointsBuilder.a();

        s0 config = new s0(mobileKeys, baseUri, eventsUri, streamUri,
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
            // With a hub present, getAccountInfo() and its userInfo must be non-null.
            SessionManager sm = SessionManager.getInstance();
            user = buildUser(sm.getHub(), sm.getAnalyticsId(),  sm.getAccountInfo().userInfo.email);
        }

        p0.a(config);
        LDLogger logger = p0.l();
        Integer timeoutSeconds = 5;
        logger.channel.log(LDLogLevel.INFO, "Initializing Client and waiting up to {} for initialization to complete", timeoutSeconds);
        Future<p0> future = p0.a(application, config, user);
        long timeout = 5;
        p0 initializedClient;
        try {
            // Blocks the caller for at most 5 seconds; on interruption, failure or timeout the
            // instance registered under "default" is used instead, so initialize returns even if
            // setup has not finished.
            initializedClient = future.get(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException e) {
            p0.l().channel.log(LDLogLevel.ERROR, "Exception during Client initialization: {}", e);
            p0.l().debug(LogValues.exceptionTrace(e));
            initializedClient = p0.n.get("default");
        } catch (TimeoutException e) {
            p0.l().channel.log(LDLogLevel.WARN,
                    "Client did not successfully initialize within {} seconds. It could be taking longer than expected to start up",
                    timeoutSeconds);
            initializedClient = p0.n.get("default");
        }
        client = initializedClient;

        // Flush pending events of every client instance
        for (p0 client : client.k().values()) {
            client.e.flush();
        }
    }

    /**
     * @param currentHub hub entity containing hubId, entitlementStatus, and entitlementType
     * @param userKey analytics id of the user
     * @param email email of the user
     */
    public void identifyUser(Application application, HubEntity currentHub, String userKey, String email) {
        // Returns silently when the application or hub is missing, or userKey or email is null or
        // empty; otherwise initialize must already have set client.
        if (application == null || currentHub == null) {
            return;
        }

        boolean noUserKey = userKey == null || userKey.isEmpty();
        boolean noEmail = email == null || email.isEmpty();
        if (noUserKey || noEmail) {
            return;
        }

        client.b(buildUser(currentHub, userKey, email));
    }

    /**
     * Identifies the signed-in user, for the current hub, once the account is loaded.
     */
    public void init(Application application, String userId, String userName, String email) {
        identifyUser(application, SessionManager.getInstance().getHub(), userId, email);
    }

}
