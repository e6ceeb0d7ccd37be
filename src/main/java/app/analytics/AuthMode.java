/*
 * Enumerates two authentication modes, SIGN_IN and SIGN_UP, as plain constants.
 */
package app.analytics;

public enum AuthMode {
    SIGN_IN, SIGN_UP
}
