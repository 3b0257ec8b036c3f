/*
 * Replacement backend (a stand-in for the app's servers, used only by the local build and tests):
 * the HTTP/1.1 and TLS plumbing. It is the target of the JVM's proxy properties, so it takes plain
 * proxied requests (absolute URI in the request line) and CONNECT tunnels, which it answers and then
 * wraps in a server-mode SSLSocket with the build-time key of the app's hosts.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class StubHttp {

    /** One request as read off the wire; header names are lower case. */
    static final class Request {
        String method, host, path, query = "";
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            String v = headers.get(name.toLowerCase());
            return v == null ? "" : v;
        }

        String param(String name) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return "";
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            String t = text().trim();
            return t.isEmpty() ? new com.google.gson.JsonObject() : new JsonParser().parse(t);
        }
    }

    /** One answer; a non-empty message goes out in the Response-Status-Message header. */
    static final class Response {
        final int status;
        final String type;
        final byte[] body;
        String message = "";

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response error(int status, String message) {
            Response r = new Response(status, "text/plain; charset=utf-8", new byte[0]);
            r.message = message;
            return r;
        }
    }

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final ServerSocket serverSocket;
    private final Handler handler;
    private final SSLSocketFactory tls;

    StubHttp(int port, Handler handler) throws Exception {
        this.tls = tls();
        this.serverSocket = new ServerSocket(port);
        this.handler = handler;
        Thread t = new Thread(this::acceptLoop, "stub-server-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(() -> serve(s, null), "stub-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static SSLSocketFactory tls() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // The JDK's own provider, even when a test runner has put another TLS provider first.
        SSLContext ctx = java.security.Security.getProvider("SunJSSE") != null ? SSLContext.getInstance("TLS", "SunJSSE") : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx.getSocketFactory();
    }

    /** Serves keep-alive requests on one connection; tunnelHost is the CONNECT target inside a tunnel. */
    private void serve(Socket socket, String tunnelHost) {
        try (Socket s = socket) {
            // Unbuffered before a CONNECT, so no byte of the TLS handshake is read ahead here.
            InputStream in = tunnelHost == null ? s.getInputStream() : new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] parts = line.split(" ");
                if (parts.length < 2) return;
                Request r = new Request();
                r.method = parts[0].toUpperCase();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
                }
                if (r.method.equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    String target = parts[1];
                    String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                    SSLSocket ssl = (SSLSocket) tls.createSocket(s, host, s.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    serve(ssl, host);
                    return;
                }
                readBody(in, r);
                String target = parts[1];
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    URI u = URI.create(target);
                    r.host = u.getHost();
                    target = u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
                } else {
                    String h = r.header("host");
                    r.host = h.isEmpty() ? tunnelHost : h.replaceFirst(":\\d+$", "");
                }
                int q = target.indexOf('?');
                r.path = q < 0 ? target : target.substring(0, q);
                if (q >= 0) r.query = target.substring(q + 1);
                parseForm(r.query, r);
                if (r.header("content-type").startsWith("application/x-www-form-urlencoded") && r.body.length > 0) {
                    parseForm(new String(r.body, StandardCharsets.UTF_8), r);
                }
                Response resp;
                try {
                    resp = handler.handle(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = Response.error(500, "Server error: " + e);
                }
                write(out, resp);
                if ("close".equalsIgnoreCase(r.header("connection"))) return;
            }
        } catch (Exception e) {
            // the client went away or the handshake failed; nothing to answer
        }
    }

    private static void write(OutputStream out, Response resp) throws IOException {
        // Reason phrases are coarse: every 2xx except 204 goes out as OK, every 3xx and 4xx except
        // 401 and 404 as Bad Request, and every 5xx as Internal Server Error, unlike standard
        // phrases such as 201 Created, 302 Found or 403 Forbidden; clients here act on the number.
        String reason = resp.status == 204 ? "No Content" : resp.status == 401 ? "Unauthorized" : resp.status == 404 ? "Not Found"
                : resp.status < 300 ? "OK" : resp.status < 500 ? "Bad Request" : "Internal Server Error";
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(resp.status).append(' ').append(reason).append("\r\n");
        if (!resp.message.isEmpty()) {
            sb.append("Response-Status-Message: ").append(resp.message.replaceAll("[\\r\\n]", " ")).append("\r\n");
        }
        if (resp.status != 204) {
            sb.append("Content-Type: ").append(resp.type).append("\r\n");
            sb.append("Content-Length: ").append(resp.body.length).append("\r\n");
        }
        // Keep-alive is announced on every answer, even to a request that sent Connection: close;
        // serve still closes the socket after writing in that case.
        sb.append("Connection: keep-alive\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        if (resp.status != 204) out.write(resp.body);
        out.flush();
    }

    private static void readBody(InputStream in, Request r) throws IOException {
        if (r.header("transfer-encoding").equalsIgnoreCase("chunked")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) break;
                int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
                if (size == 0) {
                    while (true) {
                        String t = readLine(in);
                        if (t == null || t.isEmpty()) break;
                    }
                    break;
                }
                buf.write(readN(in, size));
                readLine(in);
            }
            r.body = buf.toByteArray();
        } else if (!r.header("content-length").isEmpty()) {
            r.body = readN(in, Integer.parseInt(r.header("content-length")));
        }
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int k = in.read(b, off, n - off);
            if (k < 0) throw new IOException("short body");
            off += k;
        }
        return b;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c < 0 && b.size() == 0) return null;
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String s, Request r) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int e = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), "UTF-8");
                String v = e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), "UTF-8");
                r.params.put(k, v);
            } catch (Exception ignored) {
                // a malformed pair is skipped
            }
        }
    }
}
