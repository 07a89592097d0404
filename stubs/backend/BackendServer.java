// Stand-in for the app's backend (Api.get_ads_settings and Api.get_gallery), on the JDK alone.
// The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), so requests
// carry absolute URIs; they are routed by path only, and the URLs handed out use the Host header.
// Run: java stubs/backend/BackendServer.java <port> <settingsFile> <videoFolder>
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
    static final int PAGE_SIZE = 6;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("BackendServer listening on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port, final File settings, final File videos) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Several requests at once (thumbnails while a video streams); daemon threads so an
        // in-process server never keeps a test JVM alive.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BackendServer");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", exchange -> {
            try {
                handle(exchange, settings, videos);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File settings, File videos) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith("/api/restapi/settings")) {
            String category = readForm(exchange).get("category");
            String found = category == null ? null : lookup(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8), category);
            send(exchange, 200, "application/json; charset=utf-8",
                    found == null ? "{\"success\":false}" : "{\"success\":true,\"data\":{\"data\":" + found + "}}");
        } else if (path.contains("/getvideos/")) {
            String page = readForm(exchange).get("page");
            send(exchange, 200, "application/json; charset=utf-8", gallery(videos, page == null ? 1 : Integer.parseInt(page), host));
        } else if (path.startsWith("/videos/") && name.endsWith(".mp4") && new File(videos, name).isFile()) {
            File file = new File(videos, name);
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        } else if (path.startsWith("/thumbs/") && name.endsWith(".png") && new File(videos, name.replaceAll("\\.png$", ".mp4")).isFile()) {
            send(exchange, 200, "image/png", png(name, 160, 90));
        } else if (path.startsWith("/logo/") && name.endsWith(".png")) {
            send(exchange, 200, "image/png", png(name, 96, 96));
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private static String gallery(File videos, int page, String host) {
        List<String> names = new ArrayList<>();
        for (String n : videos.list()) {
            if (n.endsWith(".mp4"))
                names.add(n);
        }
        names.sort(null);
        StringBuilder json = new StringBuilder("{\"success\":true,\"data\":[");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(names.size(), page * PAGE_SIZE); i++) {
            String file = names.get(i);
            String title = file.substring(0, file.length() - 4);
            if (json.charAt(json.length() - 1) == '}')
                json.append(',');
            json.append("{\"title\":").append(quote(title))
                    .append(",\"video\":").append(quote(host + "/videos/" + file))
                    .append(",\"thumb\":").append(quote(host + "/thumbs/" + title + ".png")).append('}');
        }
        return json.append("]}").toString();
    }

    // One solid colour derived from the name, so each video's thumbnail differs.
    private static byte[] png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // The JSON text of the value under a top-level key of the settings file's object, or null.
    static String lookup(String json, String key) {
        int depth = 0;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                int end = stringEnd(json, i);
                if (depth == 1 && json.substring(i + 1, end).equals(key) && json.substring(end + 1).trim().startsWith(":")) {
                    int start = json.indexOf(':', end) + 1;
                    int level = 0;
                    for (int j = start; j < json.length(); j++) {
                        char v = json.charAt(j);
                        if (v == '"')
                            j = stringEnd(json, j);
                        else if (v == '{' || v == '[')
                            level++;
                        else if ((v == '}' || v == ']') && level > 0)
                            level--;
                        else if (level == 0 && (v == ',' || v == '}'))
                            return json.substring(start, j).trim();
                    }
                }
                i = end;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return null;
    }

    private static int stringEnd(String json, int quote) {
        int i = quote + 1;
        while (json.charAt(i) != '"')
            i += json.charAt(i) == '\\' ? 2 : 1;
        return i;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
