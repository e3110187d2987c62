// Stand-in for the printer's Wi-Fi setup page (cgi-bin/setwifi on the printer's access point): a plain
// HTTP server on 127.0.0.1. A POST whose body ("k=v&k=v...") holds ssid, password, frequency and
// encryption is kept and answered "status=0&devnum=<number>&devtype=<type>&ssid=<ssid>"; a body
// missing any of them is answered "status=-1".
package printer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrinterSetupServer {
    public static final String[] FIELDS = {"ssid", "password", "frequency", "encryption"};

    public final String devnum;
    public final String devtype;
    /** The fields of every POST, in arrival order. */
    public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public PrinterSetupServer(String devnum, String devtype) {
        this.devnum = devnum;
        this.devtype = devtype;
    }

    /** Starts on a free port of 127.0.0.1 and returns the setwifi page's address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cgi-bin/setwifi", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/setwifi";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        posts.add(fields);
        String answer = "status=0&devnum=" + devnum + "&devtype=" + devtype + "&ssid=" + fields.get("ssid");
        for (String field : FIELDS) {
            if (!fields.containsKey(field)) {
                answer = "status=-1";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
