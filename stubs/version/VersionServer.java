// Stand-in for the app's version server (EasyHttp's server, MyApplication.httpServer): on 127.0.0.1,
// POST software/query with {"strParam":name} answers {"code","msg","data":{vcode,sversion,surl,remark}}
// from its rows keyed by name (404 for an unknown name); GET apk/<sversion>.apk serves the file's bytes.
package version;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VersionServer {
    /** The software rows, keyed by strParam: vcode, sversion, surl, remark. */
    public final Map<String, Map<String, Object>> software = new ConcurrentHashMap<>();
    /** The files served under apk/, keyed by file name. */
    public final Map<String, byte[]> apks = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final Gson gson = new Gson();

    /** Starts on 127.0.0.1 at the port given (0: any free port). */
    public VersionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/software/query", this::query);
        server.createContext("/apk/", this::apk);
        server.start();
    }

    /** The base address, the app's httpServer setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Adds the row for name, its surl pointing at apk/<sversion>.apk here. */
    public void put(String name, int vcode, String sversion, String remark) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("vcode", vcode);
        row.put("sversion", sversion);
        row.put("surl", url() + "apk/" + sversion + ".apk");
        row.put("remark", remark);
        software.put(name, row);
    }

    public void stop() {
        server.stop(0);
    }

    private void query(HttpExchange ex) throws IOException {
        JsonObject body = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        Map<String, Object> row = body == null || !body.has("strParam") ? null : software.get(body.get("strParam").getAsString());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", row == null ? 404 : 200);
        answer.put("msg", row == null ? "no such software" : "ok");
        answer.put("data", row);
        send(ex, row == null ? 404 : 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void apk(HttpExchange ex) throws IOException {
        byte[] bytes = apks.get(ex.getRequestURI().getPath().substring("/apk/".length()));
        send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "application/vnd.android.package-archive");
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs alone: java -cp gson.jar stubs/version/VersionServer.java PORT NAME VCODE SVERSION REMARK APKFILE */
    public static void main(String[] args) throws IOException {
        VersionServer s = new VersionServer(Integer.parseInt(args[0]));
        s.put(args[1], Integer.parseInt(args[2]), args[3], args[4]);
        s.apks.put(args[3] + ".apk", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[5])));
        System.out.println("version server at " + s.url());
    }
}
