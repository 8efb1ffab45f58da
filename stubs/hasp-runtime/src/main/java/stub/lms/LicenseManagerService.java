// Stand-in for the local license manager service on port 1947 (key blinking only); not the vendor's code.
package stub.lms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stub.hasp.KeyStore;

/**
 * Answers {@code GET /_int_/action.html?blinkon=<id>} and {@code ?blinkoff=<id>} on 127.0.0.1 for
 * the keys attached (see {@link KeyStore}; system property hasp.keys): 200 and a line on standard
 * output for an attached key, 404 for an unknown one, 400 without an id.
 */
public final class LicenseManagerService {

    public static final int PORT = 1947;

    private LicenseManagerService() {
    }

    /** Starts the service on 127.0.0.1:port in this process (port 0: any free port). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/_int_/action.html", LicenseManagerService::action);
        server.start();
        return server;
    }

    /** Usage: LicenseManagerService [port]; runs until the process ends. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("license manager service on http://127.0.0.1:" + server.getAddress().getPort()
                + "/_int_/action.html, keys from " + KeyStore.KEYS_PROPERTY + "=" + System.getProperty(KeyStore.KEYS_PROPERTY));
    }

    private static void action(HttpExchange exchange) throws IOException {
        String verb = null;
        String id = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals("blinkon") || name.equals("blinkoff")) {
                verb = name;
                id = URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8).trim();
            }
        }
        int code;
        String reply;
        if (verb == null || id.isEmpty()) {
            code = 400;
            reply = "no key id: expected blinkon=<id> or blinkoff=<id>";
        } else if (!KeyStore.get().attached(id)) {
            code = 404;
            reply = "key " + id + " is not attached";
        } else {
            code = 200;
            reply = "key " + id + (verb.equals("blinkon") ? " blinks" : " stops blinking");
            System.out.println("license manager service: " + reply);
        }
        byte[] body = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
