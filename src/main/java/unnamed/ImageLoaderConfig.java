/*
 * Gathers the image loader's settings in a builder and copies them into a config with final fields
 * when build is called. The builder starts with defaults (three threads, a priority below normal,
 * both flags off), and its setters return it for chaining. Disk and memory cache settings left
 * unset become new default configs in the config's constructor, so those two fields are never
 * null.
 */
package unnamed;

import android.content.Context;

/**
 * ImageLoader's settings, made with ImageLoaderConfigBuilder.
 */
public class ImageLoaderConfig {
    public final Context context;
    public final DiskCacheConfig diskCache;
    public final MemoryCacheConfig memoryCache;
    public final int threadPoolSize;
    public final int threadPriority;
    public final boolean denyMultipleSizesInMemory;
    public final boolean writeDebugLogs;

    public ImageLoaderConfig(ImageLoaderConfigBuilder builder) {
        this.context = builder.context;
        // The default disk cache is made from the builder's application context, the same one the
        // config keeps.
        this.diskCache = builder.diskCache != null ? builder.diskCache : new DiskCacheConfig(builder.context);
        this.memoryCache = builder.memoryCache != null ? builder.memoryCache : new MemoryCacheConfig();
        this.threadPoolSize = builder.threadPoolSize;
        this.threadPriority = builder.threadPriority;
        this.denyMultipleSizesInMemory = builder.denyMultipleSizesInMemory;
        this.writeDebugLogs = builder.writeDebugLogs;
    }

    public static class ImageLoaderConfigBuilder {
        public final Context context;
        public DiskCacheConfig diskCache;
        public MemoryCacheConfig memoryCache;
        public int threadPoolSize = 3;
        /**
         * Thread.NORM_PRIORITY is 5, so the default is 3, between the minimum of 1 and normal.
         */
        public int threadPriority = Thread.NORM_PRIORITY - 2;
        public boolean denyMultipleSizesInMemory;
        public boolean writeDebugLogs;

        public ImageLoaderConfigBuilder(Context context) {
            // Only the application context is kept, so a config built from an Activity does not
            // hold that Activity.
            this.context = context.getApplicationContext();
        }

        public ImageLoaderConfigBuilder diskCache(DiskCacheConfig diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public ImageLoaderConfigBuilder memoryCache(MemoryCacheConfig memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public ImageLoaderConfigBuilder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        /** A Thread priority, from Thread.MIN_PRIORITY to Thread.MAX_PRIORITY. */
        public ImageLoaderConfigBuilder threadPriority(int threadPriority) {
            // Clamps into 1 to 10: for example, 12 becomes 10 and 0 becomes 1.
            this.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority));
            return this;
        }

        /** Keeps one decoded size of each image in memory: a new size replaces the old. */
        public ImageLoaderConfigBuilder denyMultipleSizesInMemory() {
            this.denyMultipleSizesInMemory = true;
            return this;
        }

        public ImageLoaderConfigBuilder writeDebugLogs() {
            this.writeDebugLogs = true;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
