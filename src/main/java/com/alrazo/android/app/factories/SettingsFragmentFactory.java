/*
 * Hands out one settings fragment, created lazily on the first create call and returned on every
 * later call. Unlike the other factories, it implements the factory interface directly and holds
 * its own weak reference to the navigation manager.
 */
package com.alrazo.android.app.factories;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.views.fragments.setting.SettingFragment;

import java.lang.ref.WeakReference;

public class SettingsFragmentFactory implements TransactionalFragmentFactory {
    private TransactionalFragment _fragment;
    protected final WeakReference<NavigationManager> navigationManagerRef;
    public SettingsFragmentFactory(NavigationManager navigationManager) {
        navigationManagerRef = new WeakReference<>(navigationManager);
    }
    @Override
    public TransactionalFragment create() {
        // The cached fragment is private and never cleared, so the first instance is returned for
        // the factory's whole lifetime.
        if (_fragment == null) {
            _fragment = new SettingFragment(navigationManagerRef.get());
        }
        return _fragment;
    }
}
