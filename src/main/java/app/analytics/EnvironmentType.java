/*
 * Lists four server environments, from development to production, with no data of their own.
 */
package app.analytics;

/**
 * The server environment a build talks to, by the name the configuration gives it.
 */
public enum EnvironmentType {
    DEV,
    QA,
    STAGING,
    PRODUCTION
}
