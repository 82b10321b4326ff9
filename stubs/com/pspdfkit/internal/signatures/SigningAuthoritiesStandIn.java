// Stand-in for the outside servers that signing talks to, which a test can't reach: an RFC 3161 timestamp
// authority (path /tsa) and an OCSP responder (path /ocsp), served over HTTP on this machine's loopback
// address. The timestamp token it answers with is not signed; the OCSP answer is a bare "successful".
// Other paths answer 404. It keeps the bodies of the requests it got, by path.
package com.pspdfkit.internal.signatures;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.Der;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public final class SigningAuthoritiesStandIn implements AutoCloseable {
    @NonNull private final HttpServer server;
    @NonNull private final Map<String, List<byte[]>> requests = new ConcurrentHashMap<>();

    public SigningAuthoritiesStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The url of the path on this server. */
    @NonNull
    public String url(@NonNull String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** The bodies of the requests posted to the path. */
    @NonNull
    public List<byte[]> requests(@NonNull String path) {
        List<byte[]> got = requests.get(path);
        return got == null ? new ArrayList<>() : got;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(@NonNull HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        requests.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
        byte[] answer;
        if (path.equals("/tsa")) {
            exchange.getResponseHeaders().add("Content-Type", "application/timestamp-reply");
            answer = timestampResponse(body);
        } else if (path.equals("/ocsp")) {
            exchange.getResponseHeaders().add("Content-Type", "application/ocsp-response");
            answer = Der.sequence(Der.tlv(0x0A, new byte[] {0}));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** A granted TimeStampResp whose token stamps the request's message imprint, with its nonce. */
    @NonNull
    private static byte[] timestampResponse(@NonNull byte[] request) {
        List<byte[]> fields = Der.elements(request);
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss'Z'", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        for (byte[] part : new byte[][] {Der.integer(BigInteger.ONE), Der.oid("1.2.3.4"), fields.get(1), Der.integer(BigInteger.valueOf(System.nanoTime())),
            Der.tlv(0x18, time.format(new Date()).getBytes(StandardCharsets.US_ASCII))}) {
            info.write(part, 0, part.length);
        }
        // The nonce is the INTEGER after the imprint, when the request has one.
        if (fields.size() > 2 && fields.get(2)[0] == 0x02) info.write(fields.get(2), 0, fields.get(2).length);
        byte[] token = Der.sequence(Der.oid("1.2.840.113549.1.7.2"), Der.tlv(0xA0, Der.sequence(
            Der.integer(BigInteger.valueOf(3)),
            Der.set(Der.algorithm("2.16.840.1.101.3.4.2.1")),
            Der.sequence(Der.oid("1.2.840.113549.1.9.16.1.4"), Der.tlv(0xA0, Der.octets(Der.sequence(info.toByteArray())))),
            Der.set())));
        return Der.sequence(Der.sequence(Der.integer(BigInteger.ZERO)), token);
    }

    @NonNull
    private static byte[] readAll(@NonNull InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
