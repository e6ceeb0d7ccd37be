/*
 * Reports the result of a markup creation request on the shared CommentsBus: success and failure
 * each post a MarkupEvent with the matching action, so subscribers get the outcome.
 */
package app.markup;

import android.os.Bundle;

import app.bus.CommentsBus;
import app.bus.CommentsBus.CommentEvent;
import app.service.ResultCallback;

public class MarkupCreationCallback implements ResultCallback {
    @Override
    public void onSuccess(final Bundle result) {
        CommentsBus.instance.post(
                new CommentEvent.MarkupEvent(
                        CommentEvent.MarkupEvent.Action.MarkupCreationSuccess));
    }

    @Override
    public void onFailure(final int returnCode, final String message) {
        // The return code and message are dropped; subscribers only see the failed action.
        CommentsBus.instance.post(
                new CommentEvent.MarkupEvent(
                        CommentEvent.MarkupEvent.Action.MarkupCreationFailed));
    }

    public MarkupCreationCallback(ViewerMarkupFragment fragment) {}
}
