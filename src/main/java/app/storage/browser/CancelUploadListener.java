/*
 * Click handler for a file cell's cancel icon. It shows a Yes/No dialog, and Yes hands this
 * listener to CancelUploadConfirmListener, which reads the public context and entity fields to
 * delete the upload's row.
 */
package app.storage.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;

public class CancelUploadListener implements View.OnClickListener {

    public final Context context;
    public final FileEntity entity;

    public CancelUploadListener(FileItemAdapter fileItemAdapter, Context context, FileEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.uploads_cancel_upload_message);
        builder.setPositiveButton(R.string.yes, new CancelUploadConfirmListener(this));
        // No does nothing here; the dialog closes itself on any button press.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
