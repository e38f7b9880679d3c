package unnamed;

/**
 * How ImageLoader.displayImage treats one image: whether the decoded image is kept in memory and
 * in the disk cache.
 */
public class DisplayOptions {
    public boolean cacheInMemory = true;
    public boolean cacheOnDisk = true;
}
