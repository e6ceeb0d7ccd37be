/*
 * Enumerates three server environments as plain constants without fields.
 */
package app.analytics;

public enum ServerEnvironment {
    AutodeskDev,
    AutodeskStaging,
    AutodeskProduction
}
