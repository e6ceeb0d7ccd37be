/*
 * Callbacks an implementer receives for three connection states: working, absent, or slow.
 */
package com.evrinex.helpers.model.interfaces;

public interface ConnectionStatusInterface
{
    void onConnectionOK();


    void onNoConnection();


    void onSlowConnection();
}
