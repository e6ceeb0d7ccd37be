/*
 * Keeps listeners of type T with no nulls and no duplicates (by equals), in a copy-on-write list,
 * so a caller can walk getObservers() while listeners register or unregister; that walk keeps
 * seeing the list as it was when it began.
 */
package com.evrinex.lmv.bridge.control;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the viewer's controllers and tools: keeps the listeners registered on it.
 * The list may change while it is walked (a listener unregistering from its callback).
 */
public class Observer<T> {

    private final List<T> observers = new CopyOnWriteArrayList<T>();

    public void register(T observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregister(T observer) {
        observers.remove(observer);
    }

    public List<T> getObservers() {
        return observers;
    }
}
