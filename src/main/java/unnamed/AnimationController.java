package unnamed;

/**
 * The animation an EasingInterpolator belongs to.
 */
public class AnimationController {
}
