package com.alrazo.android.app.viewtransaction;

import com.alrazo.android.app.enums.ViewTransactionStrategies;
import com.alrazo.android.app.viewtransaction.animations.AnimationFactoryBase;

/**
 * Metadata class to store the information that should be used when the next tab is selected
 */
public class TransactionInfo {

    /**
     * Both fields are final and set only here, so one instance describes a single transition and
     * is not changed after creation; null is not rejected.
     */
    private final ViewTransactionStrategies strategy;
    private final AnimationFactoryBase animationFactory;


    public TransactionInfo(ViewTransactionStrategies strategy, AnimationFactoryBase animationFactory) {
        this.strategy = strategy;
        this.animationFactory = animationFactory;
    }

    public ViewTransactionStrategies getStrategy() {
        return strategy;
    }

    public AnimationFactoryBase getAnimationFactory() {
        return animationFactory;
    }
}
