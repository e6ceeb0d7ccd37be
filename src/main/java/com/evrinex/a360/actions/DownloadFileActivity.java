/*
 * Hosts a DownloadFileFragment dialog for one FileEntity passed in through the launching intent,
 * and finishes itself when that dialog is dismissed. createIntent stores the file under the same
 * extra key that onCreate reads back. When the activity is recreated, the fragment manager may
 * already hold the dialog under the "dialog" tag; in that case only the dismiss listener is
 * reattached and no second dialog is added.
 */
package com.evrinex.a360.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;

import app.storage.content.DownloadFileFragment;

public class DownloadFileActivity extends FragmentActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_file);
        // Starting this activity with no extras makes getExtras() return null and this line throw,
        // so launch it through createIntent.
        final FileEntity file = (FileEntity) getIntent().getExtras().getSerializable("FILE_ENTITY_ARG");
        final DownloadFileFragment downloadFileFragment = new DownloadFileFragment();
        final Bundle arg = new Bundle();
        // The fragment reads its file under its own key, which differs from the key this activity
        // receives it under.
        arg.putSerializable("ARGS_FILE_ENTITY", file);
        downloadFileFragment.setArguments(arg);
        // Back presses and outside touches cannot dismiss the dialog; it closes only through its
        // own dismissal.
        downloadFileFragment.setCancelable(false);
        // Finishing on dismiss ties the activity's lifetime to the dialog's, so the user returns
        // to the caller once the dialog closes.
        downloadFileFragment.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                DownloadFileActivity.this.finish();
            }
        };

        // A fragment recreated by the system is a new instance whose listener field is unset, so
        // it gets this activity's listener; without it the activity would never finish.
        final DownloadFileFragment restored =
                (DownloadFileFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");
        if (restored != null) {
            restored.dismissListener = downloadFileFragment.dismissListener;
            return;
        }
        final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.add(downloadFileFragment, "dialog");
        ft.commit();
    }

    /**
     * The extra key here must stay equal to the one read in onCreate.
     */
    public static Intent createIntent(final Context context, final FileEntity file) {
        final Intent intent = new Intent(context, DownloadFileActivity.class);
        intent.putExtra("FILE_ENTITY_ARG", file);
        return intent;
    }

}
