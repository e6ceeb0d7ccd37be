package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.account.AppHelper;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.bim360team.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host's part for the app under Robolectric: starts the stand-in API server, the
 * activities and the services that the app starts, and tells what each screen shows.
 */
public final class Host {
    /** The port R.string.base_url names. */
    public static final int PORT = 8765;
    private static Object server;

    public final PrintStream out;
    public Activity current;
    /** Each activity the host started, with the activity it was started from and the intent it was started with. */
    private final Map<Activity, Object[]> starters = new LinkedHashMap<>();
    private final Map<Activity, ActivityController<?>> controllers = new LinkedHashMap<>();

    public Host(PrintStream out) {
        this.out = out;
        startServer();
        installProviders();
        takeDownloadIdZero();
    }

    /**
     * Android's DownloadManager numbers downloads from 1 (the app keeps 0 for "no download");
     * Robolectric's numbers them from 0, so the host takes id 0 with a download marked failed.
     */
    static void takeDownloadIdZero() {
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        if (shadowOf(manager).getRequestCount() == 0) {
            DownloadManager.Request none = new DownloadManager.Request(android.net.Uri.parse("http://localhost/"));
            manager.enqueue(none);
            shadowOf(none).setStatus(DownloadManager.STATUS_FAILED);
        }
    }

