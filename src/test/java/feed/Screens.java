/*
 * Test helpers for the feed tests. WebUser drives the server's REST API as a second client,
 * creating projects and uploading files the way the web site does. byText, shows and tap read and
 * press the app's visible views. Tests build their server data through WebUser first, then sign in
 * and use tap, which lets the Host settle before it returns so the next check sees what the tap
 * did.
 */
package feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import host.Host;
import host.ServerUser;

/** What the feed tests share: another client's calls to the stand-in server, and a user's taps on texts. */
final class Screens {
    private Screens() {
    }

    /** A user of the storage service, as another client (the web site) sees it. */
    static final class WebUser extends ServerUser {
        /**
         * Passes null as the ServerUser's host, then takes hubId from the first entry of
         * "hubs_info", so every later hub path uses the account's first hub. An empty list throws
         * IndexOutOfBoundsException here.
         */
        WebUser(String email) {
            super(null, email);
            hubId = (String) ((Map<?, ?>) ((List<?>) call("GET", "/api/v1/hubs", null).get("hubs_info")).get(0)).get("id");
        }

        /** Creates a project and returns its id. */
        String project(String name) {
            return (String) ((Map<?, ?>) call("POST", "/api/v1/hubs/" + hubId + "/projects", "{\"name\":\"" + name + "\"}").get("project_info")).get("id");
        }

        /** Uploads a file into a folder (or a project's root folder) as the web site does. */
        void upload(String folderId, String name, byte[] bytes) {
            // Uploading takes three steps in this order: ask the server for an upload slot, PUT
            // the bytes to the slot's url, then POST the slot's first action to complete it.
            Map<?, ?> slot = call("POST", "/api/v1/folders/" + folderId + "/uploads", "{\"file_name\":\"" + name + "\"}");
            try {
                HttpURLConnection c = (HttpURLConnection) new URL((String) slot.get("url")).openConnection();
                c.setRequestMethod("PUT");
                c.setDoOutput(true);
                c.getOutputStream().write(bytes);
                // Reading the response forces the PUT to be sent and throws on an error status, so
                // a rejected upload fails before the completion call.
                c.getInputStream().readAllBytes();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            String complete = (String) ((Map<?, ?>) ((List<?>) slot.get("actions")).get(0)).get("href");
            call("POST", complete.substring(complete.indexOf("/api/")), null);
        }

        Map<?, ?> call(String method, String path, String body) {
            return read(api(method, path, body));
        }
    }

    /** The shown view whose text is text; null when there is none. */
    static TextView byText(View view, String text) {
        // A view that is not VISIBLE cuts off its whole subtree, so text under it is never
        // matched.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // The whole text must match exactly, case included. The search goes depth-first in child
        // order, so the first match wins when the same text shows twice.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return byText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the text as a user does: the nearest clickable view around it, or its row in a list. */
    static void tap(Host host, Activity activity, String text) {
        View view = byText(activity.getWindow().getDecorView(), text);
        if (view == null)
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName());
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Click listeners are checked before the list row, so a clickable view inside a row
            // takes the tap instead of the row's item click.
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        // If no clickable ancestor or list row is found, nothing is clicked and no error is
        // raised; the settle still runs.
        host.settle();
    }
}
