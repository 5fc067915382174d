/*
 * Gives popups their transitions: regardless of the view type passed, removal pops the popup off
 * the stack and adding pushes it on, both animated by a new vertical sliding factory.
 */
package com.alrazo.android.app.viewtransaction.strategies;

import com.alrazo.android.app.enums.ViewTransactionStrategies;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.viewtransaction.TransactionInfo;
import com.alrazo.android.app.viewtransaction.animations.VerticalSlidingAnimationFactory;

public class PopupTransactionStrategy extends ViewTransactionStrategy {
	@Override
	public TransactionInfo onRemoval(ViewTypes view) {
		return new TransactionInfo(ViewTransactionStrategies.REMOVE_FROM_STACK, new VerticalSlidingAnimationFactory());
	}

	@Override
	public TransactionInfo onAdd(ViewTypes view) {
		return new TransactionInfo(ViewTransactionStrategies.ADD_TO_STACK, new VerticalSlidingAnimationFactory());
	}
}
