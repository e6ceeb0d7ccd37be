/*
 * Runs after the navigator's background delete of sample-design file rows and inserts one
 * FileEntity row per configured sample design. For each entity with a filename, it looks up that
 * name in the app's directory, and if that is a folder, it takes the first plain file named
 * "thumbnail" there as the entity's thumbnail path. Each entity is then wrapped in a FileEntity
 * and inserted through its own AsyncQueryHandler.
 */
package app.storage.content;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.text.TextUtils;

import app.base.EmptyStateFragment;
import app.ui.util.ViewUtils;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SampleDesignEntity;

import java.io.File;
import java.util.List;

public class SampleDesignDeleteHandler extends AsyncQueryHandler {

    public final StorageNavigatorFragment navigator;
    public final List<SampleDesignEntity> sampleDesigns;

    public SampleDesignDeleteHandler(final StorageNavigatorFragment navigator, ContentResolver cr, List<SampleDesignEntity> sampleDesigns) {
        super(cr);
        this.navigator = navigator;
        this.sampleDesigns = sampleDesigns;
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {
        super.onDeleteComplete(token, cookie, result);
        // A live activity is needed both for the directory lookup and for the insert's content
        // resolver, so a detached navigator inserts nothing.
        if (navigator.getActivity() != null && navigator.getActivity().getContentResolver() != null) {
            for (SampleDesignEntity sampleDesignEntity : sampleDesigns) {
                if (sampleDesignEntity != null) {
                    String filename = sampleDesignEntity.getFilename();
                    if (!TextUtils.isEmpty(filename)) {
                        File f = ViewUtils.getFileInDir(navigator.getActivity(), filename);
                        if (f.exists() && f.isDirectory()) {
                            for (File file : f.listFiles()) {
                                // The first match wins and later children are not scanned.
                                if (!file.isDirectory() && file.getName().equals("thumbnail")) {
                                    sampleDesignEntity.thumbnail = file.getAbsolutePath();
                                    break;
                                }
                            }
                        }
                    }
                }
                FileEntity childDetailsEntity = new FileEntity();
                childDetailsEntity.setSampleDesign(sampleDesignEntity);
                AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(navigator.getActivity().getContentResolver()) {
                };
                // Token -1 and a null cookie are passed because the anonymous handler overrides no
                // callback, so completion is never observed.
                asyncQueryHandler.startInsert(-1, null, FileEntity.CONTENT_URI, childDetailsEntity.toContentValues());
                String tag = EmptyStateFragment.TAG;
                new StringBuilder("Insert sample design: ").append(childDetailsEntity.name).toString();
            }
        } else {
            String tag = EmptyStateFragment.TAG;
        }
    }
}
