/*
 * Drives the ImageLoader singleton with real PNG bytes made by ImageIO. It checks that file and
 * content images are decoded to a size that fits the target view, that a view ends up showing only
 * the image it asked for last, and that an http address leaves the view empty. setUp clears the
 * static instance so each test configures a fresh loader. waitFor does not fail on timeout; the
 * assertions after it report the failure instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Photos shown the way the measurement screens show them, with the loader set up as the application sets it up. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private Application app;
    private ImageLoader loader;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static instance makes getInstance build a new loader, so the init below
        // applies to this test alone.
        ImageLoader.instance = null;
        loader = ImageLoader.getInstance();
        loader.init(new ImageLoaderConfig.ImageLoaderConfigBuilder(app)
                .diskCache(new DiskCacheConfig(app))
                .threadPoolSize(10)
                .threadPriority(1)
                .denyMultipleSizesInMemory()
                .writeDebugLogs()
                .memoryCache(new MemoryCacheConfig())
                .build());
    }

    /**
     * A blank RGB image of the given size, encoded as PNG bytes.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Null while the view shows nothing or shows a drawable that is not a bitmap.
     */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * At most 500 rounds of 10 ms, about 5 s; it simply returns if the condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsFileAndContentImagesScaledToTheViewAndOnlyTheLastAskedForAView() throws Exception {
        File photo = new File(app.getFilesDir(), "markup.png");
        java.nio.file.Files.write(photo.toPath(), png(2000, 1600));
        ImageView view = new ImageView(app);
        // Laying out the view gives it a 400 by 300 size for the loader to scale to.
        view.layout(0, 0, 400, 300);

        loader.displayImage("file://" + photo.getPath(), view, null);
        waitFor(() -> shown(view) != null);
        assertNotNull(shown(view));
        // 2000 divided by 4 gives the expected 500: a quarter (500 by 400) still covers 400 by
        // 300, while an eighth (250 by 200) would not.
        assertEquals(500, shown(view).getWidth());

        Uri content = Uri.parse("content://media/external/images/7");
        byte[] contentPng = png(300, 200);
        // The shadow content resolver serves the 300 by 200 PNG for this URI.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(contentPng));
        ImageView other = new ImageView(app);
        other.layout(0, 0, 100, 100);
        loader.displayImage(content.toString(), other, new DisplayOptions());
        waitFor(() -> shown(other) != null);
        // Halving 300 by 200 gives 150 by 100, which still covers 100 by 100; a quarter (75 by 50)
        // would not, hence 150.
        assertEquals(150, shown(other).getWidth());

        // a view asked for a photo, then for one already in memory: the first, decoded later, does not replace it
        ImageView reused = new ImageView(app);
        reused.layout(0, 0, 100, 100);
        loader.displayImage("file://" + photo.getPath(), reused, null);
        loader.displayImage(content.toString(), reused, null);
        // The memory key is the URI plus the view size, which is how the test finds the photo's
        // decoded entry.
        String photoKey = "file://" + photo.getPath() + "@100x100";
        // The photo request still finishes and is cached, but the view keeps the content image: at
        // 100 by 100 the photo would decode to 125 wide (2000 divided by 16), whereas 150 is the
        // content image.
        waitFor(() -> loader.memoryCache.get(photoKey) != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(loader.memoryCache.get(photoKey));
        assertEquals(150, shown(reused).getWidth());

        ImageView web = new ImageView(app);
        // The .invalid domain never resolves.
        loader.displayImage("http://photos.invalid/a.png", web, null);
        // A fixed wait stands in for waitFor here, because the expected outcome is that nothing
        // appears.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(web));
    }
}
