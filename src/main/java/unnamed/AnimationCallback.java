package unnamed;

/**
 * Told by AnimationStateListener when an animation starts and when it ends.
 */
public interface AnimationCallback {
    void onAnimationStarted();

    void onAnimationEnded();
}
