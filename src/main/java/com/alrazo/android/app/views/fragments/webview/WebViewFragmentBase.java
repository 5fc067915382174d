/*
 * The shared base of site pages: onCreateView inflates the layout, keeps the WebView and helper
 * views, then calls the subclass's three hooks in a fixed order (components, client, WebView
 * setup), so the views exist when each hook runs. Every WebView call checks for null, because the
 * WebView exists only from onCreateView until onDestroyView or Dispose; a URL given meanwhile is
 * kept in initialUrl for the subclass to load. Closing a popup either follows a saved return URL
 * through the navigation manager or disposes and pops.
 */
package com.alrazo.android.app.views.fragments.webview;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.R;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.managers.ViewTransactionManager;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

import java.lang.ref.WeakReference;

/**
 * A page of the site in a WebView, with a loading view, a title area (popup windows only) and a
 * container for its section's tap bar. A URL loaded before the WebView exists waits as the one it
 * loads first.
 */
public abstract class WebViewFragmentBase extends Fragment implements WebviewContainer {
    /**
     * Set in onCreateView and nulled in onDestroyView and Dispose; null means no page is shown.
     */
    protected WebView webView;
    protected String initialUrl;
    /**
     * Starts empty so that after the no-argument constructor get() returns null; every use checks
     * for that.
     */
    protected WeakReference<NavigationManager> navigationManagerRef = new WeakReference<>(null);
    /**
     * Read only in onCreateView, so it takes effect only if set before the view is made.
     */
    protected boolean shouldShowTitleArea;
    protected ViewGroup tapBarContainer;

    /**
     * Stays NOT_SET unless the full constructor gives a type.
     */
    private ViewTypes viewType = ViewTypes.NOT_SET;
    private int containerIndex;
    private UrlRecognizer urlRecognizer;
    private ViewTransactionStrategy transactionStrategy;
    /**
     * Used once: requestToClosePopup clears it before navigating.
     */
    private String returnUrl;
    /**
     * Updated when a page finishes loading and through setLastLoadedUrl, which
     * GenerousWebviewClient calls for each http or https URL it lets load.
     */
    private String lastLoadedUrl;
    /**
     * Kept so a title given before the view exists is shown once it is made.
     */
    private String title;
    private View loadingBar;
    private View transitionLoadingView;

    public WebViewFragmentBase() {
    }

    public WebViewFragmentBase(ViewTypes viewType, int containerIndex, UrlRecognizer urlRecognizer,
                               ViewTransactionStrategy transactionStrategy, NavigationManager navigationManager) {
        this.viewType = viewType;
        this.containerIndex = containerIndex;
        this.urlRecognizer = urlRecognizer;
        this.transactionStrategy = transactionStrategy;
        this.navigationManagerRef = new WeakReference<>(navigationManager);
    }

    protected abstract void initializeViewComponents();

    protected abstract void setWebViewClient();

    protected abstract void initializeWebView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = view.findViewById(R.id.webView);
        loadingBar = view.findViewById(R.id.loadingBar);
        transitionLoadingView = view.findViewById(R.id.transitionLoadingView);
        tapBarContainer = view.findViewById(R.id.tapBarContainer);
        // each page's bar container gets an id of its own, so the bar finds its page's container
        tapBarContainer.setId(View.generateViewId());

        // GONE rather than INVISIBLE, so a hidden title area takes no space.
        view.findViewById(R.id.titleArea).setVisibility(shouldShowTitleArea ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.titleText)).setText(title);
        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestToClosePopup();
            }
        });

        // Components come first because the tap bar needs tapBarContainer, and the WebView setup
        // last so that its first load runs with the client already set.
        initializeViewComponents();
        setWebViewClient();
        initializeWebView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the reference is dropped here; the WebView is stopped and destroyed only in
        // Dispose.
        webView = null;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return ViewTransactionManager.createTransitionAnimator(getActivity(), nextAnim, navigationManagerRef.get());
    }

    @Override
    public void Dispose() {
        // A second call finds null and does nothing.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public Fragment getSelf() {
        return this;
    }

    @Override
    public ViewTypes getViewType() {
        return viewType;
    }

    @Override
    public int getContainerIndex() {
        return containerIndex;
    }

    @Override
    public ViewTransactionStrategy getTransactionStrategy() {
        return transactionStrategy;
    }

    @Override
    public UrlRecognizer getUrlRecognizer() {
        return urlRecognizer;
    }

    @Override
    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    /**
     * Asks the page whether it handles the back key; it answers through the bridge.
     */
    @Override
    public void handleBackKey() {
        loadUrl("javascript:window.shouldHandleBackKey()");
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        } else {
            // Overwrites any URL already waiting, so only the last one given before the view
            // exists is loaded.
            initialUrl = url;
        }
    }

    @Override
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public boolean canGoBack() {
        // False without a WebView, so back handling falls to the caller.
        return webView != null && webView.canGoBack();
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void setReturnUrl(String url) {
        returnUrl = url;
    }

    @Override
    public String getReturnUrl() {
        return returnUrl;
    }

    @Override
    public String getUrl() {
        // Null when no WebView exists; while a page loads it can differ from lastLoadedUrl.
        return webView != null ? webView.getUrl() : null;
    }

    /**
     * With a return URL the app goes there (which closes this popup); otherwise the popup is
     * disposed and popped.
     */
    @Override
    public void requestToClosePopup() {
        NavigationManager navigationManager = navigationManagerRef.get();
        // Without a manager, closing does nothing.
        if (navigationManager == null) {
            return;
        }
        // An empty return URL counts as none.
        if (returnUrl != null && !returnUrl.isEmpty()) {
            String url = returnUrl;
            // Cleared before navigating, so a second close request does not follow it again.
            returnUrl = null;
            navigationManager.findTakerFor(url);
        } else {
            // Disposed before popping, so the WebView is stopped and destroyed before the fragment
            // leaves the stack.
            Dispose();
            navigationManager.popBackStack();
        }
    }

    @Override
    public void enableDebuggingMode() {
        // A static call, so remote debugging is turned on for every WebView in the process, not
        // only this one.
        WebView.setWebContentsDebuggingEnabled(true);
    }

    @Override
    public void onPageLoadFinished() {
        if (webView != null) {
            // The WebView's current URL, which after redirects is the final one, not the one
            // requested.
            lastLoadedUrl = webView.getUrl();
        }
    }

    @Override
    public void setLastLoadedUrl(String url) {
        lastLoadedUrl = url;
    }

    @Override
    public String getLastLoadedUrl() {
        return lastLoadedUrl;
    }

    @Override
    public void setTapBarVisibility(int visibility) {
        if (tapBarContainer != null) {
            tapBarContainer.setVisibility(visibility);
        }
    }

    @Override
    public void setTitleForPopupWindow(String title) {
        this.title = title;
        // Before the view exists only the field is set, and onCreateView shows it.
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.titleText)).setText(title);
        }
    }

    @Override
    public void fadeoutTransitionLoadingView() {
        // Fades only while still visible, so later calls do nothing once it is gone.
        if (transitionLoadingView != null && transitionLoadingView.getVisibility() == View.VISIBLE) {
            transitionLoadingView.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // GONE after the fade, so the transparent view no longer takes touches or
                    // layout space.
                    transitionLoadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The URL this page loads once its WebView is made; none once it is shown.
     */
    @Override
    public String getPendingUrl() {
        // Null once the WebView exists even if initialUrl is set, since initializeWebView has
        // loaded it by then.
        return webView == null ? initialUrl : null;
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        if (loadingBar != null) {
            loadingBar.setVisibility(visibility);
        }
    }
}
