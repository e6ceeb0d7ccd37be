/*
 * Provides one shared, named Otto bus for comment-screen events, along with the event classes
 * posted on it. Each event carries an enum action as its payload, so a subscriber picks an event
 * class by type and then branches on the action. Some events add a text string or arrays of ids.
 * Only an identifier is passed to the Otto constructor, so Otto's default main-thread enforcement
 * applies.
 */
package app.bus;

import java.io.Serializable;

public class CommentsBus extends com.squareup.otto.Bus {

    /**
     * Shared instance; posters and subscribers must use this same object, because a separately
     * built bus keeps its own subscriber list.
     */
    public static CommentsBus instance = new CommentsBus();

    public CommentsBus() {
        super("CommentsBus");
    }

    /**
     * Base for every comment event; the payload is fixed at construction, and the type parameter
     * is each subclass's own Action enum.
     */
    public static abstract class CommentEvent<A> implements Serializable {
        public final A payload;

        public CommentEvent(A payload) {
            this.payload = payload;
        }

        /**
         * Covers the steps of creating a comment, from starting through object or point selection
         * to success or failure.
         */
        public static class CommentPostEvent extends CommentEvent<CommentPostEvent.Action> {
            /**
             * The constructor does not set these arrays; a poster fills them afterwards, so a
             * subscriber may see them as null.
             */
            public long[] pointIds;
            public long[] objectIds;
            public long[] sheetIds;

            public enum Action {
                CommentCreationStarting,
                CommentCreationCanceled,
                CommentPosted,
                ObjectSelection,
                PointSelectionSkipped,
                CommentCreationSuccess,
                CommentCreationFailure
            }

            public CommentPostEvent(Action type) {
                super(type);
            }
        }

        public static class MarkupEvent extends CommentEvent<MarkupEvent.Action> {
            public enum Action {
                MarkupCreationStarted,
                MarkupCreated,
                MarkupCreationSuccess,
                MarkupCreationCanceled,
                MarkupCreationFailed
            }

            public MarkupEvent(Action type) {
                super(type);
            }
        }

        public static class ReplyEvent extends CommentEvent<ReplyEvent.Action> {
            public enum Action {
                ReplyCreationCanceled,
                ReplyPosted
            }

            public ReplyEvent(ReplyEvent.Action type) {
                super(type);
            }
        }

        /**
         * text travels with the action; the constructor sets it and it cannot be reassigned.
         */
        public static class SheetChangeEvent extends CommentEvent<SheetChangeEvent.Action> {
            public final String text;

            public enum Action {
                CommentForDifferentSheetSelected,
                SheetChanged
            }

            public SheetChangeEvent(SheetChangeEvent.Action type, String text) {
                super(type);
                this.text = text;
            }
        }

        /**
         * Unlike SheetChangeEvent, this text field can be reassigned after construction.
         */
        public static class ReplyCreationSuccessEvent extends CommentEvent<ReplyCreationSuccessEvent.Action> {
            public String text;

            public enum Action {
                ReplyCreationSuccess
            }

            public ReplyCreationSuccessEvent(ReplyCreationSuccessEvent.Action type, String text) {
                super(type);
                this.text = text;
            }
        }

        public static class ReplyCreationFailureEvent extends CommentEvent<ReplyCreationFailureEvent.Action> {
            public enum Action {
                ReplyCreationFailure
            }

            public ReplyCreationFailureEvent(ReplyCreationFailureEvent.Action type) {
                super(type);
            }
        }

        public static class DisplayImageEvent extends CommentEvent<DisplayImageEvent.Action> {
            public enum Action {
                DisplayImage
            }

            public String text;

            public DisplayImageEvent(DisplayImageEvent.Action type, String text) {
                super(type);
                this.text = text;
            }
        }

        public static class ReplyOnCommentEvent extends CommentEvent<ReplyOnCommentEvent.Action> {
            public String text;

            public enum Action {
                ReplyOnComment
            }

            public ReplyOnCommentEvent(ReplyOnCommentEvent.Action type, String text) {
                super(type);
                this.text = text;
            }
        }
    }
}
