/*
 * Gives sub-pages their transitions: regardless of the view type passed, removal pops the page off
 * the stack and adding pushes it on, both with a new horizontal sliding factory.
 */
package com.alrazo.android.app.viewtransaction.strategies;

import com.alrazo.android.app.enums.ViewTransactionStrategies;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.viewtransaction.TransactionInfo;
import com.alrazo.android.app.viewtransaction.animations.HorizontalSlidingAnimationFactory;

public class SubPageTransactionStrategy extends ViewTransactionStrategy {
    @Override
    public TransactionInfo onRemoval(ViewTypes view) {
		return new TransactionInfo(ViewTransactionStrategies.REMOVE_FROM_STACK, new HorizontalSlidingAnimationFactory());
    }

    @Override
    public TransactionInfo onAdd(ViewTypes view) {
		return new TransactionInfo(ViewTransactionStrategies.ADD_TO_STACK, new HorizontalSlidingAnimationFactory());
    }
}
