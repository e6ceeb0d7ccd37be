package host;

import android.content.Intent;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;

/**
 * The program's start: `mvn -q test -Dtest=AppHost` starts the stand-in API server, then the
 * Application and A360LauncherActivity under Robolectric, prints what each screen shows and follows
 * the activities that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class AppHost {
    @Test
    public void start() {
        Host host = new Host(System.out);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = host.launch(A360LauncherActivity.class, intent);
        for (int i = 0; activity != null && i < 10; i++) {
            host.show(activity);
            activity = host.follow();
        }
    }
}
