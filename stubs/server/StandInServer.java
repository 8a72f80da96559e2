/*
 * Stand-in for the app's two outside servers, run on this machine (loopback only):
 * - the themes server (https://themes.example, port 443): serves the files under FILES_DIR, i.e.
 *   battery/themes_list.xml that ThemesDownloader reads and the thumbnails it names, with the key
 *   and certificate for themes.example from KEYSTORE (PKCS12);
 * - the crash report server of BatteryApplication's @ReportsCrashes (http://crash-reports.example,
 *   port 80): keeps each report ACRA sends (PUT with basic auth, one path segment per report id)
 *   as REPORTS_DIR/ID.json and logs it.
 * The names resolve to 127.0.0.1 through stubs/server/hosts (-Djdk.net.hosts.file); the test JVM
 * trusts the certificate through stubs/server/truststore.p12 (-Djavax.net.ssl.trustStore).
 *
 * Usage: java stubs/server/StandInServer.java FILES_DIR REPORTS_DIR KEYSTORE PASSWORD
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    public static void main(String[] args) throws Exception {
        Path files = Paths.get(args[0]).toAbsolutePath().normalize();
        Path reports = Files.createDirectories(Paths.get(args[1]).toAbsolutePath());
        char[] password = args[3].toCharArray();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[2]))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer themes = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        themes.setHttpsConfigurator(new HttpsConfigurator(ssl));
        themes.createContext("/", exchange -> serveFile(files, exchange));
        HttpServer crashReports = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        crashReports.createContext("/", exchange -> keepReport(reports, exchange));
        themes.start();
        crashReports.start();
        log("themes server on https://themes.example:443 serving " + files);
        log("crash report server on http://crash-reports.example:80 keeping reports in " + reports);
    }

    private static void serveFile(Path root, HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        boolean found = "GET".equals(exchange.getRequestMethod()) && file.startsWith(root) && Files.isRegularFile(file);
        log("themes: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + (found ? " 200" : " 404"));
        if (!found) {
            send(exchange, 404, "not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".xml") ? "text/xml" : "image/png");
        send(exchange, 200, Files.readAllBytes(file));
    }

    private static void keepReport(Path reports, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String id = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9_-]", "_");
        if (!"PUT".equals(exchange.getRequestMethod()) || id.isEmpty()) {
            log("crash reports: " + exchange.getRequestMethod() + " " + path + " 405");
            send(exchange, 405, "{\"error\":\"PUT a report to .../REPORT_ID\"}");
            return;
        }
        if (auth == null || !auth.startsWith("Basic ")) {
            log("crash reports: PUT " + path + " without basic auth 401");
            send(exchange, 401, "{\"error\":\"unauthorized\"}");
            return;
        }
        String login = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":")[0];
        byte[] body = exchange.getRequestBody().readAllBytes();
        Path file = reports.resolve(id + ".json");
        Files.write(file, body);
        log("crash reports: PUT " + path + " (" + exchange.getRequestHeaders().getFirst("Content-Type") + ", login "
                + login + ", " + body.length + " bytes) kept as " + file);
        send(exchange, 201, "{\"ok\":true,\"id\":\"" + id + "\"}");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String message) {
        System.out.println("[stand-in] " + message);
    }
}
