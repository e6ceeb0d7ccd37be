/*
 * Counts down for a set time and, when the time runs out, asks the info panel fragment for a
 * viewing URL for a file and its local path. On each tick it calls the fragment's tick handler.
 * For example, a countdown of 10000 ms with a 1000 ms interval ticks about once a second and
 * finishes after about ten seconds.
 */
package app.files.info;

import android.content.Context;
import android.os.CountDownTimer;

import com.evrinex.sdk.model.entities.FileEntity;

public class DownloadCountdownTimer extends CountDownTimer {
    public final Context context;
    public final InfoPanelFragment fragment;
    public final FileEntity file;
    public final String localPath;


    @Override
    public void onFinish() {
        InfoPanelFragment.requestViewingUrlFor(fragment, context, file, localPath);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        InfoPanelFragment.onDownloadTimerTick(fragment);
        String message = "value:" + millisUntilFinished;
    }
    
    public DownloadCountdownTimer(final InfoPanelFragment fragment, long millisInFuture, long countDownInterval, final Context context, final FileEntity file, final String localPath) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.context = context;
        this.file = file;
        this.localPath = localPath;
    }
}
