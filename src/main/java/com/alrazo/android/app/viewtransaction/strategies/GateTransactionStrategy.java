/*
 * Picks how the gate view changes based on the other view type involved, using a cube animation
 * when gates switch and no animation when the gate simply stays in place.
 */
package com.alrazo.android.app.viewtransaction.strategies;

import com.alrazo.android.app.enums.ViewTransactionStrategies;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.viewtransaction.TransactionInfo;
import com.alrazo.android.app.viewtransaction.animations.CubeAnimationFactory;

public class GateTransactionStrategy extends ViewTransactionStrategy {
    @Override
    public TransactionInfo onRemoval(ViewTypes view) {
        // NOT_SET and GATE switch with a cube animation, while DETAIL and POPUP leave the gate
        // where it is with a null animation factory. Any other view type returns null, so callers
        // must handle a missing TransactionInfo.
        switch(view) {
            case NOT_SET:
                return new TransactionInfo(ViewTransactionStrategies.SWITCH, new CubeAnimationFactory());
                
            case GATE:
                return new TransactionInfo(ViewTransactionStrategies.SWITCH, new CubeAnimationFactory());

            case DETAIL:
                return new TransactionInfo(ViewTransactionStrategies.STAY, null);

            case POPUP:
                return new TransactionInfo(ViewTransactionStrategies.STAY, null);

            default:
                return null;
        }
    }

    @Override
    public TransactionInfo onAdd(ViewTypes view) {
        // Uses the same table as removal, except that NOT_SET adds the view directly and supplies
        // no animation factory.
        switch(view) {
            case NOT_SET:
                return new TransactionInfo(ViewTransactionStrategies.ADD, null);

            case GATE:
                return new TransactionInfo(ViewTransactionStrategies.SWITCH, new CubeAnimationFactory());

            case DETAIL:
                return new TransactionInfo(ViewTransactionStrategies.STAY, null);

            case POPUP:
                return new TransactionInfo(ViewTransactionStrategies.STAY, null);

            default:
                return null;
        }
    }
}
