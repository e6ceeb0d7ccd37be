/*
 * Four environment constants, from Dev through Production, with no behavior.
 */
package app.analytics;

public enum Environment2 {
    Dev, Staging, QA, Production
}
