/*
 * Hosts a web view above a progress bar and reveals the page once loading finishes, keeping the
 * loaded flag and current URL across recreation. loadUrl and loadUrlWithHeaders first call
 * verifyNetworkConnection. When online, it registers a page-finished callback that runs
 * showLoadedPage; when offline, it shows a toast and finishes the activity. onCreate looks up the
 * views right after super.onCreate, so the layout from getLayoutResId must be in place by then.
 */
package app.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Toast;

import com.evrinex.a360.ui.components.A360WebView;
import com.evrinex.bim360team.R;

import app.prefs.util.config.NetworkExecutor;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Map;

public abstract class WebPageActivity extends BaseA360Activity {
    public SmoothProgressBar progressBar;
    public A360WebView webView;
    
    /**
     * Set by showLoadedPage or restored from the saved state; saved so that a recreated activity
     * can skip reloading.
     */
    public boolean pageLoaded;
    /**
     * Last URL requested, recorded even when webView is null.
     */
    public String currentUrl;

    protected static final String INSTANCE_STATE_URL = "INSTANCE_STATE_URL";
    protected static final String INSTANCE_STATE_IS_URL_LOADED = "INSTANCE_STATE_IS_URL_LOADED";

    public boolean isJavascriptEnabled() {
        return true;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        progressBar = (SmoothProgressBar) findViewById(R.id.base_web_page_progress_bar);
        webView = (A360WebView) findViewById(R.id.base_web_page_web_view);
        // Zoom follows isJavascriptEnabled, which returns true unless a subclass overrides it.
        webView.setBuiltInZoomEnabled(isJavascriptEnabled());

        if (savedInstanceState == null) {
            pageLoaded = false;

            // Shift the progress bar up once it has been laid out
            progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs after the first layout: the bar moves up by 10 pixels, then the
                    // listener removes itself so later layouts do not shift it again.
                    float y = progressBar.getY() - 10.0F;
                    progressBar.setY(y);

                    progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        else {
            // A missing key leaves the default value: pageLoaded false and currentUrl null.
            if (savedInstanceState.containsKey(INSTANCE_STATE_IS_URL_LOADED)) {
                pageLoaded = savedInstanceState.getBoolean(INSTANCE_STATE_IS_URL_LOADED);
            }
            if (savedInstanceState.containsKey(INSTANCE_STATE_URL)) {
                currentUrl = savedInstanceState.getString(INSTANCE_STATE_URL);
            }

            // A page that had finished loading is only revealed, and its content comes back
            // through onRestoreInstanceState. An unfinished page is loaded again, but only if a
            // non-empty URL was saved.
            if (pageLoaded) {
                showLoadedPage();
            } else {
                if (currentUrl != null && !currentUrl.isEmpty()) {
                    loadUrl(currentUrl);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The web view's history, the loaded flag and the URL all go into the same bundle.
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
        outState.putBoolean(INSTANCE_STATE_IS_URL_LOADED, pageLoaded);
        outState.putString(INSTANCE_STATE_URL, currentUrl);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.base_web_page_layout;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
        
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web history first and finishes the activity only when there is
        // none; the key is consumed in both cases.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void loadUrl(String url) {
        if (webView != null) {
            verifyNetworkConnection();
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl(url);
        }

        currentUrl = url;
    }

    /**
     * Works like loadUrl but sends extraHeaders and leaves the file-access setting unchanged.
     */
    public void loadUrlWithHeaders(String url, Map<String, String> extraHeaders) {
        if (webView != null) {
            verifyNetworkConnection();
            webView.loadUrl(url, extraHeaders);
        }

        currentUrl = url;
    }

    /**
     * Marks the page as loaded and swaps the progress bar for the web view.
     */
    public void showLoadedPage() {
        pageLoaded = true;

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    public void stopWebView() {
        if (webView != null) {
            webView.setSingleColumnLayout();
        }
    }

    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * When online, each call replaces the page-finished listener with one that calls
     * showLoadedPage. When offline, a long toast is shown and the activity finishes.
     */
    public final void verifyNetworkConnection() {
        if (webView != null) {
            if (NetworkExecutor.isNetworkAvailable(this)) {
                webView.setOnPageFinishedListener(new A360WebView.OnPageFinishedListener() {
                    @Override
                    public void onPageFinished() {
                        showLoadedPage();
                    }
                });
            }else {
                Toast.makeText(this, getString(R.string.network_no_internet_connection), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
