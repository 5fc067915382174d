/*
 * Base for gate factories that cache one web view fragment and support a deferred reset. Reset
 * marks the cached fragment for reload and raises a pending flag. Subclasses check that flag in
 * create, dispose the old fragment and build a new one through the static helper, which also sets
 * the starting URL.
 */
package com.alrazo.android.app.factories;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.IResetTarget;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.views.fragments.webview.WebViewFragment;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

public abstract class GateFragmentFactoryBase extends FragmentFactoryBase implements IResetTarget {
    /**
     * Raised by Reset; subclasses clear it after disposing the cached fragment.
     */
    protected boolean _isResetPending;
    protected WebViewFragment fragment;

    protected static WebViewFragment create(
            NavigationManager navigationManager,
            String url,
            ViewTypes viewType,
            int navigationIndex,
            UrlRecognizer urlRecognizer,
            ViewTransactionStrategy viewTransactionStrategy)
    {
        WebViewFragment fragment = new WebViewFragment(
                viewType,
                navigationIndex,
                urlRecognizer,
                viewTransactionStrategy,
                navigationManager);
        fragment.setInitialUrl(url);
        return fragment;
    }

    public GateFragmentFactoryBase(NavigationManager navigationManager) {
        super(navigationManager);
    }

    @Override
    public void Reset() {
        // The fragment is null before the first create and right after a rebuild, so only the flag
        // is set in that case.
        if (this.fragment != null) {
            this.fragment.setIsReloadPending(true);
        }
        this._isResetPending = true;
    }
}
