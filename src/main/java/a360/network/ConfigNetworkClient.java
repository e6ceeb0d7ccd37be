package a360.network;

import android.content.Context;

import app.prefs.util.config.BaseNetworkClient;
import app.prefs.util.config.NetworkExecutor;

import com.squareup.okhttp.OkHttpClient;

/**
 * Network client that only passes the context and a fixed name to its base.
 */
public class ConfigNetworkClient extends BaseNetworkClient {
  public final OkHttpClient httpClient = NetworkExecutor.httpClient;

  /**
   * Initializes a new instance of the {@link ConfigNetworkClient} class.
   *
   * @param context The application context
   */
  public ConfigNetworkClient(Context context) {
    super(context, "ConfigNetworkClient");
  }
}
