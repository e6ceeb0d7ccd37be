// Stand-in for the feature-flag client's events configurer (EventProcessorBuilder).
package com.launchdarkly.sdk.android.integrations;

import java.util.Set;

public abstract class EventProcessorBuilder {
    public boolean allAttributesPrivate;
    public int capacity;
    public int diagnosticRecordingIntervalMillis;
    public int flushIntervalMillis;
    public boolean inlineUsers;
    public Set<String> privateAttributes;
}
