/*
 * Names the part of the app that raised a viewer event, stored as each event's origin.
 */
package com.evrinex.lmv.model.Events;

public enum EventOrigin {
    ViewerCore,
    ViewerUi,
    PartsList,
    LayersList,
    ContextualMenu,
    Comment
}
