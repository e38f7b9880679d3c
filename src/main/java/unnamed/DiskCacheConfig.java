package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where ImageLoader keeps the images it has decoded: a folder in the app's cache directory.
 */
public class DiskCacheConfig {
    public final File directory;

    public DiskCacheConfig(Context context) {
        this.directory = new File(context.getCacheDir(), "images");
    }
}
