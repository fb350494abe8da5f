package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animates one float property of a view (e.g. "rotation", "translationX") through the given
 * values; AnimatorSetBuilder plays several of them together.
 */
public class PropertyAnimatorFactory {

    private final ObjectAnimator animator;

    private PropertyAnimatorFactory(ObjectAnimator animator) {
        this.animator = animator;
    }

    /**
     * ofFloat animates from values[0] through each value in turn. A single value animates from the
     * property's current value to it.
     */
    public static PropertyAnimatorFactory createAnimator(View target, String property, float[] values) {
        return new PropertyAnimatorFactory(ObjectAnimator.ofFloat(target, property, values));
    }

    ObjectAnimator getAnimator() {
        return animator;
    }
}
