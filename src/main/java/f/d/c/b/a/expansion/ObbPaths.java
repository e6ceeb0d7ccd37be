package f.d.c.b.a.expansion;

import java.io.File;

/**
 * Relative path of the shared storage OBB directory.
 **/
public class ObbPaths {
    /**
     * On Android this is "/Android/obb/". It begins and ends with a separator, so it can be put
     * straight after a storage root and before a package name.
     */
    public static final String OBB_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;
}
