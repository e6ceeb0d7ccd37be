/*
 * Positive-button handler for the folder-name dialog. It passes the edit text through
 * TextHelper.normalize, trims the result and hands it to CreateFolderFragment.createFolder, which
 * checks connectivity before sending the request.
 */
package app.ui.newcontent.dialog;

import android.view.View;
import android.widget.EditText;

import app.analytics.TextHelper;

public class CreateClickListener implements View.OnClickListener {

    public final CreateFolderFragment owner;
    public final EditText editText;

    public CreateClickListener(CreateFolderFragment owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        CreateFolderFragment.createFolder(owner, TextHelper.normalize(editText).trim());
    }

}
