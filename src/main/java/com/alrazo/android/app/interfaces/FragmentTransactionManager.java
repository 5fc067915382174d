/*
 * Contract for showing transactional fragments in a container, tracking the current one, popping
 * the back stack and switching transition animation on or off.
 */
package com.alrazo.android.app.interfaces;

public interface FragmentTransactionManager {
    void setAnimationEnabled(boolean isAnimationEnabled);

    void go(TransactionalFragment fragment);
    void checkForPendingFragment();
    TransactionalFragment getCurrentFragment();
    void popBackStack();

}
