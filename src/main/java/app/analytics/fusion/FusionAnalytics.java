/*
 * Turns app analytics events into flat records for EventSender, but only while the app reports
 * analytics opt-in. The constructor passes the context and API key to AppContext and EventSender
 * and fixes a set of common properties. init builds the product facet once and loads account info.
 * logEvent then gathers device, optional geo and user, product and component facets, merges each
 * facet's map into a record of fixed keys, and sends it. The remaining tracker methods have empty
 * bodies here.
 */
package app.analytics.fusion;

import android.content.Context;

import com.evrinex.a360.A360Application;
import com.evrinex.sdk.model.responses.AccountInfo;

import app.BuildConfig;
import app.EventSender;
import app.account.AppHelper;
import app.account.DateUtils;
import app.account.DeviceInfo;
import app.core.AppContext;
import app.download.analytics.Analytics;
import app.download.analytics.AnalyticsTracker;
import app.event.EventType;
import app.event.ParamKey;
import app.res.SessionManager;
import event.Component;
import event.Device;
import event.Event;
import event.Geo;
import event.Product;
import event.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FusionAnalytics implements AnalyticsTracker {
    /**
     * Application cast from the context; logEvent asks it for the opt-in state on every call.
     */
    public A360Application app;
    public String productName = "Fusion Team";
    public String clientId;
    /**
     * Five common properties built in the constructor and merged into every event's attributes;
     * when a caller passes no map, this map itself becomes the attributes.
     */
    public HashMap<String, String> superProperties;
    /**
     * Built lazily by init and reused for every event; logEvent dereferences it, so init must run
     * before the first logged event.
     */
    public Product productInfo;
    /**
     * Stays null unless SessionManager had an analytics id when init ran; without it, or without
     * its user info, events get no user facet and a null user_id.
     */
    public AccountInfo accountInfo;

    /**
     * AppContext gets the context before EventSender is set up with the API key; the opt-in state
     * copied into AppContext is taken only here, while logEvent re-reads app.isAnalyticsOptedIn()
     * each time.
     */
    public FusionAnalytics(Context context, String apiKey, String clientId) {
        app = (A360Application) context.getApplicationContext();
        this.clientId = clientId;
        AppContext.setContext(context);
        EventSender.init(context, apiKey);
        AppContext.setApiKey(apiKey);
        AppContext.setOptStatus(app.isAnalyticsOptedIn());
        String source = AppHelper.getSourceName();
        String mobileApp = app.getMobileAppName();
        superProperties = new HashMap<>();
        superProperties.put("Source", source);
        superProperties.put("Platform", "Android");
        superProperties.put("MobileApp", mobileApp);
        superProperties.put("_Client_Name", "mobile");
        superProperties.put("app_version", "1.6.1");
    }

    @Override
    public void init(Context context) {
        // The guard keeps the first product facet across repeated init calls; the locale is only
        // the language code, such as "en" for an English locale.
        if (productInfo == null) {
            Product.ProductBuilder productBuilder = new Product.ProductBuilder(ParamKey.UPI2, this.clientId, this.productName);
            productBuilder.key = "key";
            String locale = Locale.getDefault().getLanguage();
            productBuilder.locale = locale;
            productBuilder.platform = "Android";
            this.productInfo = new Product(productBuilder, null);
        }
        // Account info is read only when an analytics id exists; otherwise accountInfo keeps
        // whatever value it already had.
        if (SessionManager.getInstance().getAnalyticsId() != null) {
            accountInfo = SessionManager.getInstance().getAccountInfo();
        }
    }

    @Override
    public void logScreen(Context context, String screenName) {

    }

    @Override
    public void setUserProperty(Context context, String key, Object value) {

    }

    @Override
    public void incrementUserProperty(Context context, String key, double amount) {

    }

    @Override
    public void logError(Context context, String tag, String message, Throwable t, android.support.v4.util.ArrayMap<String, String> params) {

    }

    @Override
    public void flush(Context context) {

    }

    @Override
    public void logEvent(Context context, Analytics.Severity severity, final String category, boolean requireFlush, Map<String, String> values) {
        Map<String, String> attributes = values;
        new StringBuilder("Opt ").append(AppContext.getOptStatus()).toString();

        if (app.isAnalyticsOptedIn()) {
            Map<String, Object> events = new HashMap<>();

            User.UserBuilder userBuilder = new User.UserBuilder();
            // This single device-clock timestamp fills both device_time and server_time.
            String deviceTime = DateUtils.ISO_DATE_FORMAT.format(new Date());
            // client_id and server_id come from two separate getIpAddress(true) calls with the
            // same argument.
            String clientIp = DateUtils.IpAddressHelper.getIpAddress(true);
            // event_id here and call_id below are independent random UUIDs, fresh for each event.
            String transactionIdOut = UUID.randomUUID().toString();

            String serverIp = DateUtils.IpAddressHelper.getIpAddress(true);
            String mainVersion = String.format("android_service-%s", "1.0.6-SNAPSHOT");
            String status = "ok";

            String callId = UUID.randomUUID().toString();
            String type = null;
            String realm = "I";

            String sessionId = null;
            String curServiceId = null;
            String curServiceName = null;

            // When the build flag is set or no device info was collected, a Device is built from
            // fixed field values and a Geo facet is added; only this branch adds "geo" to the
            // facets.
            if (BuildConfig.ANL_FAKE_DEVICE || AppContext.deviceInfo == null) {
                Device.DeviceBuilder deviceBuilder = new Device.DeviceBuilder();
                deviceBuilder.description = "desc";
                deviceBuilder.hwDisplay = "1920x1080 432";
                deviceBuilder.hwForm = "hwForm";
                deviceBuilder.hwInput = Arrays.asList("touch", "airview");
                deviceBuilder.hwModel = "hwModel";
                deviceBuilder.hwProc = "hwPoc";
                deviceBuilder.hwRam = "hwRam";
                deviceBuilder.hwVendor = "hwVendor";
                deviceBuilder.hwVideo = "hwVideo";
                deviceBuilder.name = "name";
                deviceBuilder.osLocale = "osLocale";
                deviceBuilder.osName = "osName";
                deviceBuilder.osType = "osType";
                deviceBuilder.osVendor = "osVendor";
                deviceBuilder.osVersion = "osVersion";
                deviceBuilder.osVideo = "osVideo";
                events.put("device", new Device(deviceBuilder, null));

                Geo.GeoBuilder geoBuilder = new Geo.GeoBuilder();
                geoBuilder.latitude = 123.0;
                geoBuilder.longitude = 234.0;
                geoBuilder.city = "San Francisco";
                geoBuilder.ip = "127.0.0.2";
                geoBuilder.state = "California";
                geoBuilder.zip = "94101";
                geoBuilder.countryCode = "cc";
                events.put("geo", new Geo(geoBuilder, null));
            } else {
                // Here the device facet comes from DeviceInfo and no geo facet is added.
                Device device = DeviceInfo.INSTANCE.collectDeviceInfo();
                device.getType();
                events.put("device", device);
            }

            // The common properties go into the caller's map, or replace it when there is none
            if (values != null) {
                // Super properties overwrite caller entries that have the same keys, and the
                // caller's map is changed in place, so it must be mutable.
                values.putAll(this.superProperties);
            } else {
                // The attributes are then the shared superProperties map itself, not a copy.
                attributes = this.superProperties;
            }

            Component.ComponentBuilder componentBuilder = new Component.ComponentBuilder("event_type", category);
            componentBuilder.attributes = attributes;
            Component component = new Component(componentBuilder, null);

            String provider = null;
            String user = null;
            // The user facet, provider_name and user_id are filled only when account user info
            // exists; the role list holds the single string "roles".
            if (accountInfo != null && accountInfo.userInfo != null) {
                user = accountInfo.userInfo.id;
                provider = "O2";
                userBuilder.addUserInfo(user, provider, Arrays.asList("roles"));
                events.put("user", new User(userBuilder, null));
            }

            productInfo.getType();
            // The events keys become the facet names: device, optional geo, optional user, product
            // and component.
            events.put("product", productInfo);
            events.put("component", component);

            EventType evenDescription = EventType.USER_VIEW;
            String scope;
            if (evenDescription != null) {
                // type is the first character of the event code and scope the second, so a code
                // "AB" gives type "A" and scope "B"; a code shorter than two characters would
                // throw here.
                scope = evenDescription.code.substring(1, 2);
                type = evenDescription.code.substring(0, 1);
            } else {
                AppHelper.getAdpLogger().warn("The eventType SHOULD be specified.");
                scope = null;
            }

            EventSender sender = EventSender.getInstance();

            // LinkedHashMap keeps these fixed keys in insertion order, with facet fields appended
            // after them; keys put with null values are still present in the map.
            Map<String, Object> dataMap = new LinkedHashMap<>();

            dataMap.put("version", "3.0.0");
            dataMap.put("sdk_version", mainVersion);
            dataMap.put("status", status);
            dataMap.put("device_time", deviceTime);
            dataMap.put("server_time", deviceTime);
            dataMap.put("duration", -1);
            dataMap.put("type", type);
            dataMap.put("scope", scope);
            dataMap.put("realm", realm);
            dataMap.put("event_id", transactionIdOut);
            dataMap.put("parent_id", null);
            dataMap.put("device_id", null);
            dataMap.put("client_id", clientIp);
            dataMap.put("server_id", serverIp);
            dataMap.put("session_id", sessionId);
            dataMap.put("cur_service_name", curServiceName);
            dataMap.put("cur_service_id", curServiceId);
            dataMap.put("call_id", callId);
            dataMap.put("src_service_name", null);
            dataMap.put("dst_service_name", null);
            dataMap.put("module_name", null);
            dataMap.put("method_name", "/upload");
            dataMap.put("provider_name", provider);
            dataMap.put("user_id", user);

            List<String> facets = new ArrayList();
            // Each facet's toMap() is merged in turn and every value must be an Event for the
            // cast; events is a HashMap, so the iteration order, and which value survives when two
            // facets share a key, is not fixed.
            for (String key : events.keySet()) {
                facets.add(key);
                dataMap.putAll(((Event) events.get(key)).toMap());
            }
            dataMap.put("facets", facets);

            // Fall back to the product name and id for the current service
            if (!dataMap.containsKey("cur_service_name") && dataMap.containsKey("product_name")) {
                dataMap.put("cur_service_name", dataMap.get("product_name"));
            }
            if (!dataMap.containsKey("cur_service_id") && dataMap.containsKey("product_id")) {
                dataMap.put("cur_service_id", dataMap.get("product_id"));
            }


            // The sender receives a read-only view, so it cannot add or remove fields.
            sender.send(Collections.unmodifiableMap(dataMap));
        }
    }

    @Override
    public void stop(Context context) {

    }
}
