/*
 * Creates a new popup web view fragment on every call, at navigation index 4, using the popup page
 * URL recognizer and the popup transaction strategy.
 */
package com.alrazo.android.app.factories;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.PopupPageUrlRecognizer;
import com.alrazo.android.app.views.fragments.webview.WebViewFragment;
import com.alrazo.android.app.viewtransaction.strategies.PopupTransactionStrategy;

public class PopupPageFragmentFactory extends FragmentFactoryBase {
    public PopupPageFragmentFactory(NavigationManager navigator) {
        super(navigator);
    }

    @Override
    public TransactionalFragment create() {
        // Nothing is cached here, so each call yields a separate popup instance; the navigation
        // manager may be null if it has already been collected.
        WebViewFragment fragment = new WebViewFragment(
                ViewTypes.POPUP,
                4,
                new PopupPageUrlRecognizer(),
                new PopupTransactionStrategy(),
                this.navigationManagerRef.get());
        return fragment;
    }
}
