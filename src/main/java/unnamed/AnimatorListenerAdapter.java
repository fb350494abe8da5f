package unnamed;

/**
 * <p>This adapter class provides empty implementations of the methods from
 * {@link Animator.AnimatorListener}.
 * </p>
 */
public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {
    /**
     * {@inheritDoc}
     *
     * <p>This does nothing.</p>
     */
    @Override
    public void onAnimationEnd(Animator animation) {
    }

    /**
     * {@inheritDoc}
     *
     * <p>This does nothing.</p>
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    /**
     * {@inheritDoc}
     *
     * <p>This does nothing.</p>
     */
    @Override
    public void onAnimationStart(Animator animation) {
    }
}
