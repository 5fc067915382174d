/*
 * Gives the shop view its transitions. Both directions animate with a new vertical sliding
 * factory, and the view type passed is ignored.
 */
package com.alrazo.android.app.viewtransaction.strategies;

import com.alrazo.android.app.enums.ViewTransactionStrategies;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.viewtransaction.TransactionInfo;
import com.alrazo.android.app.viewtransaction.animations.VerticalSlidingAnimationFactory;

public class ShopTransactionStrategy extends ViewTransactionStrategy {
    @Override
    public TransactionInfo onRemoval(ViewTypes view) {
        return new TransactionInfo(ViewTransactionStrategies.REMOVE_FROM_STACK, new VerticalSlidingAnimationFactory());
    }

    @Override
    public TransactionInfo onAdd(ViewTypes view) {
        // Opening the shop switches views instead of pushing onto the stack, yet closing it still
        // removes it from the stack.
        return new TransactionInfo(ViewTransactionStrategies.SWITCH, new VerticalSlidingAnimationFactory());
    }
}
