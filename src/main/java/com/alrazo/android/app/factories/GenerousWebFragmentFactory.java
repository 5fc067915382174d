/*
 * Creates a new generous web view popup fragment on every call, at navigation index 4 with the
 * popup transaction strategy. Unlike the other web view factories, it passes no URL recognizer.
 */
package com.alrazo.android.app.factories;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.views.fragments.webview.GenerousWebViewFragment;
import com.alrazo.android.app.viewtransaction.strategies.PopupTransactionStrategy;

public class GenerousWebFragmentFactory extends FragmentFactoryBase {
    public GenerousWebFragmentFactory(NavigationManager navigator) {
        super(navigator);
    }

    @Override
    public TransactionalFragment create() {
        // Index 4 is the same index the popup page factory uses.
        GenerousWebViewFragment fragment = new GenerousWebViewFragment(
                ViewTypes.POPUP,
                4,
                new PopupTransactionStrategy(),
                this.navigationManagerRef.get());
        return fragment;
    }
}
