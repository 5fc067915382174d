/*
 * Builds the account page as a popup web view fragment at navigation index 6, using the account
 * URL recognizer and the account transaction strategy, with the navigation manager read from the
 * base class's weak reference.
 */
package com.alrazo.android.app.factories;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.AccountPageUrlRecognizer;
import com.alrazo.android.app.views.fragments.webview.WebViewFragment;
import com.alrazo.android.app.viewtransaction.strategies.AccountTransactionStrategy;

public class AccountFragmentFactory extends FragmentFactoryBase {
    public AccountFragmentFactory(NavigationManager navigator) {
        super(navigator);
    }

    @Override
    public TransactionalFragment create() {
        // A new fragment is built on every call and nothing is cached, unlike the gate factories,
        // which keep and reuse one instance.
        WebViewFragment fragment = new WebViewFragment(
                ViewTypes.POPUP,
                6,
                new AccountPageUrlRecognizer(),
                new AccountTransactionStrategy(),
                this.navigationManagerRef.get());
        return fragment;
    }
}
