package app.markup.shapes;

/**
 * Marker interface with no members.
 */
public interface MarkupItem {

    // tag interface
}
