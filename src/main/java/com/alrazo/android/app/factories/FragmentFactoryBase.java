/*
 * Shared base for fragment factories that keeps the navigation manager behind a weak reference.
 */
package com.alrazo.android.app.factories;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

import java.lang.ref.WeakReference;

public abstract class FragmentFactoryBase implements TransactionalFragmentFactory {
    /**
     * Subclasses read this with get() at creation time, and get() returns null once the manager
     * has been garbage-collected.
     */
    protected final WeakReference<NavigationManager> navigationManagerRef;

    public FragmentFactoryBase(NavigationManager navigationManager) {
        navigationManagerRef = new WeakReference<>(navigationManager);
    }
}
