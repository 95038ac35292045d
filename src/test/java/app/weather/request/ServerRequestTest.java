/*
 * Checks ServerRequest's delivery on its own, using a JDK HttpServer on an ephemeral port. A UTF-8
 * JSON body must reach onSuccess together with the request type and the caller's extra argument. A
 * port with nothing listening must end in onError with code -1.
 */
package app.weather.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
    /** Runs the main looper until the reply (or the error) arrives. */
    private static void awaitReply(String[] reply) throws InterruptedException {
        // Polls for up to 15 s, running the main looper each round so that posted replies are
        // delivered. It also returns on timeout, leaving the assertions to fail.
        long end = System.currentTimeMillis() + 15000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void replyReachesAPageListenerAsUtf8WithTheCallersExtra() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Non-ASCII text encoded as UTF-8, with a matching length header, shows whether the
            // body is decoded as UTF-8.
            byte[] body = "{\"city\":\"Hà Nội\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        final String[] reply = new String[3];
        try {
            WeatherListener page = new WeatherListener() {
                @Override
                public void onSuccess(RequestType type, String response, String extra) {
                    // Set before reply[0], because awaitReply stops as soon as reply[0] is
                    // non-null.
                    reply[1] = type + "|" + extra;
                    reply[0] = response;
                }

                @Override
                public void onError(RequestType type, int code, String error) {
                    reply[0] = "error " + code + " " + error;
                }
            };
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php?param=x";
            // The trailing "hanoi" is the extra that onSuccess receives as its third argument.
            new ServerRequest().sendRequest(url, "SEARCH_ADDRESS", true, page, RequestType.LOCATION_REQUEST, "hanoi");
            awaitReply(reply);
        } finally {
            server.stop(0);
        }
        assertEquals("{\"city\":\"Hà Nội\"}", reply[0]);
        assertEquals("LOCATION_REQUEST|hanoi", reply[1]);
    }

    @Test
    public void unreachableServerEndsInOnError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        // Creating and then stopping a server yields a local port with nothing listening on it.
        server.stop(0);
        final String[] reply = new String[1];
        // Only onError is overridden, which the language allows only if WeatherListener gives
        // onSuccess a default body.
        new ServerRequest().sendRequest("http://127.0.0.1:" + port + "/", "T", true, new WeatherListener() {
            @Override
            public void onError(RequestType type, int code, String error) {
                reply[0] = type + " " + code;
            }
        }, RequestType.ADDRESS_DETAILS);
        awaitReply(reply);
        assertEquals("ADDRESS_DETAILS -1", reply[0]);
    }
}
