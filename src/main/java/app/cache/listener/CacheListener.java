/*
 * Reports the result of a cache write or delete: success, or an AdpException with a code.
 */
package app.cache.listener;

import app.error.AdpException;

public interface CacheListener {
    void onSuccess();

    void onError(final AdpException e);
}
