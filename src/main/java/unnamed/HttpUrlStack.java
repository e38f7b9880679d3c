/*
 * Creates configured HttpURLConnections, reads a connection's full response body into memory, and
 * reports whether an active network is connected. Below API level 19 the constructor creates a
 * TlsSocketFactory, and openConnection installs it on each HTTPS connection; on newer devices the
 * platform default remains. isNetworkAvailable calls the inherited checkInitialized before it uses
 * the context.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens and reads {@link HttpURLConnection}s and checks network availability.
 */
public final class HttpUrlStack extends BaseHttpStack {

    public final SSLSocketFactory sslSocketFactory;

    public HttpUrlStack(AppContext appContext) {
        super(appContext);

        if (Build.VERSION.SDK_INT < 19)
            this.sslSocketFactory = new TlsSocketFactory();
        else
            this.sslSocketFactory = null;
    }

    @Override
    public final boolean onInitialize() {
        return false;
    }

    public final boolean isNetworkAvailable() {
        checkInitialized();
        final ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        // A SecurityException, thrown when the app lacks the network-state permission, is
        // swallowed, so the method reports no network instead of crashing.
        try {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        catch (final SecurityException e) {
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public final HttpURLConnection openConnection(final URL url) throws IOException {

        final URLConnection urlConnection = url.openConnection();

        // URLs with a non-HTTP scheme, such as file:, end up here as an IOException.
        if (!(urlConnection instanceof HttpURLConnection))
            throw new IOException("Failed to obtain HTTP connection");

        if (sslSocketFactory != null && urlConnection instanceof HttpsURLConnection)
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);

        final HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;

        // setDefaultUseCaches changes the default for URLConnections opened afterwards, not only
        // for this one.
        httpUrlConnection.setDefaultUseCaches(false);

        httpUrlConnection.setConnectTimeout(60 * 1000); // 1 minute
        httpUrlConnection.setReadTimeout(61 * 1000); // 1 minute + 1 second

        // A 3xx response is returned to the caller as it is, with no automatic follow.
        httpUrlConnection.setInstanceFollowRedirects(false);

        httpUrlConnection.setDoInput(true);

        return httpUrlConnection;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; a 2500-byte body arrives as 1024, 1024 and
     * 452 bytes. getInputStream throws IOException for HTTP error statuses. Only the stream is
     * closed here, even when an exception occurs, and the connection is left to the caller.
     */
    public static byte[] readFully(final HttpURLConnection conn) throws IOException {

        InputStream instream = null;

        try {

            final ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            instream = conn.getInputStream();
            final byte[] buffer = new byte[1024];

            for (;;) {
                final int bytesRead = instream.read(buffer);

                if (bytesRead <= 0)
                    break;

                outstream.write(buffer, 0, bytesRead);
            }

            return outstream.toByteArray();

        } finally {

            if (instream != null) {
                instream.close();
            }
        }
    }
}
