package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpTask fetches through HttpUrlStack and reports the outcome on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private HttpServer server;
    private HttpUrlStack stack;
    private final List<Object[]> responses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            byte[] body = "{\"on\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Etag", "v1");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        stack = new HttpUrlStack(new AppContext(RuntimeEnvironment.getApplication()));
        stack.initialize();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void fetch(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
        new HttpTask(stack, "req-1", url, null, null,
                (id, code, error, body, headers) -> responses.add(new Object[]{id, code, error, body, headers}))
                .run();
        assertTrue(responses.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, responses.size());
    }

    @Test
    public void aResponseReachesTheCallbackWithItsCodeBodyAndHeaders() throws Exception {
        fetch("/config");
        Object[] response = responses.get(0);
        assertEquals("req-1", response[0]);
        assertEquals(200, response[1]);
        assertNull(response[2]);
        assertArrayEquals("{\"on\":true}".getBytes(StandardCharsets.UTF_8), (byte[]) response[3]);
        assertEquals("v1", ((Map<String, List<String>>) response[4]).get("Etag").get(0));
    }

    @Test
    public void anErrorStatusReachesTheCallbackWithTheFailureAndNoBody() throws Exception {
        fetch("/missing");
        Object[] response = responses.get(0);
        assertEquals(404, response[1]);
        assertTrue(response[2] instanceof FileNotFoundException);
        assertNull(response[3]);
    }
}
