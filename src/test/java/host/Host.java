package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host's part for the app under Robolectric: starts the stand-in API server, the
 * activities and the services that the app starts, and tells what each screen shows.
 */
public final class Host {
    /** The port R.string.base_url names. */
    public static final int PORT = 8765;
    private static StubServer server;

    public final PrintStream out;
    public Activity current;

    public Host(PrintStream out) {
        this.out = out;
        startServer();
        installProviders();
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

    public static synchronized StubServer startServer() {
        if (server == null)
            server = StubServer.start(PORT);
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as the launcher would, then runs what it starts. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        current = controller.get();
        settle();
        return controller.get();
    }

    /** Runs the main looper and each service the app started, until nothing is left to do. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app()).getNextStartedService();
            if (service == null) {
                if (!waitForBackgroundWork())
                    return;
                continue;
            }
            runService(service);
        }
    }

    private boolean waitForBackgroundWork() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(Looper.getMainLooper()).isIdle() ? false : true;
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
