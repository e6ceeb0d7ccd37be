package app.bus;

import java.io.Serializable;

/**
 * Shared bus for comment, markup, reply and sheet events. The instance is created once and
 * registered under the name "CommentsBus".
 */
public class CommentsBus extends com.squareup.otto.Bus {

    public static CommentsBus instance = new CommentsBus();

    public CommentsBus() {
        super("CommentsBus");
    }

    /**
     * Base event whose payload is the enum tag telling subscribers what happened; subclasses add
     * data. It is Serializable, so added fields must be serializable too.
     */
    public static abstract class CommentEvent<A> implements Serializable {
        public final A payload;

        public CommentEvent(A payload) {
            this.payload = payload;
        }

        /**
         * The id arrays are not set by the constructor; they stay null unless the poster fills
         * them.
         */
        public static class CommentPostEvent extends CommentEvent<CommentPostEvent.Type> {
            public long[] pointIds;
            public long[] objectIds;
            public long[] sheetIds;

            public enum Type {
                CommentCreationStarting,
                CommentCreationCanceled,
                CommentPosted,
                ObjectSelection,
                PointSelectionSkipped,
                CommentCreationSuccess,
                CommentCreationFailure
            }

            public CommentPostEvent(Type type) {
                super(type);
            }
        }

        public static class MarkupEvent extends CommentEvent<MarkupEvent.Type> {
            public enum Type {
                MarkupCreationStarted,
                MarkupCreated,
                MarkupCreationSuccess,
                MarkupCreationCanceled,
                MarkupCreationFailed
            }

            public MarkupEvent(Type type) {
                super(type);
            }
        }

        public static class ReplyEvent extends CommentEvent<ReplyEvent.Type> {
            public enum Type {
                ReplyCreationCanceled,
                ReplyPosted
            }

            public ReplyEvent(ReplyEvent.Type type) {
                super(type);
            }
        }

        /**
         * The text is final and fixed at construction, unlike the mutable text in the reply and
         * image events.
         */
        public static class SheetChangeEvent extends CommentEvent<SheetChangeEvent.Type> {
            public final String text;

            public enum Type {
                CommentForDifferentSheetSelected,
                SheetChanged
            }

            public SheetChangeEvent(SheetChangeEvent.Type type, String text) {
                super(type);
                this.text = text;
            }
        }

        public static class ReplyCreationSuccessEvent extends CommentEvent<ReplyCreationSuccessEvent.Type> {
            public String text;

            public enum Type {
                ReplyCreationSuccess
            }

            public ReplyCreationSuccessEvent(ReplyCreationSuccessEvent.Type type, String text) {
                super(type);
                this.text = text;
            }
        }

        public static class ReplyCreationFailureEvent extends CommentEvent<ReplyCreationFailureEvent.Type> {
            public enum Type {
                ReplyCreationFailure
            }

            public ReplyCreationFailureEvent(ReplyCreationFailureEvent.Type type) {
                super(type);
            }
        }

        public static class DisplayImageEvent extends CommentEvent<DisplayImageEvent.Type> {
            public enum Type {
                DisplayImage
            }

            public String text;

            public DisplayImageEvent(DisplayImageEvent.Type type, String text) {
                super(type);
                this.text = text;
            }
        }

        public static class ReplyOnCommentEvent extends CommentEvent<ReplyOnCommentEvent.Type> {
            public String text;

            public enum Type {
                ReplyOnComment
            }

            public ReplyOnCommentEvent(ReplyOnCommentEvent.Type type, String text) {
                super(type);
                this.text = text;
            }
        }
    }
}
