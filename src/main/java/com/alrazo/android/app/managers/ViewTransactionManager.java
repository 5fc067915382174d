/*
 * Carries out fragment transitions in one container of a FragmentManager, one at a time. go hands
 * a fragment to makeTransaction, which asks the fragment's strategy (a GateTransactionStrategy
 * when it has none) how to place it relative to the outgoing view type, then adds, replaces or
 * pops, with custom animations chosen by the strategies' animation factories. While the static
 * IsAnimating flag is set, go only parks the newest request in _pendingFragment, overwriting any
 * earlier one. createTransitionAnimator clears the flag when its animator ends and calls the
 * navigation manager's checkForPendingFragment, which shows the parked fragment. Both static flags
 * are shared by every instance.
 */
package com.alrazo.android.app.managers;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alrazo.android.app.R;
import com.alrazo.android.app.enums.ViewTransactionStrategies;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.FragmentTransactionManager;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.viewtransaction.TransactionInfo;
import com.alrazo.android.app.viewtransaction.animations.AnimationFactoryBase;
import com.alrazo.android.app.viewtransaction.strategies.GateTransactionStrategy;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

@SuppressWarnings("ConstantConditions")
public class ViewTransactionManager implements FragmentTransactionManager {

    /**
     * Set by popBackStack and cleared just before a fragment is added to the back stack.
     */
    public static boolean IsPoppingStack = false;
    /**
     * True from the start of an animated transaction until createTransitionAnimator's animator
     * ends or finds no animation; while true, go only parks its fragment.
     */
    public static boolean IsAnimating = false;

