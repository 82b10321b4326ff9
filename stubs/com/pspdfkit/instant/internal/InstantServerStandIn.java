// Stand-in for an Instant server, which a test can't reach: serves the PDFs of document layers over HTTP on
// this machine's loopback address (GET /documents/<document_id>/layers/<layer>/pdf) to a client whose JWT
// ("Authorization: Token token=<jwt>") it signed (HS256 with its own key) and that names that document and
// layer; 401 for any other JWT, 404 for an unknown document.
package com.pspdfkit.instant.internal;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class InstantServerStandIn implements AutoCloseable {
    @NonNull private final HttpServer server;
    @NonNull private final Map<String, byte[]> documents = new ConcurrentHashMap<>();
    @NonNull private final byte[] key = new byte[32];

    public InstantServerStandIn() throws IOException {
        new SecureRandom().nextBytes(key);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The server's url, without a trailing slash. */
    @NonNull
    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void addDocument(@NonNull String documentId, @NonNull byte[] pdf) {
        documents.put(documentId, pdf);
    }

    /** A JWT for the layer of the document, as the app's backend signs it with the server's key. */
    @NonNull
    public String jwt(@NonNull String documentId, @NonNull String layer) {
        try {
            String claims = new JSONObject().put("document_id", documentId).put("layer", layer).toString();
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            String signed = Base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return signed + "." + Base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)), flags);
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(@NonNull HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] pdf = path.length == 6 && path[1].equals("documents") && path[3].equals("layers") && path[5].equals("pdf")
            ? documents.get(path[2])
            : null;
        if (pdf == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (!("Token token=\"" + jwt(path[2], path[4]) + "\"").equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.sendResponseHeaders(401, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
            exchange.sendResponseHeaders(200, pdf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int offset = 0; offset < pdf.length; offset += 1024) {
                    out.write(pdf, offset, Math.min(1024, pdf.length - offset));
                    out.flush();
                }
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
