/*
 * Stand-in HR service (see HrServer): links and e-books (p4eo-resources) and the e-book files. The
 * app downloads e-books over HTTPS only, so the files are served by a second listener, over TLS,
 * with the self-signed certificate in tls/hrserver.p12 (the test run trusts tls/trust.p12); the
 * e-book URLs in the answers name that listener. A listed e-book whose file is not in "Files"
 * answers 404, as a withdrawn file would.
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ResourcesApi {

    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    /** The TLS listener, also used by AuthApi for the update package. */
    static HttpsServer httpsListener;

    static void register(HrServer server) throws IOException {
        JsonObject seed = HrServer.data("resources.json");
        JsonArray resources = seed.getAsJsonArray("Resources");
        Set<String> files = new HashSet<>();
        for (JsonElement f : seed.getAsJsonArray("Files")) {
            files.add(f.getAsString());
        }
        String filesUrl = startFileServer(server, files);

        server.route("GET", "p4eo-resources", true, r -> {
            JsonArray result = new JsonArray();
            for (JsonElement e : resources) {
                JsonObject resource = e.getAsJsonObject();
                if (!resource.get("Type").getAsString().equals(r.query("type"))) {
                    continue;
                }
                JsonObject item = resource.deepCopy();
                if (item.has("File")) {
                    item.addProperty("Url", filesUrl + "ebooks/" + item.remove("File").getAsString());
                }
                result.add(item);
            }
            JsonObject answer = HrServer.answer(0, "OK");
            answer.getAsJsonObject("Response").add("Result", result);
            return answer;
        });
    }

    /** Serves data/ebooks/NAME at /ebooks/NAME over TLS for the names in files; returns its https root. */
    private static String startFileServer(HrServer server, Set<String> files) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream("stubs/server/hrserver/tls/hrserver.p12")) {
                keys.load(in, KEYSTORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEYSTORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/ebooks/", ex -> sendFile(server, ex, files));
            https.start();
            httpsListener = https;
            return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void sendFile(HrServer server, HttpExchange ex, Set<String> files) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/ebooks/".length());
        synchronized (server.calls) {
            server.calls.add(ex.getRequestMethod() + " ebooks/" + name);
        }
        byte[] bytes;
        int status;
        if (ex.getRequestMethod().equals("GET") && files.contains(name)) {
            bytes = Files.readAllBytes(Paths.get("stubs/server/hrserver/data/ebooks", name));
            status = 200;
            ex.getResponseHeaders().set("Content-Type", "application/pdf");
        } else {
            bytes = "Not found".getBytes();
            status = 404;
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
