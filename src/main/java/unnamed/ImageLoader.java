/*
 * A process-wide singleton: getInstance creates it, and init must run before displayImage, which
 * otherwise throws. displayImage keys each image by its URI plus the target size and checks the
 * memory LruCache on the caller's thread. On a miss, the work goes to the thread pool, where load
 * tries the disk cache file, decodes the source twice (bounds first, then sampled) and writes a
 * PNG copy. The bitmap returns to the main thread through mainHandler, and the view's tag, which
 * holds the URI, decides whether it is still wanted.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from file:// and content:// URIs into ImageViews, decoded at about the size of the
 * view (the screen when the view has no size yet). Decoding runs on a pool of threads; decoded
 * images are kept in memory and, as PNG files, in the disk cache. When a view is given another
 * URI before its image is ready, the older image is not shown.
 */
public class ImageLoader {
    public static final String TAG = "ImageLoader";
    /**
     * Created lazily under the class lock in getInstance and never reset.
     */
    public static ImageLoader instance;

    /**
     * Null until init runs; displayImage checks it to make sure init was called.
     */
    public ImageLoaderConfig config;
    public ExecutorService executor;
    public LruCache<String, Bitmap> memoryCache;
    /**
     * Bound to the main looper, so view updates posted from pool threads run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Only the first configuration counts. */
    public synchronized void init(ImageLoaderConfig config) {
        // Any later call is ignored for the life of the instance, leaving the pool and the cache
        // as they were first built.
        if (this.config != null) {
            return;
        }
        this.config = config;
        // The pool threads are daemon threads, so they never keep the process alive on their own,
        // and their priority comes from the config.
        this.executor = Executors.newFixedThreadPool(config.threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, TAG);
            thread.setPriority(config.threadPriority);
            thread.setDaemon(true);
            return thread;
        });
        // The cache is sized in bytes: sizeOf returns each bitmap's byte count, so maxBytes caps
        // memory use rather than the number of entries.
        this.memoryCache = new LruCache<String, Bitmap>(config.memoryCache.maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void displayImage(String uri, ImageView imageView, DisplayOptions options) {
        if (config == null) {
            throw new IllegalStateException("ImageLoader must be initialised with init(ImageLoaderConfig)");
        }
        DisplayOptions displayOptions = options != null ? options : new DisplayOptions();
        DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
        // A view that has not been laid out yet reports 0, so the screen size is used instead; for
        // example, an unmeasured view on a 1080x1920 screen gets the key uri@1080x1920.
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : metrics.widthPixels;
        int height = imageView.getHeight() > 0 ? imageView.getHeight() : metrics.heightPixels;
        String key = uri + "@" + width + "x" + height;

        // The tag is set before any lookup, so the latest request for this view wins. An earlier
        // task that finishes later finds a different tag and does not set its bitmap.
        imageView.setTag(uri);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = load(uri, key, width, height, displayOptions);
            // A failed load leaves the view as it was, and nothing is posted.
            if (bitmap == null) {
                return;
            }
            if (displayOptions.cacheInMemory) {
                putInMemory(uri, key, bitmap);
            }
            mainHandler.post(() -> {
                if (uri.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    private void putInMemory(String uri, String key, Bitmap bitmap) {
        // When only one size per URI may stay in memory, the other sizes are evicted before the
        // new one is stored. The loop iterates over the snapshot copy, so removing entries does
        // not disturb it.
        if (config.denyMultipleSizesInMemory) {
            for (String other : memoryCache.snapshot().keySet()) {
                if (other.startsWith(uri + "@") && !other.equals(key)) {
                    memoryCache.remove(other);
                }
            }
        }
        memoryCache.put(key, bitmap);
    }

    private Bitmap load(String uri, String key, int width, int height, DisplayOptions options) {
        // The file name is the hex hash of the size-qualified key, so each size of an image gets
        // its own file.
        File cacheFile = new File(config.diskCache.directory, Integer.toHexString(key.hashCode()) + ".png");
        // A cache file that fails to decode falls through to decoding the source again.
        if (options.cacheOnDisk && cacheFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
            if (bitmap != null) {
                debug("from disk cache: " + uri);
                return bitmap;
            }
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The first pass only fills outWidth and outHeight; the second pass decodes the pixels
            // at the chosen sample size.
            decode(uri, bounds);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
            Bitmap bitmap = decode(uri, decodeOptions);
            if (bitmap == null) {
                debug("cannot decode: " + uri);
                return null;
            }
            debug("decoded " + uri + " at 1/" + decodeOptions.inSampleSize);
            // An IOException while writing the PNG is caught below, so that load returns null even
            // though decoding succeeded.
            if (options.cacheOnDisk && (cacheFile.getParentFile().isDirectory() || cacheFile.getParentFile().mkdirs())) {
                try (OutputStream out = new FileOutputStream(cacheFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot load " + uri, e);
            return null;
        }
    }

    private Bitmap decode(String uri, BitmapFactory.Options options) throws IOException {
        Uri parsed = Uri.parse(uri);
        // Only file and content schemes are read; any other scheme throws an IOException, which
        // load logs and turns into null.
        if ("file".equals(parsed.getScheme())) {
            return BitmapFactory.decodeFile(parsed.getPath(), options);
        }
        if ("content".equals(parsed.getScheme())) {
            Context context = config.context;
            try (InputStream in = context.getContentResolver().openInputStream(parsed)) {
                // A null stream from the resolver is treated as an image that cannot be decoded.
                return in == null ? null : BitmapFactory.decodeStream(in, null, options);
            }
        }
        throw new IOException("not a file or content URI: " + uri);
    }

    /** The largest power of two that keeps the image at least as big as the target. */
    public static int sampleSize(int imageWidth, int imageHeight, int width, int height) {
        // Example: a 4000x3000 image for a 1000x700 target. Halving to 2000x1500 fits, and
        // 1000x750 fits, but 500x375 is too small, so the result is 4. If the bounds pass failed
        // and left the sizes negative, the result stays 1.
        int sampleSize = 1;
        while (imageWidth / (sampleSize * 2) >= width && imageHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private void debug(String message) {
        // Debug messages are dropped unless the config turns them on.
        if (config.writeDebugLogs) {
            Log.d(TAG, message);
        }
    }
}
