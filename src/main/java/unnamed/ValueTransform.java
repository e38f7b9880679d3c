package unnamed;

import com.google.common.base.Function;

/**
 * A future transformation step: maps the value of one future to the value of the next.
 */
public interface ValueTransform<F, T> extends Function<F, T> {
}
