package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Small working replacement of the app's backend, for running and testing the app: the HTTP
 * plumbing. Every path of both base URLs is served at the root ("/profile/CustomerLoginStd",
 * "/versionCheck", ...). Bodies are JSON, except the image uploads (multipart/form-data); the
 * uploaded images are served back under "/images/<name>". The endpoint logic is in Handlers, the
 * data in Store.
 */
public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Store store;
    private final Handlers handlers;

    private StubServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.handlers = new Handlers(store);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stubServer = start(port);
        System.out.println("Stub server running at " + stubServer.baseUrl());
    }

    /**
     * Starts a server with the seed data on the loopback address; port 0 picks a free port.
     */
    public static StubServer start(int port) {
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            Store store = Store.load("http://127.0.0.1:" + httpServer.getAddress().getPort() + "/");
            final StubServer stubServer = new StubServer(httpServer, store);
            httpServer.createContext("/", exchange -> stubServer.serve(exchange));
            httpServer.start();
            return stubServer;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The data the server holds now (members, messages, shopping lists, images, ...).
     */
    public Store data() {
        return store;
    }

    /**
     * The last OTP "sent" by SMS to this mobile number, or null.
     */
    public String lastOtp(String mobile) {
        return store.otps.get(mobile);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("images/")) {
                byte[] image = store.images.get(path.substring("images/".length()));
                send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject answer;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                byte[] image = imagePart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
                answer = handlers.upload(path, image, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/");
            } else {
                JsonElement json = body.length == 0 ? new JsonObject()
                        : new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                answer = handlers.handle(path, json.getAsJsonObject());
            }
            if (answer == null) {
                sendJson(exchange, 404, Handlers.fail("Unknown path " + path));
            } else {
                sendJson(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, Handlers.fail(String.valueOf(e)));
        }
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The content of the multipart part that carries a file name (the image), or an empty array.
     */
    private static byte[] imagePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int next = indexOf(body, delimiter, start + delimiter.length);
            int contentStart = indexOf(body, headerEnd, start);
            if (next < 0 || contentStart < 0 || contentStart > next) {
                break;
            }
            String headers = new String(body, start, contentStart - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                // the part's content ends with the CRLF before the next delimiter
                return Arrays.copyOfRange(body, contentStart + 4, next - 2);
            }
            start = next;
        }
        return new byte[0];
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
