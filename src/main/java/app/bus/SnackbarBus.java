/*
 * Delivers snackbar messages through one shared, named Otto bus. Helpers such as
 * showPermissionDenied post a SnackbarMessageEvent whose payload is its Type. Subscribers read the
 * message text and the persistent and actionable flags to decide how to show it.
 */
package app.bus;

import java.io.Serializable;

public class SnackbarBus extends com.squareup.otto.Bus {

    public static SnackbarBus instance = new SnackbarBus();
    public static final SnackbarBus BUS = instance;

    public SnackbarBus() {
        super("SnackbarBus");
    }

    /**
     * Posts the given text as a message that is not persistent but is actionable.
     */
    public static void showPermissionDenied(String text) {
        instance.post(
                new SnackbarEvent.SnackbarMessageEvent(SnackbarEvent.SnackbarMessageEvent.Type.PermissionDenied, text, false, true));
    }

    /**
     * Base for snackbar events; the payload is fixed at construction and is the subclass's Type
     * enum.
     */
    public static abstract class SnackbarEvent<A> implements Serializable {
        public final A payload;

        public SnackbarEvent(A payload) {
            this.payload = payload;
        }

        public static class SnackbarMessageEvent extends SnackbarEvent<SnackbarMessageEvent.Type> {
            public String message;
            public boolean persistent;
            public boolean actionable;

            public enum Type {
                FileIsBeingUploaded,
                PermissionDenied
            }

            /**
             * The short form makes the message neither persistent nor actionable.
             */
            public SnackbarMessageEvent(Type type, String message) {
                super(type);
                this.message = message;
                this.persistent = false;
                this.actionable = false;
            }

            public SnackbarMessageEvent(Type type, String message, boolean persistent, boolean actionable) {
                super(type);
                this.message = message;
                this.persistent = persistent;
                this.actionable = actionable;
            }

        }
    }
}
