// Stand-in for the game's servers (config, level packs, icons, pack zips, ad config, stats, update check):
// a small local HTTP server that answers each path from the files of one folder.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * GET /a/b/c answers with the file folder/a/b/c, or else with the nearest existing file on the way up
 * (folder/a/b, then folder/a), so that one file answers a path with variable tails such as config/&lt;id&gt;.
 * A text file (UTF-8, no NUL byte) is sent as JSON in UTF-8, as the game's servers answer; other files as they are.
 * Every request line is appended to folder/requests.log. No file: 404.
 */
public class GameServer {

    public final File folder;
    public final HttpServer http;

    public GameServer(File folder, int port) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::answer);
    }

    public GameServer start() {
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        Files.write(new File(folder, "requests.log").toPath(),
                (path + (query == null ? "" : "?" + query) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        File file = find(path);
        byte[] body = file == null ? new byte[0] : Files.readAllBytes(file.toPath());
        if (file != null && isText(body)) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isText(byte[] body) {
        try {
            return !StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString().contains("\0");
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    private File find(String path) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        String rest = path.replaceAll("^/+|/+$", "");
        while (!rest.isEmpty()) {
            File file = new File(folder, rest);
            if (file.isFile() && file.getCanonicalPath().startsWith(base)) {
                return file;
            }
            int slash = rest.lastIndexOf('/');
            rest = slash < 0 ? "" : rest.substring(0, slash);
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080).start();
        System.out.println("Game server on 127.0.0.1:" + server.getPort() + " serving " + server.folder);
    }
}
