/*
 * Gives ResultCallback implementers an empty onBundleReceived default, so subclasses override it
 * only when they need the Bundle.
 */
package app.service;

import android.os.Bundle;

public abstract class BundleListenerBase implements ResultCallback {

	public void onBundleReceived(Bundle serviceBundle){};

}
