/*
 * Stand-in for the station's web API (ApiFacade.ENDPOINT), which can't be had here. It serves the
 * paths of api/Api.java under /api/v1 from the data file stubs/api-data.tsv, read anew for each
 * request, keeps each message posted to send-mail.php by appending it to a file, and serves the
 * program images from stubs/images. The app reaches it as its HTTP proxy (http.proxyHost and
 * http.proxyPort), so requests are routed by their path.
 *
 * Run: java stubs/ApiStub.java [port [data file [mail file]]]   (defaults: 8089, stubs/api-data.tsv, target/stub-mail.txt)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiStub {

    private static final String API = "/api/v1";

    private final Path data;

    private final Path mail;

    public ApiStub(Path data, Path mail) {
        this.data = data;
        this.mail = mail;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/api-data.tsv");
        Path mail = Path.of(args.length > 2 ? args[2] : "target/stub-mail.txt");
        start(port, data, mail);
        System.out.println("API stand-in on 127.0.0.1:" + port + ", data " + data + ", mail kept in " + mail);
    }

    public static HttpServer start(int port, Path data, Path mail) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiStub stub = new ApiStub(data, mail);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/images/")) {
            Path image = data.resolveSibling("images").resolve(path.substring("/images/".length()).replace("/", ""));
            if (Files.isRegularFile(image)) {
                send(exchange, 200, "image/png", Files.readAllBytes(image));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }
        switch (path) {
            case API + "/get-current-program.php":
                String program = currentProgram(host);
                if (program == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    json(exchange, program);
                }
                break;
            case API + "/get-broadcasts_section.php":
                json(exchange, array(items("program", -1, -1, host)));
                break;
            case API + "/get-broadcasts.php":
                json(exchange, array(items("record", 2, number(query.get("section_id")), host)));
                break;
            case API + "/get-audio.php":
                json(exchange, array(items("audio", 1, number(query.get("audio_id")), host)));
                break;
            case API + "/send-mail.php":
                Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String message = fields.get("message");
                String name = fields.get("name");
                if (!"POST".equals(exchange.getRequestMethod()) || message == null || name == null) {
                    send(exchange, 400, "application/json", "{\"error\":\"message and name are required\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Files.createDirectories(mail.toAbsolutePath().getParent());
                Files.writeString(mail, name + "\t" + message.replace("\n", " ") + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                json(exchange, "{\"result\":\"ok\"}");
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * The program whose start and end hold the clock's time, with the time as current_time; null
     * when the schedule has none.
     */
    private String currentProgram(String host) throws IOException {
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        for (String[] program : lines("program")) {
            if (minutes(program[2]) <= minutes(time) && minutes(time) < minutes(program[3])) {
                String json = program(program, host);
                return json.substring(0, json.length() - 1) + ",\"current_time\":" + quote(time) + "}";
            }
        }
        return null;
    }

    /**
     * The items of a kind, only those whose field at index key equals value when key is not -1.
     */
    private List<String> items(String kind, int key, int value, String host) throws IOException {
        List<String> items = new ArrayList<>();
        for (String[] item : lines(kind)) {
            if (key != -1 && number(item[key]) != value) {
                continue;
            }
            switch (kind) {
                case "program":
                    items.add(program(item, host));
                    break;
                case "record":
                    items.add("{\"id\":" + item[1] + ",\"section_id\":" + item[2] + ",\"title\":" + quote(item[3]) + "}");
                    break;
                default:
                    items.add("{\"id\":" + item[1] + ",\"title\":" + quote(item[2]) + ",\"url\":" + quote("http://" + host + item[3]) + "}");
            }
        }
        return items;
    }

    private static String program(String[] p, String host) {
        return "{\"id\":" + p[1] + ",\"datetime_start\":" + quote(p[2]) + ",\"datetime_finish\":" + quote(p[3])
                + ",\"title\":" + quote(p[4]) + ",\"content\":" + quote(p[5]) + ",\"image\":" + quote("http://" + host + p[6]) + "}";
    }

    private List<String[]> lines(String kind) throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.startsWith(kind + "\t")) {
                lines.add(line.split("\t"));
            }
        }
        return lines;
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
