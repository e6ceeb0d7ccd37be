package app;

/**
 * Build-time constants of the analytics sdk.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;

    /**
     * When true, FusionAnalytics sends placeholder device and geo facets instead of the collected
     * device info. Release builds send the real device info.
     */
    public static final boolean ANL_FAKE_DEVICE = false;

    private BuildConfig() {
    }
}
