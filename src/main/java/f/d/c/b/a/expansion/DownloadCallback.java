/*
 * Download control commands that MessengerService calls when a matching numbered message arrives.
 */
package f.d.c.b.a.expansion;

import android.os.Messenger;

public interface DownloadCallback {
    void resume();

    void pause();

    void setFlags(int flags);

    void cancel();

    void setClientMessenger(Messenger clientMessenger);

    void stop();
}
