/*
 * Thin AsyncQueryHandler subclass that only passes its ContentResolver to the base class.
 */
package app.analytics;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public class ContentQueryHandler extends AsyncQueryHandler {

    public ContentQueryHandler(ContentResolver cr) {
        super(cr);
    }

}
