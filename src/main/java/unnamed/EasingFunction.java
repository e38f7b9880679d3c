package unnamed;

/**
 * Maps the progress of an animation (0 to 1) to its eased value.
 */
public interface EasingFunction {
    double apply(double progress);
}
