/*
 * Part of the replacement of the app's own server (see ApiServer): a tiny HTTP/1.1 server on a plain
 * ServerSocket bound to 127.0.0.1. It is used instead of the JDK's com.sun.net.httpserver because that one
 * answers 400 "Bad request URI" to a request the app really sends: the subtitle download URL with its
 * leading "//app/...".
 */
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Http {

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    static final class Request {
        String method;
        /** Path without leading/trailing '/', repeated '/' collapsed, percent-decoded. */
        String path;
        final Map<String, String> headers = new HashMap<>();
        /** Query parameters, then form (or flat JSON) body fields. */
        final Map<String, String> params = new LinkedHashMap<>();

        /** The first present parameter of names, or "". */
        String param(String... names) {
            for (String n : names) {
                if (params.containsKey(n)) return params.get(n);
            }
            return "";
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    static final class Response {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        /** When above 0, the body is sent in 16 KiB pieces with this many ms between them. */
        int chunkDelayMs;
        /** Sent without Content-Length: the body ends where the connection closes. */
        boolean lengthHidden;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Handler handler;

    Http(Handler handler) throws IOException {
        this.handler = handler;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::acceptLoop);
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                open.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Serves requests on one connection until the client closes it or asks to. */
    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                int a = line.indexOf(' ');
                int b = line.lastIndexOf(' ');
                if (a < 0 || b <= a) {
                    write(out, "GET", new Response(400, "text/plain", "bad request".getBytes(StandardCharsets.US_ASCII)), true);
                    return;
                }
                Request r = new Request();
                r.method = line.substring(0, a).toUpperCase(Locale.ROOT);
                String target = line.substring(a + 1, b).trim();
                String version = line.substring(b + 1).trim();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int c = h.indexOf(':');
                    if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                byte[] body = readBody(in, r);
                parseTarget(r, target);
                parseBody(r, body);
                Response resp;
                try {
                    resp = handler.handle(r);
                } catch (Exception e) {
                    resp = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                boolean close = resp.lengthHidden || "close".equalsIgnoreCase(r.header("connection")) || "HTTP/1.0".equals(version);
                write(out, r.method, resp, close);
                if (close) return;
            }
        } catch (IOException ignored) {
            // the client went away (e.g. the free-space probe reads only the headers)
        } finally {
            open.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void write(OutputStream out, String method, Response resp, boolean close) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(resp.code).append(' ').append(reason(resp.code)).append("\r\n");
        h.append("Content-Type: ").append(resp.type).append("\r\n");
        if (!resp.lengthHidden) h.append("Content-Length: ").append(resp.body.length).append("\r\n");
        for (Map.Entry<String, String> e : resp.headers.entrySet()) {
            h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        h.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method) && resp.chunkDelayMs > 0) {
            for (int i = 0; i < resp.body.length; i += 16384) {
                out.write(resp.body, i, Math.min(16384, resp.body.length - i));
                out.flush();
                try {
                    Thread.sleep(resp.chunkDelayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }
        } else if (!"HEAD".equals(method)) {
            out.write(resp.body);
        }
        out.flush();
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            case 503: return "Service Unavailable";
            default: return "Status";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (b.size() > 65536) throw new IOException("line too long");
            b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        String s = new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] readBody(InputStream in, Request r) throws IOException {
        if ("chunked".equalsIgnoreCase(r.header("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers are ignored
                    }
                    return b.toByteArray();
                }
                b.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String len = r.header("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
    }

    private static void parseTarget(Request r, String target) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            int slash = path.indexOf('/', path.indexOf("//") + 2);
            path = slash < 0 ? "" : path.substring(slash);
        }
        path = decode(path.replaceAll("/+", "/"));
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        r.path = path;
        if (q >= 0) form(r, target.substring(q + 1));
    }

    private static void parseBody(Request r, byte[] body) {
        if (body.length == 0) return;
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = r.header("content-type") == null ? "" : r.header("content-type").toLowerCase(Locale.ROOT);
        if (type.contains("json") || text.startsWith("{")) {
            try {
                Object o = Json.parse(text);
                if (o instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                        if (e.getValue() != null) r.params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
            } catch (RuntimeException ignored) {
            }
        } else {
            form(r, text);
        }
    }

    private static void form(Request r, String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e);
            String v = e < 0 ? "" : pair.substring(e + 1);
            r.params.put(decode(k.replace("+", " ")), decode(v.replace("+", " ")));
        }
    }

    /** Percent-decodes UTF-8 ('+' is left alone); a malformed escape leaves the text as it came. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
