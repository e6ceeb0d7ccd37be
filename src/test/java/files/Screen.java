/*
 * Test helper that acts as a user on the app's screens through a Host. It signs a user in, taps
 * views found by their exact text, pulls swipe views, creates folders, and uploads files through
 * picker entries it installs. It then follows the activity the app starts. main holds the activity
 * whose window is searched; callers reassign it when the app moves to another screen. Most methods
 * call host.settle after acting so the app's queued work is done before the next step. withProject
 * must run first, since it installs the picker entries and sets main.
 */
package files;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinex.sdk.model.entities.NovaActions;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import app.res.SessionManager;
import host.Host;

/** What the files tests do on the screens: sign a user in with a project, pull to refresh, find and tap texts. */
final class Screen {
    /**
     * A stream that discards everything, handed to the Host so these tests print nothing.
     */
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    final Host host;
    /**
     * The activity that find, tap, shows and title look at; it is set by withProject and share,
     * and by tests after they follow to another screen.
     */
    Activity main;

    Screen(PrintStream out) {
        host = new Host(out);
    }

    /** Signs a new user in; a teammate (the app's own client, as at sign-up) has made the project; the user pulls to refresh. */
    static Screen withProject(String who, String project) {
        Screen s = new Screen(QUIET);
        installPicker();
        // The nanoTime suffix makes every call a new account, so tests never see each other's
        // projects or files.
        s.main = s.host.signIn(who + "." + System.nanoTime() + "@example.com");
        SessionManager session = SessionManager.getInstance();
        // The project is created straight through the session's API client with the hub's
        // createProject action, not through the UI, so the app's list does not show it until the
        // pull below.
        session.apiClient.createProject(session.getHub().getAction(NovaActions.NovaActionsEnum.createProject), project);
        // A new user's page is the empty state, so its swipe view is the one refreshed to load the
        // new project.
        s.pull(s.main.findViewById(com.evrinex.bim360team.R.id.fragment_empty_state_swipe_refersh));
        return s;
    }

    /** The user pulls the list down: the refresh listener of the swipe view runs. */
    void pull(View swipe) {
        try {
            // SwipeRefreshLayout keeps its listener in the private field mListener with no getter,
            // so reflection reads it and calls onRefresh as a pull gesture would.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access becomes an unchecked error that fails the test.
            throw new IllegalStateException(e);
        }
        host.settle();
    }

