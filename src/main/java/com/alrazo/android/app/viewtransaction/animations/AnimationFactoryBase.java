package com.alrazo.android.app.viewtransaction.animations;

import com.alrazo.android.app.interfaces.TransactionalFragment;

/**
 * Base class for interacting with animations
 */
public abstract class AnimationFactoryBase {
    /**
     * Returns the animator id that is required to animate the <b>NEW</b> fragment on
     * transaction
     *
     * @param newFragment     <code>TransactionalFragment</code> that will enter view
     * @param existingFragment <code>TransactionalFragment</code> that is exiting view
     * @return id of animation resource to be used when entering view
     */
    public abstract int getAnimationIdForEntering(TransactionalFragment newFragment, TransactionalFragment existingFragment);

    /**
     * Returns the animator id that is required to animate the <b>EXISTING</b> fragment on
     * transaction
     *
     * @param newFragment     <code>TransactionalFragment</code> that will enter view
     * @param existingFragment <code>TransactionalFragment</code> that is exiting view
     * @return id of animation resource to be used when exiting view
     */
    public abstract int getAnimationIdForExiting(TransactionalFragment newFragment, TransactionalFragment existingFragment);
}
