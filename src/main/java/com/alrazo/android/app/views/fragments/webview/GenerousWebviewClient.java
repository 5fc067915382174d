package com.alrazo.android.app.views.fragments.webview;

import android.webkit.WebView;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.WebviewContainer;

/**
 * The popup window's client: http and https pages stay in the popup, whatever their site; other
 * schemes go to another app or the store.
 */
public class GenerousWebviewClient extends CustomWebviewClient {

    public GenerousWebviewClient(WebviewContainer webViewContainer, NavigationManager navigationManager) {
        super(webViewContainer, navigationManager);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the scheme is checked, so a page of any site stays in the popup and is recorded as
        // the last loaded URL before it loads.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            webViewContainerRef.get().setLastLoadedUrl(url);
            return false;
        }
        NavigationManager navigationManager = navigationManagerRef.get();
        if (navigationManager != null) {
            // True stops the web view from loading the URL, whether or not a navigation manager is
            // there to take it.
            navigationManager.tryToOpen(url);
        }
        return true;
    }
}
