/*
 * Stand-in for the app's servers, which can't be reached here: cdn.example and promos.example
 * (the promo images /app/promo1.png ... promo5.png, served from stubs/app) and api.example:8082
 * (the orders, /jocksweb/app/pedido.php). One HTTP server on a free loopback port; point the JVM's
 * http.proxyHost and http.proxyPort at it and the app's own URLs reach it unchanged.
 */
package ixlerel.jocks;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    /** Each order received, as its query's names and values (mail, idmenu, fecha, nomimg). */
    public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    private final Path images = Paths.get("stubs", "app");
    private final HttpServer server;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/", this::image);
        server.createContext("/jocksweb/app/pedido.php", this::order);
        server.start();
    }

    /** Makes this JVM's http requests go through the stand-in. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = images.resolve(exchange.getRequestURI().getPath().substring("/app/".length()));
        if (!file.normalize().startsWith(images) || !Files.isRegularFile(file)) {
            reply(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        reply(exchange, 200, Files.readAllBytes(file));
    }

    private void order(HttpExchange exchange) throws IOException {
        Map<String, String> order = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            order.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        orders.add(order);
        reply(exchange, 200, ("pedido " + orders.size()).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
