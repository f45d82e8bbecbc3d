/*
 * Stand-in for the station's HTTPS servers: the apps server (version JSON), the radio site (on-air
 * JSON), the podcast host and the news site, with the pictures their feeds link to. JDK only, run as
 * its own process, as root for port 443: java stubs/StationServer.java <content folder>
 * A request for https://<host><path> gets the file <content folder>/<host><path>, read at request
 * time; a path ending in "/" gets that folder's "index" file; anything else is a 404. The
 * self-signed certificate in stubs/station.p12 names the four hosts; stubs/hosts points them at this
 * machine and stubs/truststore.p12 lets the app trust it (-Djdk.net.hosts.file,
 * -Djavax.net.ssl.trustStore).
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StationServer {

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]).toAbsolutePath().normalize();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "station.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/")) {
                path += "index";
            }
            Path file = root.resolve(host).resolve(path.substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Station stand-in serving " + root + " on port 443");
    }
}
