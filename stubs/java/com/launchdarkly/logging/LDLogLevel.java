// Stand-in for the feature-flag client's log level (LDLogLevel).
package com.launchdarkly.logging;

public enum LDLogLevel {
    DEBUG, INFO, WARN, ERROR, NONE
}
