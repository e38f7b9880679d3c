package unnamed;

/**
 * How many bytes of decoded images ImageLoader keeps in memory: an eighth of the heap.
 */
public class MemoryCacheConfig {
    public final int maxBytes;

    public MemoryCacheConfig() {
        this.maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
    }
}