    /** Taps the visible view showing text (or its nearest clickable parent). */
    void tap(String text) {
        // The search starts at the activity's decor view, so views in other windows, such as
        // dialogs, are not reached.
        View v = find(main.getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("no \"" + text + "\" on the screen");
        // Text views are often not clickable themselves, so the loop climbs to the first clickable
        // ancestor. It stops at the root, whose parent is not a View, and clicks that root if
        // nothing on the way was clickable.
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        host.settle();
    }

    /** The title in the toolbar. */
    String title() {
        return ((TextView) main.findViewById(com.evrinex.bim360team.R.id.toolbar_title)).getText().toString();
    }

    /** Opens the new-folder dialog from the add button and types name; the dialog is returned open. */
    android.app.Dialog newFolder(String name) {
        main.findViewById(com.evrinex.bim360team.R.id.new_content_item_create_folder).performClick();
        host.settle();
        // getLatestDialog returns the most recently shown dialog, which here is the new-folder
        // dialog the click just opened.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(com.evrinex.bim360team.R.id.edit_text)).setText(name);
        return dialog;
    }

    /** Creates a folder as the user does: the add button, the name, Create. */
    void createFolder(String name) {
        // android.R.id.button1 is the dialog's positive button, here Create.
        newFolder(name).findViewById(android.R.id.button1).performClick();
        host.settle();
    }

    /**
     * Uploads a file as the user does: the add button's "Upload a file", the storage permission
     * allowed, the file picked in the system's picker (the host plays the picker app).
     */
    android.app.Activity upload(java.io.File file) {
        // 22 is the request code that pickIn answers the storage permission request with.
        return pick(com.evrinex.bim360team.R.id.new_content_item_upload_file, 22, file,
                android.content.Intent.CATEGORY_OPENABLE, android.content.Intent.CATEGORY_DEFAULT);
    }

    /** Uploads a photo as the user does: the add button's "Choose existing photo", then the photo in the gallery picker. */
    android.app.Activity choosePhoto(java.io.File photo) {
        // 23 is the request code used for the permission answer in the photo flow.
        return pick(com.evrinex.bim360team.R.id.new_content_item_choose_existing, 23, photo, android.content.Intent.CATEGORY_OPENABLE);
    }

    private android.app.Activity pick(int button, int requestCode, java.io.File file, String... categories) {
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The permission is granted to the application before the click, so the app's own check
        // finds it allowed.
        org.robolectric.Shadows.shadowOf(Host.app()).grantPermissions(permission);
        main.findViewById(button).performClick();
        host.settle();
        // next() moves to the picking screen the click started, and pickIn completes the pick
        // there.
        return pickIn(next(), requestCode, file);
    }

    /** The file-picking screen (request requestCode) asks for the storage permission, then the user picks file; returns the upload screen. */
    android.app.Activity pickIn(android.app.Activity picking, int requestCode, java.io.File file) {
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The first intent the picking screen started for a result is either its permission
        // request or the picker intent itself.
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(picking).getNextStartedActivityForResult().intent;
        // The file-picking screen asks for the storage permission first: the user allows it.
        if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            // Answering with the same request code and a granted result lets the screen go on to
            // start the picker, which is then read as its next started-for-result intent.
            picking.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
            asked = org.robolectric.Shadows.shadowOf(picking).getNextStartedActivityForResult().intent;
        }
        org.robolectric.Shadows.shadowOf(picking).receiveResult(asked, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        host.settle();
        // The picking screen then starts the upload screen, which next follows; the second settle
        // lets that screen finish its own start-up work.
        android.app.Activity uploadTo = next();
        host.settle();
        return uploadTo;
    }

    /** Android asks for the permission the activity requested: the user allows it. */
    void allow(android.app.Activity asking) {
        // Robolectric records the permission request as an intent started for a result; its extra
        // holds the permission names and its requestCode is echoed back below.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = org.robolectric.Shadows.shadowOf(asking).getNextStartedActivityForResult();
        String[] permissions = asked.intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The names are granted at the application first, so later permission checks agree with
        // the granted result delivered to the activity.
        org.robolectric.Shadows.shadowOf(Host.app()).grantPermissions(permissions);
        asking.onRequestPermissionsResult(asked.requestCode, permissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        host.settle();
    }

    /**
     * Another app shares file as the user does: its share sheet sends the file's content:// URI
     * (SEND) to the app's share target, which starts and is followed to the upload-to screen.
     */
    android.app.Activity share(java.io.File file) {
        // Registers SharedFiles under the authority host.shared so the app's content resolver can
        // query and open the URI built below.
        org.robolectric.Robolectric.setupContentProvider(SharedFiles.class, "host.shared");
        org.robolectric.Shadows.shadowOf(Host.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The URI's path is the file's path, which SharedFiles turns back into a File.
        android.net.Uri uri = new android.net.Uri.Builder().scheme("content").authority("host.shared").path(file.getPath()).build();
        // The share target is started with ACTION_SEND and the URI in EXTRA_STREAM, as a share
        // sheet sends it.
        host.launch(com.evrinex.a360.ui.activities.newContent.NewContentLauncher.class,
                new android.content.Intent(android.content.Intent.ACTION_SEND).setType("application/pdf").putExtra(android.content.Intent.EXTRA_STREAM, uri));
        // next follows to the upload-to screen, which also becomes main.
        return main = next();
    }

    /** The sharing app's provider: a file's name and size, and its content, by its content:// URI (the file's path). */
    public static class SharedFiles extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns one row of display name and size, whatever the projection or
         * selection; a file holding "%PDF-1.4 plan" gives the row (its name, 13).
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            java.io.File file = new java.io.File(uri.getPath());
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_display_name", "_size"});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }
        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // A read-only descriptor on the file named by the URI's path.
            return android.os.ParcelFileDescriptor.open(new java.io.File(uri.getPath()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Only query and openFile do any work; the other members return null or 0.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Installs a picker app for ACTION_GET_CONTENT of every type the app asks for. */
    static void installPicker() {
        // Each row is a MIME type followed by its categories: any type, openable and default, and
        // images, openable only.
        for (String[] kind : new String[][]{{"*/*", android.content.Intent.CATEGORY_OPENABLE, android.content.Intent.CATEGORY_DEFAULT},
                {"image/*", android.content.Intent.CATEGORY_OPENABLE}}) {
            android.content.Intent pick = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType(kind[0]);
            for (int i = 1; i < kind.length; i++)
                pick.addCategory(kind[i]);
            android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
            picker.activityInfo = new android.content.pm.ActivityInfo();
            // The package and class only name a picker for resolution; pickIn answers in its
            // place.
            picker.activityInfo.packageName = "host.files";
            picker.activityInfo.name = "host.files.Picker";
            // Registering the ResolveInfo lets the package manager resolve the app's get-content
            // intent to an activity instead of finding none.
            org.robolectric.Shadows.shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(pick, picker);
        }
    }

    /** The next screen the app started (a permission request it made is left to the test). */
    android.app.Activity next() {
        android.content.Intent next;
        // Started intents with no component, the implicit ones, are taken off the application's
        // queue until an explicit one is next; host.follow then gives the activity.
        while ((next = org.robolectric.Shadows.shadowOf(Host.app()).peekNextStartedActivity()) != null && next.getComponent() == null)
            org.robolectric.Shadows.shadowOf(Host.app()).getNextStartedActivity();
        return host.follow();
    }

    /**
     * Each call makes a new temporary directory, so the same name can be reused across tests and
     * the file keeps exactly that name; the content is written as UTF-8.
     */
    static java.io.File file(String name, String content) {
        try {
            java.io.File dir = java.nio.file.Files.createTempDirectory("files").toFile();
            java.io.File f = new java.io.File(dir, name);
            java.nio.file.Files.write(f.toPath(), content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return f;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Presses back on main and lets the resulting work settle.
     */
    void back() {
        main.onBackPressed();
        host.settle();
    }

    /**
     * Depth first, children in order, this returns the first visible TextView whose text equals
     * text exactly. A view that is not VISIBLE hides its whole subtree. contentEquals compares
     * against any CharSequence, so styled text also matches.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * True when some visible view in main's window shows exactly text.
     */
    boolean shows(String text) {
        return find(main.getWindow().getDecorView(), text) != null;
    }
}
