package app.activities.holder;

/**
 * Adds no fields; only the shared header and comment views are bound.
 */
public class DefaultActivityHolder extends BaseActivityHolder {


    // empty - base class includes all relevant components

}
