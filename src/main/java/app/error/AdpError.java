package app.error;

/**
 * Marks the errors reported by the local event cache (see {@link AdpException}).
 */
public interface AdpError {
}
