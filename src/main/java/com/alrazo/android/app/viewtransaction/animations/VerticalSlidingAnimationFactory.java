/*
 * Returns fixed vertical slide animations. The entering fragment always uses slide_top_in and the
 * exiting one always uses slide_bottom_out; both fragment arguments are ignored.
 */
package com.alrazo.android.app.viewtransaction.animations;

import com.alrazo.android.app.R;
import com.alrazo.android.app.interfaces.TransactionalFragment;

/**
 * Animation factory for vertical sliding transitions
 */
public class VerticalSlidingAnimationFactory extends AnimationFactoryBase {
    @Override
    public int getAnimationIdForEntering(TransactionalFragment newFragment, TransactionalFragment existingFragment) {
        return R.animator.slide_top_in;
    }

    @Override
    public int getAnimationIdForExiting(TransactionalFragment newFragment, TransactionalFragment existingFragment) {
        return R.animator.slide_bottom_out;
    }
}
