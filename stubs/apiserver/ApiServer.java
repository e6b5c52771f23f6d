/*
 * Stand-in for the school's API server, which can't be had here: takes the swipe uploads that
 * com.welnoto.swipe.api.AppService posts (multipart: uid, cardnum, captime and the photo) at
 * /api/addAction, saves each photo in a folder as <captime>_<uid>_<cardnum>.jpg and answers
 * {"code":0,...}; a missing field or photo gets a non-zero code. GET / answers, so a status check sees it up.
 * Run: java -cp target/classes apiserver.ApiServer <port> <folder>
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, 0, "ok"));
        server.createContext("/api/addAction", exchange -> addAction(exchange, folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("API server on http://127.0.0.1:" + server.getAddress().getPort() + "/, saving to " + args[1]);
    }

    private static void addAction(HttpExchange exchange, File folder) throws IOException {
        Map<String, String> parts = parseMultipart(exchange);
        for (String field : new String[]{"uid", "cardnum", "captime", "photo"}) {
            if (parts.get(field) == null || parts.get(field).isEmpty()) {
                answer(exchange, 1, "missing " + field);
                return;
            }
        }
        File photo = new File(folder, parts.get("captime") + "_" + parts.get("uid") + "_" + parts.get("cardnum") + ".jpg");
        Files.write(photo.toPath(), parts.get("photo").getBytes(StandardCharsets.ISO_8859_1));
        System.out.println("saved " + photo);
        answer(exchange, 0, "success");
    }

    /**
     * Part name -> content; bytes are kept one-to-one as ISO-8859-1 characters.
     */
    private static Map<String, String> parseMultipart(HttpExchange exchange) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(at + 9)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find() && part.endsWith("\r\n")) {
                parts.put(name.group(1), part.substring(end + 4, part.length() - 2));
            }
        }
        return parts;
    }

    private static void answer(HttpExchange exchange, int code, String msg) throws IOException {
        byte[] json = ("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }
}
