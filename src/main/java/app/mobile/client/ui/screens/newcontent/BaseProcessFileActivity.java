/*
 * Base activity that resolves an incoming file Uri: startResolve builds a FileUriResolver whose
 * callback shows a processing layout while resolving and finishes the activity afterwards.
 * progressShown is saved and restored so the processing layout returns after the activity is
 * recreated.
 */
package app.mobile.client.ui.screens.newcontent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evrinex.bim360team.R;

public abstract class BaseProcessFileActivity extends Activity {

    public FileUriResolver resolver;
    public FileUriResolver.FileResolveCallback resolveCallback;
    public Uri fileUri;
    public boolean progressShown;
    public final String logTag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // Uses the same key as onSaveInstanceState; a restored true re-applies the layout,
            // which a recreated activity lacks.
            this.progressShown = bundle.getBoolean("SAVED_INSTANCE_STATE_IS_PROGRESSBAR_SHOWN");
            if (this.progressShown) {
                showProgress();
            }
        }
    }

    /**
     * The flag is set before the layout so a later state save records it; finishing on touch
     * outside is turned off so a tap outside cannot close the screen mid-processing.
     */
    public final void showProgress() {
        this.progressShown = true;
        setTitle(R.string.upload_file_notification_processing_file_title);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_new_content_process_file);
    }

    public void startResolve(Intent intent) {
        this.resolveCallback = new FileUriResolver.FileResolveCallback() {
            @Override
            public void onResolving() {
                showProgress();
            }

            @Override
            public void onFinished() {
                finish();
            }

        };
        this.resolver = new FileUriResolver();
        // The activity's own launch intent becomes the target that carries the file extras to the
        // upload screen, while the given intent is only searched for a Uri when fileUri is null.
        this.resolver.resolve(this, getIntent(), intent, this.fileUri, this.resolveCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("SAVED_INSTANCE_STATE_IS_PROGRESSBAR_SHOWN", this.progressShown);
    }
}
