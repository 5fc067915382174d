package com.alrazo.android.app.viewtransaction.animations;

import com.alrazo.android.app.R;
import com.alrazo.android.app.interfaces.TransactionalFragment;

/**
 * This class returns the correct animations for the Cube view pager transition by
 * comparing the indexes of the existing fragment with the new one.
 */
public class CubeAnimationFactory extends AnimationFactoryBase {
    @Override
    public int getAnimationIdForExiting(TransactionalFragment newFragment, TransactionalFragment existingFragment) {

        int newPosition = newFragment.getContainerIndex();
        int oldPosition = existingFragment.getContainerIndex();

        // A difference of -1 (one step left) or 2 (wrapping, e.g. 0 to 2) exits right; any other
        // difference, such as 1 or -2, exits left. This assumes three positions arranged in a
        // ring.
        int animationId = (((newPosition - oldPosition) == -1) || ((newPosition - oldPosition) == 2)) ? R.animator.cube_right_out : R.animator.cube_left_out;
        return animationId;
    }

    @Override
    public int getAnimationIdForEntering(TransactionalFragment newFragment, TransactionalFragment existingFragment) {

        int newPosition = newFragment.getContainerIndex();
        int oldPosition = existingFragment.getContainerIndex();

        // This mirrors the exit rule: old minus new equal to -1 or 2 means the new index is 1
        // higher or 2 lower, e.g. 0 to 1 or 2 to 0, so the new fragment enters from the left.
        int animationId = (((oldPosition - newPosition) == -1) || ((oldPosition - newPosition) == 2)) ? R.animator.cube_left_in : R.animator.cube_right_in;
        return animationId;
    }
}
