// Stand-in for the feature-flag client's log level (LDLogLevel).
package f.g.b;

public enum b {
    DEBUG, INFO, WARN, ERROR, NONE
}
