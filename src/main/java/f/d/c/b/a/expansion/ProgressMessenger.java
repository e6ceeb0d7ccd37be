/*
 * Packs each callback into a one-entry Bundle on a pooled Message and sends it to the Messenger
 * given at construction. The receiver tells the two kinds apart by the what code and reads the
 * value under "progress" or "newState".
 */
package f.d.c.b.a.expansion;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evrinex.expansionlibrary.vending.expansion.downloader.DownloadProgressInfo;

/**
 * Forwards download progress and state changes to a remote messenger.
 */
public class ProgressMessenger implements ProgressListener {
    public Messenger messenger;

    public ProgressMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void onProgress(DownloadProgressInfo progress) {
        Bundle bundle = new Bundle(1);

        bundle.putParcelable("progress", progress);

        // 11: progress message
        Message msg = Message.obtain(null, 11);
        msg.setData(bundle);

        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            // If the receiving side has died, send throws RemoteException; the update is dropped
            // after the stack trace is printed, and the caller never sees the failure.
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(int newState) {
        Bundle bundle = new Bundle(1);

        bundle.putInt("newState", newState);

        // 10: state change message
        Message msg = Message.obtain(null, 10);
        msg.setData(bundle);

        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