    /** Creates the content providers that the manifest declares, as Android does when the app starts. */
    @SuppressWarnings("unchecked")
    public static void installProviders() {
        try {
            ProviderInfo[] providers = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers)
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the stand-in server once per JVM: Robolectric loads this class once per sandbox, so the
     * running server is kept in the system properties, which all sandboxes share. When another run on
     * this machine already holds the port, its server answers.
     */
    public static synchronized void startServer() {
        Object running = System.getProperties().get("host.stub.server");
        // Tried again while another run holds the port, so that this run takes over when that one ends.
        if (running == null || running instanceof String) {
            try {
                waitForOtherTestRuns();
                running = StubServer.start(PORT);
            } catch (RuntimeException portTaken) {
                running = "another process";
            }
            System.getProperties().put("host.stub.server", running);
        }
        server = running;
    }

    /**
     * Test runs (JVMs) on this machine take the port in turn: each holds a lock on a file from its
     * server's start to its end (the JVM's exit lets it go), so one's server never vanishes under another.
     */
    private static void waitForOtherTestRuns() {
        if (System.getProperties().get("host.stub.lock") != null)
            return;
        try {
            java.nio.channels.FileChannel channel = java.nio.channels.FileChannel.open(
                    java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "host-stub-server-" + PORT + ".lock"),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE);
            System.getProperties().put("host.stub.lock", channel.lock());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Requests that the stand-in server is answering now (0 when it runs elsewhere). */
    static int serverBusy() {
        try {
            return server instanceof String ? 0 : (Integer) server.getClass().getMethod("inFlight").invoke(server);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** Sends a request to the stand-in server, as a test's own setting of its state. */
    public static String call(String method, String path, String json) {
        return send(method, "http://localhost:" + PORT + path, null, json);
    }

    /** Sends a request as another client of the service would, with a user's token when one is given. */
    public static String send(String method, String url, String userToken, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (userToken != null)
                c.setRequestProperty("Authorization", "UserToken " + userToken);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as the launcher would, then runs what it starts. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // Android hands the new activity a copy of the intent, so the starter's request stays as it was.
        ActivityController<T> controller = Robolectric.buildActivity(cls, new Intent(intent)).setup();
        starters.put(controller.get(), new Object[]{current, intent});
        controllers.put(controller.get(), controller);
        current = controller.get();
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper and each service the app started, until the app has been quiet for a
     * while: nothing posted to the main looper, no service started or unanswered, no request at the server.
     */
    public void settle() {
        int quiet = 0;
        for (int round = 0; round < 400 && quiet < 4; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app()).getNextStartedService();
            if (service != null) {
                runService(service);
                quiet = 0;
                continue;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            boolean answered = AppHelper.accessorCallbacks == null || AppHelper.accessorCallbacks.isEmpty();
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && serverBusy() == 0 && answered ? quiet + 1 : 0;
        }
    }

    /**
     * Plays the DownloadManager (Robolectric's only records requests): fetches each pending download
     * the app enqueued, with its headers, into its destination, marks it successful and broadcasts
     * ACTION_DOWNLOAD_COMPLETE for it, as Android does; then settles.
     */
    public void completeDownloads() {
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        for (long id = 0; shadow.getRequest(id) != null || id <= shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            ShadowDownloadManager.ShadowRequest pending = request == null ? null : shadowOf(request);
            if (pending == null || pending.getStatus() == DownloadManager.STATUS_SUCCESSFUL || pending.getStatus() == DownloadManager.STATUS_FAILED)
                continue;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(pending.getUri().toString()).openConnection();
                for (android.util.Pair<String, String> header : pending.getRequestHeaders())
                    c.setRequestProperty(header.first, header.second);
                byte[] body;
                try (InputStream in = c.getInputStream()) {
                    body = in.readAllBytes();
                }
                java.io.File target = new java.io.File(pending.getDestination().getPath());
                target.getParentFile().mkdirs();
                java.nio.file.Files.write(target.toPath(), body);
                pending.setTotalSize(body.length);
                pending.setBytesSoFar(body.length);
                pending.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                pending.setStatus(DownloadManager.STATUS_FAILED);
            }
            out.println("[host] download " + id + " " + pending.getUri() + " -> " + pending.getStatus());
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .setPackage(app().getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            settle();
        }
    }

    @SuppressWarnings("unchecked")
    public void runService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                out.println("[host] service " + cls.getSimpleName() + " " + intent.getAction());
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
            } else {
                out.println("[host] service " + cls.getSimpleName() + " (started)");
                Robolectric.buildService((Class<? extends android.app.Service>) cls, intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            out.println("[host] no such service: " + intent.getComponent());
        }
    }

    /** The next activity the app started, started in turn; null when there is none. */
    public Activity follow() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null || next.getComponent() == null)
            return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            out.println("[host] no such activity: " + next.getComponent());
            return null;
        }
    }

    /**
     * Hands the next started intent (CLEAR_TOP|SINGLE_TOP) to the open activity of its class, as Android
     * does: the activities above it finish, it is stopped, gets onNewIntent, then restarts and resumes.
     */
    public Activity deliverToOpen() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        List<Activity> open = new ArrayList<>(controllers.keySet());
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity target = open.get(i);
            if (target.isFinishing() || !target.getClass().getName().equals(next.getComponent().getClassName())) {
                target.finish();
                continue;
            }
            ActivityController<?> controller = controllers.get(target);
            controller.pause().stop().newIntent(new Intent(next)).restart().start().resume();
            current = target;
            settle();
            return target;
        }
        throw new AssertionError("no open activity for " + next);
    }

    /** The activity is made again with its saved state, as Android does when the screen turns; returns the new one. */
    public Activity recreate(Activity activity) {
        ActivityController<?> controller = controllers.remove(activity);
        controller.recreate();
        Activity made = controller.get();
        controllers.put(made, controller);
        starters.put(made, starters.remove(activity));
        current = made;
        settle();
        return made;
    }

    /** Follows the activities the app starts (handing finished ones' results back) until one of class cls; null if none. */
    public <T extends Activity> T followTo(Class<T> cls) {
        for (int i = 0; i < 10; i++) {
            returnResults();
            Activity next = follow();
            if (cls.isInstance(next))
                return cls.cast(next);
            if (next == null && !current.isFinishing())
                return null;
        }
        return null;
    }

    /** Hands each finished activity's result to the activity that started it for a result, as Android does. */
    public void returnResults() {
        for (boolean again = true; again; ) {
            again = false;
            List<Activity> started = new ArrayList<>(starters.keySet());
            for (int i = started.size() - 1; i >= 0; i--) {
                Activity child = started.get(i);
                Object[] from = starters.get(child);
                if (!child.isFinishing() || from[0] == null || ((Activity) from[0]).isFinishing())
                    continue;
                starters.remove(child);
                try {
                    shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                } catch (RuntimeException notForResult) {
                    continue;
                }
                current = (Activity) from[0];
                settle();
                again = true;
                break;
            }
        }
    }

    /**
     * Signs a new user in as a user does from the program's start: the launcher, "Sign in" on the
     * introduction, the login page (the host plays its web view), then on to the main page, which it returns.
     */
    public Activity signIn(String email) {
        launch(A360LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        follow().findViewById(R.id.activity_introduction_login).performClick();
        Activity login = follow();
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("email", email);
        fields.put("password", "secret");
        submitForm(login, fields);
        settle();
        Class<? extends Activity> main;
        try {
            main = Class.forName("com.evrinex.a360.ui.activities.main.MainPageActivity").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return followTo(main);
    }

    /**
     * Plays the web view of an activity (Robolectric's loads nothing): fetches the page the app loaded
     * from the stand-in server and tells the app's WebViewClient, fills the page's form with fields
     * and submits it, and follows each redirect through the client's shouldOverrideUrlLoading as a
     * WebView does. Returns the HTML of the last page loaded (null when the app took over the URL).
     */
    public String submitForm(Activity activity, Map<String, String> fields) {
        WebView view = find(activity.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(view).getLastLoadedUrl();
        String[] page = browse(view, "GET", url, shadowOf(view).getLastAdditionalHttpHeaders(), null);
        Matcher form = Pattern.compile("<form([^>]*)>").matcher(page[1]);
        if (!form.find())
            throw new IllegalStateException("no form at " + url + ": " + page[1]);
        StringBuilder body = new StringBuilder();
        Matcher input = Pattern.compile("<input([^>]*)>").matcher(page[1]);
        while (input.find()) {
            String name = attr(input.group(1), "name");
            if (name == null)
                continue;
            String value = fields.containsKey(name) ? fields.get(name) : attr(input.group(1), "value");
            body.append(body.length() == 0 ? "" : "&").append(enc(name)).append('=').append(enc(value == null ? "" : value));
        }
        String action = attr(form.group(1), "action"), method = attr(form.group(1), "method");
        String target = resolve(page[0], action == null ? "" : action);
        if (method == null || method.equalsIgnoreCase("GET"))
            page = browse(view, "GET", target + "?" + body, null, null);
        else
            page = browse(view, method.toUpperCase(), target, null, body.toString());
        settle();
        return page == null ? null : page[1];
    }

    /** Loads url into the web view as a WebView does; {final url, html}, or null when the app's client took the URL over. */
    private String[] browse(WebView view, String method, String url, Map<String, String> headers, String form) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        for (int hops = 0; hops < 10; hops++) {
            client.onPageStarted(view, url, null);
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setInstanceFollowRedirects(false);
                c.setRequestMethod(method);
                if (headers != null)
                    headers.forEach(c::setRequestProperty);
                if (form != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
                }
                int code = c.getResponseCode();
                String location = c.getHeaderField("Location");
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    String html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    if (code / 100 != 3 || location == null) {
                        client.onPageFinished(view, url);
                        shadowOf(Looper.getMainLooper()).idle();
                        return new String[]{url, html};
                    }
                }
                url = resolve(url, location);
                method = "GET";
                headers = null;
                form = null;
                if (client.shouldOverrideUrlLoading(view, url)) {
                    shadowOf(Looper.getMainLooper()).idle();
                    return null;
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("too many redirects: " + url);
    }

    private static String resolve(String base, String relative) {
        try {
            return new URL(new URL(base), relative).toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Taps (performClick) the nearest clickable view that holds a visible text equal to text; false if none. */
    public static boolean tap(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.hasOnClickListeners())
                    return v.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (tap(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The first view of class cls under root. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root))
            return cls.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Prints the visible texts and view ids of the current screen and of a dialog on it. */
    public void show(Activity activity) {
        out.println("== " + activity.getClass().getSimpleName() + " : " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("  -- dialog");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = idName(view);
        String text = null;
        if (view instanceof EditText)
            text = "[" + ((EditText) view).getText() + "] hint: " + ((EditText) view).getHint();
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text = "\"" + ((TextView) view).getText() + "\"";
        if (id != null || text != null)
            out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "") + (text != null ? " " + text : ""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), indent);
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID)
            return null;
        try {
            Resources res = view.getResources();
            return res.getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
