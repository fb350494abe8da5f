/*
 * Wraps one android AnimatorSet in the app's own Animator type. playWith turns each
 * PropertyAnimatorFactory into its platform animator and plays them together, and duration and
 * start delay pass straight to the set. A listener added in the constructor forwards the set's
 * start, end and cancel to the listeners held by the Animator base, passing this wrapper instead
 * of the platform set.
 */
package unnamed;

import android.animation.AnimatorSet;

/**
 * Plays property animations together and tells its listener (Animator.AnimatorListener) when
 * they start, end or are cancelled.
 */
public class AnimatorSetBuilder extends Animator {

    private final AnimatorSet animatorSet = new AnimatorSet();

    public AnimatorSetBuilder() {
        // Added once here, and the loops read listeners at callback time, so listeners set or
        // replaced later still hear the set's events.
        animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                if (listeners != null) {
                    for (AnimatorListener listener : listeners) {
                        // Passes the wrapper, not the platform animation, so listeners always see
                        // the same Animator object they registered on.
                        listener.onAnimationStart(AnimatorSetBuilder.this);
                    }
                }
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (listeners != null) {
                    for (AnimatorListener listener : listeners) {
                        listener.onAnimationEnd(AnimatorSetBuilder.this);
                    }
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                if (listeners != null) {
                    for (AnimatorListener listener : listeners) {
                        listener.onAnimationCancel(AnimatorSetBuilder.this);
                    }
                }
            }
        });
    }

    /**
     * Makes listener the only listener; null removes it.
     */
    public void setListener(AnimatorListener listener) {
        // Clearing the list first is what makes the given listener the only one.
        listeners = null;
        if (listener != null) {
            addListener(listener);
        }
    }

    public void playWith(PropertyAnimatorFactory... animators) {
        android.animation.Animator[] items = new android.animation.Animator[animators.length];
        for (int i = 0; i < animators.length; i++) {
            items[i] = animators[i].getAnimator();
        }
        animatorSet.playTogether(items);
    }

    public void setDuration(int duration) {
        // AnimatorSet applies this duration to each of its child animations.
        animatorSet.setDuration(duration);
    }

    @Override
    public Animator setStartDelay(long startDelay) {
        animatorSet.setStartDelay(startDelay);
        // Returns this to satisfy the Animator signature and allow chaining.
        return this;
    }

    public void start() {
        animatorSet.start();
    }
}
