/*
 * Relays viewer gesture events to every registered InteractionsListener, with one method per
 * gesture. Listeners are called in the order getObservers returns them. No state is kept, and each
 * call is forwarded with its arguments unchanged.
 */
package com.evrinex.lmv.bridge.control;

public class InteractionsController extends Observer<InteractionsController.InteractionsListener> {

    public void onDoubleTap(int domXPos, int domYPos) {
        for (InteractionsListener interactionsListener : getObservers()) {
            interactionsListener.onDoubleTap(domXPos, domYPos);
        }
    }

    public void onLongTap(int domXPos, int domYPos) {
        for (InteractionsListener interactionsListener : getObservers()) {
            interactionsListener.onLongTap(domXPos, domYPos);
        }
    }

    public void onSingleTap(int domXPos, int domYPos) {
        for (InteractionsListener interactionsListener : getObservers()) {
            interactionsListener.onSingleTap(domXPos, domYPos);
        }
    }

    /**
     * Both float arrays are passed by reference, so every listener receives the same array
     * instances. A change one listener makes to them is seen by the listeners after it.
     */
    public void onTriggerContextMenu(long id, long fragId, long modelId, float[] intersectPointWorld, float[] screenPoint, String pointerType) {
        for (InteractionsListener interactionsListener : getObservers()) {
            interactionsListener.onTriggerContextMenu(id, fragId, modelId, intersectPointWorld, screenPoint, pointerType);
        }
    }

    /**
     * Implementers must handle all four callbacks, because each controller method calls its
     * matching one.
     */
    public interface InteractionsListener {
        void onDoubleTap(int domXPos, int domYPos);

        void onLongTap(int domXPos, int domYPos);

        void onSingleTap(int domXPos, int domYPos);

        void onTriggerContextMenu(long id, long fragId, long modelId, float[] intersectPointWorld, float[] screenPoint, String pointerType);
    }

}
