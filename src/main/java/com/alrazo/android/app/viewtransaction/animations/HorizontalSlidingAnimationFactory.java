/*
 * Returns fixed slide animations. The entering fragment always uses slide_left_in and the exiting
 * one always uses slide_right_out, whatever the two fragments or their container indexes are.
 */
package com.alrazo.android.app.viewtransaction.animations;

import com.alrazo.android.app.R;
import com.alrazo.android.app.interfaces.TransactionalFragment;

/**
 * Animation factory for horizontal sliding transitions
 */
public class HorizontalSlidingAnimationFactory extends AnimationFactoryBase {
    @Override
    public int getAnimationIdForEntering(TransactionalFragment newFragment, TransactionalFragment existingFragment) {
        return R.animator.slide_left_in;
    }

    @Override
    public int getAnimationIdForExiting(TransactionalFragment newFragment, TransactionalFragment existingFragment) {
        return R.animator.slide_right_out;
    }
}
