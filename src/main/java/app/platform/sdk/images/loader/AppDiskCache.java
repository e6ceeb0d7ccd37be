/*
 * UnlimitedDiskCache rooted at cacheDir with no reserve directory (the null argument), naming each
 * cached file with an MD5 generator instead of the raw url.
 */
package app.platform.sdk.images.loader;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

/**
 * The image loader's disk cache in the given directory. Files are named by the MD5 of the image
 * url, so urls with queries or tokens give safe file names.
 */
public class AppDiskCache extends UnlimitedDiskCache {

    public AppDiskCache(File cacheDir) {
        super(cacheDir, null, new Md5FileNameGenerator());
    }
}
