/*
 * Lets a host fragment hand out the project home whose folder navigators read.
 */
package app.storage.content;

import app.home.ui.ProjectHomeFragment;

public interface FolderPresenterHost {

    ProjectHomeFragment getFolderPresenter();
}
