/*
 * A stand-in for the app maker's API server (api/controller/VersionController), which can't be had,
 * for the app's runs and tests. JDK only. On localhost (default port 8603):
 *   GET /bbs/kiryapi.ApiIndex/get_newest_version   the newest version as ResultData<Version> JSON:
 *       {"code":200,"message":"ok","data":{"versionCode":N,"url":"http://127.0.0.1:PORT/realbird.apk"}}
 *   GET /realbird.apk   the package file given at start, or a few bytes made here without one
 * versionCode and the file are its own setting, given at start. The app asks it when the system
 * property realbird.api.url is http://127.0.0.1:8603/ (api/RetrofitManager).
 * Run: java stubs/server/stubs/api/ApiServer.java [port [versionCode [apk file]]]   (from the project root)
 */
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ApiServer implements Closeable {

    public static final int PORT = 8603;
    /** The app's own versionCode (AndroidManifest.xml): the server offers nothing newer. */
    public static final int VERSION_CODE = 1002;
    public static final String VERSION_PATH = "/bbs/kiryapi.ApiIndex/get_newest_version";
    public static final String APK_PATH = "/realbird.apk";

    private final HttpServer server;
    private final int versionCode;
    private final byte[] apk;

    private ApiServer(HttpServer server, int versionCode, byte[] apk) {
        this.server = server;
        this.versionCode = versionCode;
        this.apk = apk;
    }

    /** Serves versionCode and the file apk (null: bytes made here) on port. */
    public static ApiServer start(int port, int versionCode, Path apk) throws IOException {
        byte[] bytes = apk != null ? Files.readAllBytes(apk)
                : ("stub package, versionCode " + versionCode + "\n").getBytes(StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiServer server = new ApiServer(http, versionCode, bytes);
        String host = "http://127.0.0.1:" + port;
        http.createContext("/", exchange -> {
            try {
                server.handle(host, exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        int versionCode = args.length > 1 ? Integer.parseInt(args[1]) : VERSION_CODE;
        start(port, versionCode, args.length > 2 ? Paths.get(args[2]) : null);
        System.out.println("api on http://127.0.0.1:" + port + "/ (versionCode " + versionCode + ")");
    }

    /** The bytes served at APK_PATH. */
    public byte[] apk() {
        return apk.clone();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(String host, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(VERSION_PATH)) {
            String json = "{\"code\":200,\"message\":\"ok\",\"data\":{\"versionCode\":" + versionCode
                    + ",\"url\":\"" + host + APK_PATH + "\"}}";
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(APK_PATH)) {
            send(exchange, 200, "application/vnd.android.package-archive", apk);
        } else {
            String json = "{\"code\":404,\"message\":\"no such api\",\"data\":null}";
            send(exchange, 404, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
