/*
 * Drives the app from its launcher entry through a scripted session and prints each screen. start
 * builds one Host, launches the launcher activity, then runs one cycle per step taken from the
 * steps property. In each cycle, perform acts on the dialog that is showing, or else on the
 * current activity's window. Host.settle then runs the app until it is quiet, and followAll hands
 * finished activities' results back, launches what the app started and prints the screen.
 * Host.current is the shared state: every step reads it, and launch, follow and returnResults move
 * it.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's start: `mvn -q test -Dtest=AppHost` starts the stand-in API server, then the
 * Application and A360LauncherActivity under Robolectric, prints what each screen shows and follows
 * the activities that the app starts. A user's input can follow in -Dsteps, separated by ';':
 * `tap:Text` taps the view showing Text, `click:view_id` clicks a view, `type:view_id=text` types into
 * a field, `form:name=value,name=value` fills and sends the web page's form, `back` presses back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class AppHost {
    @Test
    public void start() {
        // Building the Host starts the server and the providers before the launch, so the app's
        // first requests have something to answer them.
        Host host = new Host(System.out);
        host.launch(A360LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        followAll(host);
        // An unset property gives an empty string, whose split yields one empty step that is
        // skipped below, so a run without steps only prints the launcher's screens.
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty())
                continue;
            System.out.println(">> " + step);
            perform(host, step);
            // Settling after the step lets the services, looper tasks and server requests it
            // caused finish before followAll looks for started activities.
            host.settle();
            followAll(host);
        }
    }

    /**
     * Results go back first, so a starter resumes with its child's result before new starts are
     * followed; each follow may finish or start activities, hence results are returned again. The
     * loop stops after ten activities, and the last screen is printed once.
     */
    private static void followAll(Host host) {
        host.returnResults();
        for (int i = 0; i < 10; i++) {
            Activity next = host.follow();
            if (next == null)
                break;
            host.returnResults();
        }
        host.show(host.current);
    }

    private static void perform(Host host, String step) {
        // The verb is the text before the first colon and the argument is everything after it;
        // "back" has no colon, so it is the whole verb with an empty argument. Example:
        // "type:email=a=b" gives verb type and argument "email=a=b".
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes the input before the activity does; getLatestDialog can return an
        // earlier dismissed dialog, hence the isShowing check.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : host.current.getWindow().getDecorView();
        switch (verb) {
            case "tap":
                // When the dialog holds no such text, the activity's own window is searched as
                // well.
                if (!Host.tap(root, arg) && !Host.tap(host.current.getWindow().getDecorView(), arg))
                    System.out.println("[host] nothing shows \"" + arg + "\"");
                break;
            case "click":
                view(host, root, arg).performClick();
                break;
            case "type":
                ((EditText) view(host, root, arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "form":
                Map<String, String> fields = new LinkedHashMap<>();
                // Each pair splits at its first '='; the LinkedHashMap keeps the order given, and
                // a repeated name keeps only its last value.
                for (String pair : arg.split(","))
                    fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                host.submitForm(host.current, fields);
                break;
            case "back":
                host.current.onBackPressed();
                break;
            default:
                System.out.println("[host] unknown step " + step);
        }
    }

    private static View view(Host host, View root, String idName) {
        // The id name is resolved in the app's own package; an unknown name gives 0, which matches
        // no view.
        int id = host.current.getResources().getIdentifier(idName, "id", host.current.getPackageName());
        View view = root.findViewById(id);
        // A view that is not under the dialog's window is looked up in the activity's content
        // instead.
        return view != null ? view : host.current.findViewById(id);
    }
}
