// Stands in for the maker's two servers, on this machine, for runs and tests:
// - the update server: https://updates.example/downloads/version.txt (AboutDialog's version check)
//   answers with the version given on the command line;
// - the licence server: the activation URLs in icons/info.properties (https://licence.example/activate/i
//   and /activate/d) ALWAYS answer "not activated" ({"activated":false}); it never activates a key.
// Nothing in the program refers to this class. A run points the placeholder hosts at it with
// -Djdk.net.hosts.file and trusts its self-signed certificate with -Djavax.net.ssl.trustStore.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: StandInServer &lt;version&gt; [--port 443] [--bind 127.0.0.1] [--dir standin]
 * Makes (once, with the JDK's keytool) a self-signed key for the placeholder hosts in the folder,
 * writes a hosts file there, and prints the JVM settings that point the program at it.
 */
public final class StandInServer {

    public static final String PASSWORD = "changeit";
    public static final String KEY_STORE = "standin-keystore.p12";
    public static final String TRUST_STORE = "standin-truststore.p12";
    public static final String HOSTS = "updates.example licence.example";

    private final HttpsServer server;
    private final AtomicInteger activationRequests = new AtomicInteger();
    private volatile String lastActivationQuery;

    private StandInServer(final HttpsServer server) {
        this.server = server;
    }

    public static void main(final String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: StandInServer <version> [--port 443] [--bind 127.0.0.1] [--dir standin]");
            System.exit(2);
        }
        int port = 443;
        String bind = "127.0.0.1";
        File dir = new File("standin");
        for (int i = 1; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--bind": bind = args[i + 1]; break;
                case "--dir": dir = new File(args[i + 1]); break;
                default: throw new IllegalArgumentException(args[i]);
            }
        }
        final StandInServer standIn = start(args[0], new InetSocketAddress(InetAddress.getByName(bind), port), dir);
        final File hosts = new File(dir, "hosts");
        Files.write(hosts.toPath(), (bind + " " + HOSTS + "\n127.0.0.1 localhost\n").getBytes(StandardCharsets.US_ASCII));
        System.out.println("Stand-in server on https://" + bind + ":" + port + " serving version " + args[0]
                + "; the licence endpoints always refuse.");
        System.out.println("Start the program with: -Djdk.net.hosts.file=" + hosts.getAbsolutePath()
                + " -Djavax.net.ssl.trustStore=" + new File(dir, TRUST_STORE).getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
    }

    /**
     * Starts the server on the address; the key and trust stores are made in dir if missing.
     */
    public static StandInServer start(final String version, final InetSocketAddress address, final File dir)
            throws IOException, GeneralSecurityException, InterruptedException {
        final SSLContext ssl = sslContext(dir);
        final HttpsServer https = HttpsServer.create(address, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final StandInServer standIn = new StandInServer(https);
        https.createContext("/downloads/version.txt", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                log(exchange);
                reply(exchange, "text/plain", version + "\n");
            }
        });
        https.createContext("/activate/", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                log(exchange);
                standIn.lastActivationQuery = exchange.getRequestURI().getRawQuery();
                standIn.activationRequests.incrementAndGet();
                reply(exchange, "application/json", "{\"activated\":false,\"instance\":null,\"message\":\"not activated (stand-in)\"}");
            }
        });
        https.start();
        return standIn;
    }

    public int getActivationRequests() {
        return activationRequests.get();
    }

    public String getLastActivationQuery() {
        return lastActivationQuery;
    }

    public void stop() {
        server.stop(0);
    }

    private static void log(final HttpExchange exchange) {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
    }

    private static void reply(final HttpExchange exchange, final String type, final String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static SSLContext sslContext(final File dir) throws IOException, GeneralSecurityException, InterruptedException {
        final File keyStore = new File(dir, KEY_STORE);
        if (!keyStore.isFile()) {
            makeKeys(dir);
        }
        final KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /**
     * A self-signed key for the placeholder hosts, and a trust store holding only its certificate.
     */
    private static void makeKeys(final File dir) throws IOException, InterruptedException {
        Files.createDirectories(dir.toPath());
        final String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        final String ks = new File(dir, KEY_STORE).getPath();
        final String cer = new File(dir, "standin.cer").getPath();
        keytool(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in server", "-ext", "SAN=dns:updates.example,dns:licence.example,dns:localhost,ip:127.0.0.1",
                "-keystore", ks, "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool(keytool, "-exportcert", "-rfc", "-alias", "standin", "-keystore", ks, "-storepass", PASSWORD, "-file", cer);
        keytool(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cer,
                "-keystore", new File(dir, TRUST_STORE).getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
    }

    private static void keytool(final String... command) throws IOException, InterruptedException {
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }
}
