package unnamed;

import java.util.ArrayList;

/**
 * Base class for animations that keeps the listeners notified of
 * the animation's events.
 */
public abstract class Animator implements Cloneable {

    /**
     * An animation listener receives notifications from an animation.
     */
    public static interface AnimatorListener {

        /**
         * <p>Notifies the start of the animation.</p>
         *
         * @param animation The started animation.
         */
        void onAnimationStart(Animator animation);

        /**
         * <p>Notifies the end of the animation.</p>
         *
         * @param animation The animation which reached its end.
         */
        void onAnimationEnd(Animator animation);

        /**
         * <p>Notifies the cancellation of the animation.</p>
         *
         * @param animation The animation which was canceled.
         */
        void onAnimationCancel(Animator animation);

    }


    /**
     * Routed through copy, so a clone never shares the listener list with its source.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Null whenever there are no listeners. removeListener resets it to null, so readers must
     * check for null.
     */
    ArrayList<AnimatorListener> listeners = null;

    /**
     * Sets the start delay of the animation.
     *
     * @param startDelay The length of the start delay.
     */
    public abstract Animator setStartDelay(long startDelay);

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void reset() {

    }

    /**
     * Returns a copy of this animator that has its own list holding the same listeners.
     *
     * @return Animator a new animator with all parameters copied
     */
    public Animator copy() {
        try {
            // The shallow clone still points at this list. A new list is made below so adding or
            // removing on one animator does not affect the other. The listener objects themselves
            // are shared.
            Animator anim = (Animator) super.clone();
            if (listeners != null) {
                ArrayList<AnimatorListener> oldListeners = listeners;
                anim.listeners = new ArrayList<AnimatorListener>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    anim.listeners.add(oldListeners.get(i));
                }
            }
            return anim;
        } catch (CloneNotSupportedException e) {
            // Cannot happen in practice, since this class implements Cloneable.
            throw new AssertionError();
        }
    }

    /**
     * <p>Adds a listener to the set of listeners that are sent events through the life of
     * an animation.</p>
     *
     * @param listener the listener to be added to the current set of listeners for this animation.
     */
    public void addListener(AnimatorListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AnimatorListener>();
        }
        // Duplicates are not checked, so adding a listener twice notifies it twice.
        listeners.add(listener);
    }

    /**
     * Removes a listener from the set listening to this animation.
     *
     * @param listener the listener to be removed from the current set of listeners for this
     *                 animation.
     */
    public void removeListener(AnimatorListener listener) {
        if (listeners == null) {
            return;
        }
        // Removes only the first occurrence of a listener added more than once.
        listeners.remove(listener);
        if (listeners.size() == 0) {
            listeners = null;
        }
    }

    /**
     * Gets the set of {@link AnimatorListener} objects that are currently listening
     * for events on this <code>Animator</code> object.
     *
     * @return ArrayList<AnimatorListener> The set of listeners.
     */
    public ArrayList<AnimatorListener> getListeners() {
        // Returns the live list, not a copy, and it may be null.
        return listeners;
    }
}
