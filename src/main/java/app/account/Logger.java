/*
 * Provides one lazily created shared Logger plus a static tag. The level methods have empty
 * bodies, and the aliases v, logInfo and logError forward to debug, info and error.
 */
package app.account;

public class Logger {

    public static String tag = "";

    public static Logger instance;

    public void info(String message) {
    }

    public void error(String message, Throwable t) {
    }

    public void debug(String message) {
    }

    public void clear() {
    }

    public void log() {
    }

    public void v(String message) {
        debug(message);
    }

    public void logInfo(String message) {
        info(message);
    }

    public void logError(String message, Throwable t) {
        error(message, t);
    }

    public void warn(String message) {
    }

    /**
     * Overwrites the shared tag on every call, even when the instance already exists, so the most
     * recent caller's tag applies to everyone.
     */
    public static Logger initWithTag(String tagLog) {
        tag = tagLog;
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

}
