/*
 * Forwards clicks on the create-folder button to the fragment's static createFolder, which acts
 * only once the fragment has an activity and a folder entity.
 */
package app.storage.content;

import android.view.View;

public class CreateFolderClickListener
        implements View.OnClickListener{

    public final NewContentStorageFragment fragment;

    public CreateFolderClickListener(NewContentStorageFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        NewContentStorageFragment.createFolder(fragment);
    }
}
