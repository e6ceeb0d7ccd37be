/*
 * Receives numbered control messages through a Messenger and turns each one into a call on the
 * DownloadCallback passed to the constructor. Clients send their messages to the public messenger
 * field.
 */
package f.d.c.b.a.expansion;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class MessengerService implements ServiceContract {
    public DownloadCallback callback = null;

    public void bindContext(Context application) {
    }

    public void unbindContext(Context application) {
    }

    public MessengerService(DownloadCallback callback) {
        this.callback = callback;
    }


    /**
     * Field initializers run before the constructor body, so callback is still null here, but it
     * is read only when a message arrives. The no-argument Handler binds to the constructing
     * thread's Looper, so that thread needs one.
     */
    public final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 3 and 6 take their argument from the message bundle under "flags" and "EMH";
            // any code outside 1 to 6 is ignored.
            switch (msg.what) {
                case 1: {
                    callback.resume();
                    break;
                }
                case 2: {
                    callback.pause();
                    break;
                }
                case 3: {
                    Bundle bundle = msg.getData();
                    int flags = bundle.getInt("flags");
                    callback.setFlags(flags);
                    break;
                }
                case 4:
                    callback.cancel();
                    break;

                case 5:
                    callback.stop();
                    break;

                case 6: {
                    Bundle bundle = msg.getData();
                    Messenger clientmsg = (Messenger) bundle.getParcelable("EMH");
                    callback.setClientMessenger(clientmsg);
                    break;
                }

            }
        }
    });

}
