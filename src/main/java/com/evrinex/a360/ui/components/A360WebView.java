/*
 * WebView that applies fixed settings when constructed and installs its own WebViewClient to
 * handle HTTP authentication, non-web links and page-finished callbacks. Credentials are collected
 * through an HttpAuthDialog whose proceed and cancel targets answer the pending HttpAuthHandler.
 * Only http and https links load in place, while tel and mailto links go to other apps through
 * intents. A listener set with setOnPageFinishedListener is read each time a page finishes
 * loading.
 */
package com.evrinex.a360.ui.components;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.viewpager.HttpAuthDialog;

public class A360WebView extends WebView {

    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    public A360WebView(Context context) {
        super(context);
        this.configureSettings();
    }

    public A360WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configureSettings();
    }

    /**
     * Declared final because both constructors call it, so a subclass cannot override a method
     * that runs before the subclass's own fields are set.
     */
    public final void configureSettings() {
        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        this.getSettings().setDisplayZoomControls(false);
        this.getSettings().setDomStorageEnabled(true);

        // Any WebViewClient set later with setWebViewClient replaces this one and drops all three
        // behaviours below.
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler httpAuthHandler, final String host, final String realm) {
                Context context = view.getContext();
                // Without a context no dialog is shown, and the handler is neither resumed nor
                // cancelled.
                if (context != null){
                    HttpAuthDialog dialog = new HttpAuthDialog(context, host, realm);
                    dialog.proceedTarget = new HttpAuthDialog.ProceedTarget() {
                        @Override
                        public void proceed(final String username, final String password) {
                            httpAuthHandler.proceed(username, password);
                        }
                    };
                    dialog.cancelTarget = new HttpAuthDialog.CancelTarget() {
                        @Override
                        public void cancel() {
                            httpAuthHandler.cancel();
                        }
                    };
                    dialog.dialog.show();
                    // Focus is requested after show() so the username field is ready for typing
                    // when the dialog appears.
                    dialog.usernameField.requestFocus();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context context = view.getContext();
                // Returning false lets the WebView load http and https URLs itself. Every other
                // scheme returns true below, so the WebView never navigates to it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Otherwise allow the OS to handle it
                if (url.startsWith("tel:")) {
                    Intent intent= new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if (context != null) {
                        context.startActivity(intent);
                    }
                } else if (url.startsWith("mailto:")) {
                    // MailTo.parse splits the URL into recipient, subject, cc and body fields,
                    // which become the extras of a plain-text send intent.
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mt.getCc());
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    if (context != null) {
                        context.startActivity(i);
                    }
                }
                // Schemes other than tel and mailto also reach here, so they are consumed without
                // opening anything.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageFinishedListener != null) {
                    pageFinishedListener.onPageFinished();
                }
            }
        });
    }

    public void setJavaScriptEnabled(boolean enable) {
        this.getSettings().setJavaScriptEnabled(enable);
    }

    public void setSingleColumnLayout() {
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    public void setBuiltInZoomEnabled(boolean enable) {
        this.getSettings().setBuiltInZoomControls(enable);
    }

    /**
     * This is null until set. The client above checks it on each finished page, so it must be set
     * before loading to catch the first page.
     */
    public OnPageFinishedListener pageFinishedListener;

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        this.pageFinishedListener = listener;
    }
}
