/*
 * Carries list selections on one shared Otto bus. postSelection wraps a selection type and the
 * selected positions in a SelectionEvent and posts it. Subscribers join through the static
 * register helpers on SelectionEvent.
 */
package app.bus;

import java.io.Serializable;

public class SelectionBus extends com.squareup.otto.Bus {

    public static SelectionBus instance = new SelectionBus();
    public static final SelectionBus BUS = instance;

    public static void postSelection(int selectionType,
                                     String[] selectedItems, int[] selectedPositions) {
        // The string array is passed along, but the event stores only the type and the positions.
        SelectionBus.SelectionEvent eventPayload = new SelectionBus.SelectionEvent(selectionType, selectedItems, selectedPositions);
        instance.post(eventPayload);
    }

    public static class SelectionEvent implements Serializable {

        public int selectionType;
        public int[] selectedIndices;

        public SelectionEvent(int selectionType,
                              String[] extra, int[] selected) {
            this.selectionType = selectionType;
            // The position array is held by reference, so later changes by the poster show in the
            // event.
            this.selectedIndices = selected;
        }

        /**
         * Registers on the same shared instance that postSelection posts to.
         */
        public static void register(Object subscriber) {
            instance.register(subscriber);
        }

        public static void unregister(Object subscriber) {
            instance.unregister(subscriber);
        }
    }
}
