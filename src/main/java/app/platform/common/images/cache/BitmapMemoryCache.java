/*
 * Decorator over another MemoryCache that checks Bitmap.isRecycled on the way in and on the way
 * out; remove, keys and clear pass straight through to the wrapped cache.
 */
package app.platform.common.images.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;

/**
 * The image loader's memory cache: keeps bitmaps in the cache it wraps, and never hands out a
 * bitmap that was recycled meanwhile (such an entry is dropped instead).
 */
public class BitmapMemoryCache implements MemoryCache {

    private final MemoryCache cache;

    public BitmapMemoryCache(MemoryCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean put(String key, Bitmap value) {
        // A null or already recycled bitmap is refused with false and never reaches the wrapped
        // cache.
        if (value == null || value.isRecycled()) return false;
        return cache.put(key, value);
    }

    @Override
    public Bitmap get(String key) {
        final Bitmap bitmap = cache.get(key);
        // A bitmap recycled after it was stored is removed here, so the caller gets null, the same
        // as a miss, rather than a recycled bitmap.
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(key);
            return null;
        }
        return bitmap;
    }

    @Override
    public Bitmap remove(String key) {
        return cache.remove(key);
    }

    @Override
    public Collection<String> keys() {
        return cache.keys();
    }

    @Override
    public void clear() {
        cache.clear();
    }
}
