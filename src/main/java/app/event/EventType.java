package app.event;

/**
 * Each constant carries a two-letter code, and toString returns that code rather than the constant
 * name, so concatenation or String.valueOf gives "DS", not "DOCUMENT_START". Renaming a constant
 * leaves its printed form unchanged; changing a code changes it.
 */
public enum EventType {
    DOCUMENT_START("DS"),       // Document Start
    DOCUMENT_END("DE"),         // Document End
    DOCUMENT_FULL("DF"),        // Document Event
    DOCUMENT_NAME("DN"),        // Document Name
    DOCUMENT_TYPE("DT"),        // Document Type
    SESSION_START("SS"),        // Session Start
    SESSION_END("SE"),          // Session End
    SESSION_FULL("SF"),         // Session Event
    SESSION_DETAILS("SD"),      // Session Details
    CLICK_PAGE("CP"),           // Click Events for Page
    CLICK_COMPONENT("CC"),      // Click Events for Component
    CLICK_DISPLAY("CD"),        // Click Events for Display
    CLICK_OPERATION("CO"),      // Click Events for Operation
    USER_VIEW("UV"),            // User View
    APPLICATION_VIEW("AV"),     // Application View
    OTHER_VIEW("OV"),           // Other View
    PROJECT_START("PS"),        // Project Start
    PROJECT_END("PE"),          // Project End
    PROJECT_FULL("PF"),         // Project Event
    PROJECT_NAME("PN"),         // Project Name
    METRICS_COMPONENT("MC"),    // Component Metrics
    METRICS_SESSION("MS"),      // Session Metrics between Start and End
    GESTURE_COMPONENT("GC"),    // Gesture Component
    HOVER_COMPONENT("HC"),      // Hover Component
    BACKGROUND_CALL("BC"),      // Background Call
    BACKGROUND_UPDATE("BU"),    // Background Update
    BACKGROUND_DOWNLOAD("BD"),  // Background Downloader
    BACKGROUND_INSTALL("BI"),   // Background Installer
    BACKGROUND_JOB("BJ");       // Background Job

    public final String code;

    EventType(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
