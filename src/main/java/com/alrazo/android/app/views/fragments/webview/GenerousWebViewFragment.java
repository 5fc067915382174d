/*
 * Provides a web view fragment that takes its own title area and enables JavaScript and DOM
 * storage. It exposes two JavaScript bridges, named "PayOn" and "Android", and loads its initial
 * URL. It installs a GenerousWebviewClient for navigation and a chrome client that leaves
 * JavaScript alert, confirm and prompt dialogs to the default handling. The WebviewContainer
 * callbacks it implements either delegate to the WebView or do nothing.
 */
package com.alrazo.android.app.views.fragments.webview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

public class GenerousWebViewFragment extends WebViewFragmentBase implements WebviewContainer {

    /**
     * No-argument constructor for framework re-creation; it leaves the view type, layout, strategy
     * and navigation manager unset.
     */
    public GenerousWebViewFragment() {
    }

    public GenerousWebViewFragment(ViewTypes type, int layoutId, ViewTransactionStrategy strategy, NavigationManager navigationManager) {
        // Passes null as the base class's third argument, so this fragment starts without that
        // value.
        super(type, layoutId, null, strategy, navigationManager);
        this.shouldShowTitleArea = true;
    }

    @Override
    protected void initializeViewComponents() {
        // do nothing for current fragment
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initializeWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.loadUrl(this.initialUrl); // load home url

        // JavaScript on pages in this WebView can call methods of these objects through the global
        // names "PayOn" and "Android".
        webView.addJavascriptInterface(new JavascriptPayOn(), "PayOn");

        // expose the native bridge to the web page
        webView.addJavascriptInterface(new JavascriptConnector(this, this.navigationManagerRef.get()), "Android");

        // Every load fetches from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(true);

        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(true);

        // zoom
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        // Lets JavaScript running in file: pages read content from any origin.
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixed at 100 percent so page text does not scale with the system font-size setting.
            webSettings.setTextZoom(100);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets some insecure content load on secure pages, and
                // third-party cookies are accepted for this WebView.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Password saving is turned off only on API levels that still support it.
            webSettings.setSavePassword(false);
        }
    }

    @Override
    protected void setWebViewClient() {
        // The client holds this fragment and the navigation manager only weakly, so both must stay
        // alive elsewhere while pages load.
        GenerousWebviewClient webViewClient = new GenerousWebviewClient(this, this.navigationManagerRef.get());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url,
                                      String message, String defaultValue,
                                      final JsPromptResult result) {

                return super.onJsPrompt(view, url, message, defaultValue,
                        result);
            }
        });
    }

    /**
     * Drops the WebView's back/forward list; the web client calls this after finishing ordinary
     * own-domain pages.
     */
    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    /**
     * The file and image chooser callbacks do nothing in this fragment.
     */
    @Override
    public void showFileChooserForKitkat() {
    }

    @Override
    public void imageChooser() {
    }
}
