package unnamed;

import java.util.Map;

/**
 * A {@link Map} that also offers an inverse view of itself.
 */
public interface BidirectionalMap<K, V> extends Map<K, V> {
  /**
   * Returns the inverse view, keyed by this map's values.
   */
  BidirectionalMap<V, K> inverse();
}
