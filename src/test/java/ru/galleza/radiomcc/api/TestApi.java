package ru.galleza.radiomcc.api;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubs.ApiStub;

/**
 * The test side of the API: a server on this machine that the app reaches as its HTTP proxy, and a
 * wait for the answers, which arrive on the network's threads.
 */
public final class TestApi {

    private TestApi() {
    }

    /**
     * Starts the API stand-in from stubs/ on a free port and points the app at it.
     */
    public static HttpServer stub(Path data, Path mail) throws IOException {
        // Port 0 lets the system choose a free port, and use() passes on the one actually bound.
        return use(ApiStub.start(0, data, mail));
    }

    /**
     * Starts a server that answers every request with status and body and keeps each request's
     * URI in requests, and points the app at it.
     */
    public static HttpServer canned(int status, String body, List<String> requests) throws IOException {
        // Bound to loopback only. Port 0 picks a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Called on the server's thread, so callers must pass a thread-safe list.
            requests.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For an empty body, length 0 makes this server send a chunked reply. Closing the
            // exchange ends it.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return use(server);
    }

    private static HttpServer use(HttpServer server) {
        // Each call overwrites the port, so the server started last receives the app's requests.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /**
     * Runs the main looper until the condition holds; fails after five seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 × 20 ms = 5 s. A condition that already holds returns without sleeping.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more, so a condition that became true on the last turn still passes.
        assertTrue(condition.getAsBoolean());
    }
}
