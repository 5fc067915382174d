/*
 * Creates a new detail web view fragment on every call, at navigation index 3, using the sub-page
 * URL recognizer and the sub-page transaction strategy.
 */
package com.alrazo.android.app.factories;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.SubPageUrlRecognizer;
import com.alrazo.android.app.views.fragments.webview.WebViewFragment;
import com.alrazo.android.app.viewtransaction.strategies.SubPageTransactionStrategy;

public class SubPageFragmentFactory extends FragmentFactoryBase {
    public SubPageFragmentFactory(NavigationManager navigator) {
        super(navigator);
    }

    @Override
    public TransactionalFragment create() {
        // Each call yields a separate detail page; the navigation manager passed in is null if the
        // weak reference has been cleared.
        WebViewFragment fragment = new WebViewFragment(
                ViewTypes.DETAIL,
                3,
                new SubPageUrlRecognizer(),
                new SubPageTransactionStrategy(),
                this.navigationManagerRef.get());
        return fragment;
    }
}
