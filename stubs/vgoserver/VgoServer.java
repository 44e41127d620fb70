/*
 * Stand-in for the SDK's sign-in and billing server, which can't be had here: plain JDK
 * (com.sun.net.httpserver), on this machine's loopback. From the project root:
 * `java stubs/vgoserver/VgoServer.java [port]` (8090 by default, where the app's vgo_base_url
 * points); tests call VgoServer.start(8090). It keeps its accounts in memory, serves the float menu
 * from float.json and icons/ beside it, and, as a billing stand-in, never takes a payment.
 */
package vgoserver;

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
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VgoServer {
    static final String DIR = "stubs/vgoserver/";

    // The user centre page: switching signs in a new account and hands it to the app, binding tells the app.
    static final String USER_CENTRE = """
            <button onclick="switchAccount()">Switch account</button>
            <button onclick="vgo.bindSuccess()">Bind account</button>
            <script>
            function switchAccount() {
              var q = new URLSearchParams(location.search);
              fetch('/login', {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'},
                body: 'client_id=' + encodeURIComponent(q.get('client_id')) + '&device_id=web-' + Date.now()})
                .then(function (r) { return r.json(); })
                .then(function (a) { vgo.changeAccount(a.account, a.authorization_code); });
            }
            </script>
            """;

    private final Map<String, String> accountOfDevice = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> infoOfAccount = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("VgoServer listening on port " + port);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        VgoServer vgo = new VgoServer();
        server.createContext("/", vgo::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String form = "POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
        Map<String, String> p = params(form);
        if (path.startsWith("icons/")) {
            Path icon = Path.of(DIR, path);
            if (Files.isRegularFile(icon)) {
                send(ex, 200, "image/png", Files.readAllBytes(icon));
            } else {
                sendJson(ex, 404, json("msg", "no such icon: " + path));
            }
            return;
        }
        if (path.startsWith("page/")) {
            String name = path.substring(5);
            String html = "<html><body><h3>" + name + "</h3>" + ("user".equals(name) ? USER_CENTRE : "") + "</body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String account = p.get("account");
        if (p.get("client_id") == null) {
            sendJson(ex, 400, json("msg", "missing client_id"));
        } else if (path.equals("float")) {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            sendJson(ex, 200, Files.readString(Path.of(DIR, "float.json")).replace("{base}", base));
        } else if (path.equals("login")) {
            if (p.get("device_id") == null) {
                sendJson(ex, 400, json("msg", "missing device_id"));
                return;
            }
            account = accountOfDevice.computeIfAbsent(p.get("device_id"), d -> "vgo" + UUID.randomUUID().toString().substring(0, 8));
            sendJson(ex, 200, json("account", account, "authorization_code", UUID.randomUUID().toString()));
        } else if (!path.matches("logout|role|user|device|pay")) {
            sendJson(ex, 404, json("msg", "no such call: " + path));
        } else if (account == null) {
            sendJson(ex, 400, json("msg", "missing account"));
        } else if (path.equals("logout")) {
            sendJson(ex, 200, json("account", account, "status", "logged out"));
        } else if (path.equals("pay")) {
            sendJson(ex, 200, json("order_id", UUID.randomUUID().toString(), "serial", p.get("serial"), "amount", p.get("amount"), "status", "unpaid"));
        } else {
            Map<String, String> info = infoOfAccount.computeIfAbsent(account, a -> new TreeMap<>());
            synchronized (info) {
                info.putAll(p);
                info.remove("client_id");
                sendJson(ex, 200, json("account", account, "kept", info.toString()));
            }
        }
    }

    private static Map<String, String> params(String form) {
        Map<String, String> p = new TreeMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && !kv[1].isEmpty()) {
                    p.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private static String json(String... kv) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            String v = kv[i + 1] == null ? "" : kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"");
            s.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"").append(v).append('"');
        }
        return s.append('}').toString();
    }

    private static void sendJson(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
