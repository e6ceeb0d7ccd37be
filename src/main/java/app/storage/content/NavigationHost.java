/*
 * Activity contract for re-enabling navigation and asking whether it is at root.
 */
package app.storage.content;

public interface NavigationHost {

    void setNavigationEnabled(Boolean enabled);
    boolean isAtRoot();
}
