// Stand-in for the banks' front-end processors: one HTTP server on a loopback port, serving one bank's protocol,
// written from the requests and parsers of the bank modules. Usage: StubServer <bank> <port>, e.g. `cib 18001`.
package kd.ebg.stubs.banks;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import kd.ebg.stubs.banks.ccbdc.CcbDcHandler;
import kd.ebg.stubs.banks.bocom.BocomHandler;
import kd.ebg.stubs.banks.ccip.CcipHandler;
import kd.ebg.stubs.banks.boc.BocHandler;
import kd.ebg.stubs.banks.ceb.CebHandler;
import kd.ebg.stubs.banks.cib.CibHandler;
import kd.ebg.stubs.banks.zsb.ZsbHandler;
import kd.ebg.stubs.banks.icbc.IcbcHandler;
import kd.ebg.stubs.banks.gdb.GdbHandler;
import kd.ebg.stubs.banks.cmb.CmbHandler;
import kd.ebg.stubs.banks.citic.CiticHandler;

public final class StubServer {

    /** One bank's protocol: answers every request that reaches the server. */
    public interface Protocol {
        void handle(HttpExchange exchange) throws IOException;
    }

    private static final Map<String, Supplier<Protocol>> BANKS = new TreeMap<>();

    static {
        BANKS.put("ceb", CebHandler::new);
        BANKS.put("cib", CibHandler::new);
        BANKS.put("zsb", ZsbHandler::new);
        BANKS.put("ccbdc", CcbDcHandler::new);
        BANKS.put("bocom", BocomHandler::new);
        BANKS.put("ccbccip", CcipHandler::new);
        BANKS.put("boc", BocHandler::new);
        BANKS.put("icbc", IcbcHandler::new);
        BANKS.put("gdb", GdbHandler::new);
        BANKS.put("cmb", CmbHandler::new);
        BANKS.put("citic", CiticHandler::new);
    }

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2 || !BANKS.containsKey(args[0].toLowerCase())) {
            System.err.println("usage: StubServer <bank> <port>   banks: " + BANKS.keySet());
            System.exit(2);
        }
        Protocol protocol = BANKS.get(args[0].toLowerCase()).get();
        int port = Integer.parseInt(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                protocol.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println(args[0] + " stand-in listening on 127.0.0.1:" + port);
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Value of one parameter of a URL query string (already %-decoded with the given charset), or null. */
    public static String queryParam(String query, String name, String charset) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return java.net.URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), charset);
            }
        }
        return null;
    }
}
