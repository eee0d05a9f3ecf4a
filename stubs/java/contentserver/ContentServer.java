package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the app-list and video-list servers, which can't be had here: serves a folder
 * (stubs/content) on this machine's loopback.
 * <ul>
 * <li>POST /apps: the app list of apps.json, with "url", the base of the icons under icons/</li>
 * <li>POST /videos: {"success": 1, "cache", "url", "list"}, the list being the thumbnails in
 * videos/thum; each thumbnail's video is videos/&lt;name without extension&gt;.mp4</li>
 * <li>GET any other path: that file of the folder</li>
 * </ul>
 * Start: java -cp target/classes contentserver.ContentServer [folder] [port]
 */
public class ContentServer implements HttpHandler {
    public static final int PORT = 8765;

    private final File root;
    private final String base;

    ContentServer(File root, int port) {
        this.root = root;
        this.base = "http://localhost:" + port;
    }

    public static HttpServer start(File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ContentServer(root, port));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        start(root, port);
        System.out.println("Serving " + root.getAbsolutePath() + " at http://localhost:" + port);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && "/apps".equals(path)) {
                String list = new String(Files.readAllBytes(new File(root, "apps.json").toPath()), "UTF-8");
                send(exchange, 200, ("{\"url\": \"" + base + "/icons/\", \"list\": " + list.trim() + "}").getBytes("UTF-8"));
            } else if ("POST".equals(exchange.getRequestMethod()) && "/videos".equals(path)) {
                send(exchange, 200, videoList().getBytes("UTF-8"));
            } else {
                File file = new File(root, path).getCanonicalFile();
                if (file.getPath().startsWith(root.getCanonicalPath() + File.separator) && file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "not found".getBytes("UTF-8"));
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The thumbnails in name order; "cache" changes whenever the set of thumbnails does.
     */
    private String videoList() {
        String[] names = new File(root, "videos/thum").list();
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        StringBuilder list = new StringBuilder();
        for (String name : names) {
            list.append(list.length() == 0 ? "" : ", ").append('"').append(name.replace("\"", "\\\"")).append('"');
        }
        int cache = Arrays.hashCode(names) & 0x7fffffff;
        return "{\"success\": 1, \"cache\": " + cache + ", \"url\": \"" + base + "/videos\", \"list\": [" + list + "]}";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
