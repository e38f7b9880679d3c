/*
 * Streams a local file into a content URI the user chose, opening the target through the
 * application context's content resolver.
 */
package unnamed;

import android.net.Uri;

import com.telsatix.toolconnect.ToolConnectApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an exported file to the place the user picked.
 */
public class FileDownloader {
    public static void download(Uri target, File file) throws IOException {
        // A null file is reported as an IOException, so callers handle it like any other failed
        // export.
        if (file == null) {
            throw new IOException("Nothing to export");
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = ToolConnectApplication.getAppContext().getContentResolver().openOutputStream(target)) {
            // openOutputStream can return null; this turns that into an IOException, and
            // try-with-resources still closes the input stream.
            if (out == null) {
                throw new IOException("Cannot write " + target);
            }
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }
}