    /**
     * The animator of a transactional fragment's transition. When it ends, or at once when there is
     * none, the transition is over: IsAnimating is cleared and a fragment parked meanwhile is shown.
     */
    public static Animator createTransitionAnimator(Context context, int nextAnim, final NavigationManager navigationManager) {
        // A zero resource id means no animation, so the transition counts as finished right away
        // and null is returned.
        if (nextAnim == 0) {
            onTransitionEnded(navigationManager);
            return null;
        }
        Animator animator = AnimatorInflater.loadAnimator(context, nextAnim);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onTransitionEnded(navigationManager);
            }
        });
        return animator;
    }

    private static void onTransitionEnded(NavigationManager navigationManager) {
        IsAnimating = false;
        // With a null navigation manager the flag is still cleared, but any parked fragment stays
        // parked until checkForPendingFragment is called some other way.
        if (navigationManager != null) {
            navigationManager.checkForPendingFragment();
        }
    }

    private final int containerId;
    private final FragmentManager fragmentManager;

    /**
     * When false, makeTransaction sets no custom animations and does not set IsAnimating.
     */
    private boolean isAnimationEnabled = true;

    public ViewTransactionManager(FragmentManager fragmentManager, int container) {
        containerId = container;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void setAnimationEnabled(boolean isAnimationEnabled) {
        this.isAnimationEnabled = isAnimationEnabled;
    }

    @Override
    public void go(TransactionalFragment newTransactionalFragment) {
        // Only the latest request survives: a second go during the same animation overwrites the
        // first parked fragment.
        if (IsAnimating) {
            _pendingFragment = newTransactionalFragment;
            return;
        }

        final TransactionalFragment oldTransactionalFragment = getCurrentFragment();

        // Requesting the fragment already in the container does nothing; by the equals contract a
        // null current fragment never matches, so an empty container always proceeds.
        if (newTransactionalFragment.equals(oldTransactionalFragment)) {
            return;
        }

        final boolean isGate = newTransactionalFragment.getViewType() == ViewTypes.GATE;

        if (isGate && newTransactionalFragment.equals(oldTransactionalFragment)) {
            return;
        }

        // With an empty container the outgoing type is NOT_SET, which the strategy's onAdd
        // receives.
        ViewTypes removingViewType = oldTransactionalFragment != null ? oldTransactionalFragment.getViewType() : ViewTypes.NOT_SET;
        makeTransaction(newTransactionalFragment, removingViewType);

        // makeTransaction may park the gate instead of showing it when a view must be popped
        // first; in that case the gate is not recorded here and is shown later through
        // checkForPendingFragment.
        if (isGate && _pendingFragment == null) {
            _currentGateFragment = newTransactionalFragment;
        }
    }

    /**
     * Runs once the previous transition ends: a pending web view whose pending URL equals
     * the current page's last loaded URL reloads that page instead of adding a copy.
     */
    @Override
    public void checkForPendingFragment() {
        if (_pendingFragment != null) {
            TransactionalFragment currentFragment = getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof WebviewContainer) {
                if (_pendingFragment instanceof WebviewContainer) {
                    String pendingUrl = ((WebviewContainer) _pendingFragment).getPendingUrl();
                    // A null pending URL never matches, so that container is shown through go.
                    if (pendingUrl != null && pendingUrl.equals(((WebviewContainer) currentFragment).getLastLoadedUrl())) {
                        ((WebviewContainer) currentFragment).reload();
                        _pendingFragment = null;
                        return;
                    }
                }
            }

            // Taken off the field before go(), so a fragment that go() parks again is shown when
            // the next transition ends.
            TransactionalFragment pendingFragment = _pendingFragment;
            _pendingFragment = null;
            go(pendingFragment);
        }
    }

    /**
     * Latest fragment requested while a transition ran or while a view had to be popped first;
     * cleared when shown or when the current page reloads instead.
     */
    private TransactionalFragment _pendingFragment;
    /**
     * Last gate recorded by go; makeTransaction compares against it so that popping back does not
     * park that same gate again.
     */
    private TransactionalFragment _currentGateFragment;


    /**
     * Builds and commits one fragment transaction for the new fragment, or in two cases disposes
     * and pops the current fragment and parks the new one instead of committing.
     */
    private void makeTransaction(TransactionalFragment newTransactionalFragment, ViewTypes removingViewType) {
        ViewTransactionStrategy strategy = newTransactionalFragment.getTransactionStrategy();
        // Fragments without their own strategy are placed with the gate strategy.
        if (strategy == null) {
            strategy = new GateTransactionStrategy();
        }
        TransactionInfo info = strategy.onAdd(removingViewType != null ? removingViewType : ViewTypes.NOT_SET);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment addingFragment = newTransactionalFragment.getSelf();

        ViewTransactionStrategies add = info.getStrategy();


        // IsAnimating is set here, before anything commits; within this class it is cleared only
        // through createTransitionAnimator.
        if (isAnimationEnabled) {
            applyAnimation(newTransactionalFragment, info, transaction);
            IsAnimating = true;
        }

        if (add == ViewTransactionStrategies.ADD_TO_STACK) {
            TransactionalFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                // A detail requested over a popup first disposes and pops the popup; the detail is
                // parked for a later checkForPendingFragment and the begun transaction is dropped
                // uncommitted.
                if (currentFragment.getViewType() == ViewTypes.POPUP && newTransactionalFragment.getViewType() == ViewTypes.DETAIL) {
                    currentFragment.Dispose();
                    popBackStack();
                    _pendingFragment = newTransactionalFragment;
                    return;
                }
            }

            // Cleared because this is a forward navigation onto the back stack.
            IsPoppingStack = false;
            transaction.add(containerId, addingFragment);
            // The back stack entry lets popBackStack remove this fragment later and reveal the one
            // underneath.
            transaction.addToBackStack(null);
        } else if (add == ViewTransactionStrategies.SWITCH) {
            transaction.replace(containerId, addingFragment);
        } else if (add == ViewTransactionStrategies.STAY) {
            TransactionalFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                TransactionInfo stayTransactionInfo = currentFragment.getTransactionStrategy().onRemoval(newTransactionalFragment.getViewType());
                if (stayTransactionInfo.getStrategy() == ViewTransactionStrategies.REMOVE_FROM_STACK) {
                    currentFragment.Dispose();
                    popBackStack();
                    // After the pop, a gate other than the last recorded one is parked to be shown
                    // later; the last recorded gate is not parked.
                    if (newTransactionalFragment.getViewType() == ViewTypes.GATE && !newTransactionalFragment.equals(_currentGateFragment)) {
                        _pendingFragment = newTransactionalFragment;
                    }
                    return;
                }
            }
        } else if (add == ViewTransactionStrategies.ADD) {
            transaction.add(containerId, addingFragment);
        }

        // commitAllowingStateLoss runs the transaction even after the activity state is saved, at
        // the cost of the change being lost if that saved state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Picks the four animator ids: enter from the add strategy's factory, exit from the outgoing
     * fragment's removal strategy, and for the pop direction the same enter id plus the add
     * factory's exit id with the two fragments swapped. With an empty container no custom
     * animations are set.
     */
    private void applyAnimation(TransactionalFragment newTransactionalFragment, TransactionInfo info, FragmentTransaction transaction) {
        AnimationFactoryBase addAnimationFactory = info.getAnimationFactory();
        TransactionalFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            TransactionInfo removeInfo = currentFragment.getTransactionStrategy().onRemoval(newTransactionalFragment.getViewType());
            AnimationFactoryBase removingAnimationFactory = removeInfo.getAnimationFactory();

            // Each id falls back to the no_animation animator when its factory is absent.
            int enterAnimationId = R.animator.no_animation;
            int exitAnimationId = R.animator.no_animation;

            int targetExitAnimation = R.animator.no_animation;

            if (removingAnimationFactory != null) {
                exitAnimationId = removingAnimationFactory.getAnimationIdForExiting(newTransactionalFragment, currentFragment);
            }

            if (addAnimationFactory != null) {
                targetExitAnimation = addAnimationFactory.getAnimationIdForExiting(currentFragment, newTransactionalFragment);
                enterAnimationId = addAnimationFactory.getAnimationIdForEntering(newTransactionalFragment, currentFragment);
            }

            transaction.setCustomAnimations(enterAnimationId, exitAnimationId, enterAnimationId, targetExitAnimation);
        }
    }

    @Override
    public TransactionalFragment getCurrentFragment() {
        // The container must only hold TransactionalFragment instances, or this cast throws
        // ClassCastException; null when the container is empty.
        return (TransactionalFragment)fragmentManager.findFragmentById(containerId);
    }

    @Override
    public void popBackStack() {
        // The flag is set even when the pop below is skipped.
        IsPoppingStack = true;
        // popBackStackImmediate throws IllegalStateException once state is saved, so then the pop
        // is skipped and the current fragment stays, though callers have already disposed it.
        if (! fragmentManager.isStateSaved()) {
            fragmentManager.popBackStackImmediate();
        }
    }
}
