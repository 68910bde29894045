/*
 * Stand-in for the forecast server, which can't be had here. It serves a data folder of
 * <service>.json files over HTTP on loopback, in the form that the app's DataUpdater reads:
 *   GET /                  a JSON array with one object per file: {"service": the file's name
 *                          without .json, "update_period": the period it was started with,
 *                          "last_update_time": the file's modification time}
 *   GET /service/?<name>   that service's file, as it is, for the URL-encoded name (%20 or + for a
 *                          space); 404 when there is no such file
 * Run: java forecastserver.ForecastServer <data folder> <port, 0 for any free one> <update period>
 */
package forecastserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class ForecastServer {

    public static HttpServer start(final File folder, int port, final int updatePeriod) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/")) {
                reply(exchange, 200, list(folder, updatePeriod));
            } else if (path.equals("/service/") && exchange.getRequestURI().getRawQuery() != null) {
                String name = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
                File file = new File(folder, name + ".json");
                if (file.isFile()) reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                else reply(exchange, 404, "No such service");
            } else {
                reply(exchange, 404, "Not found");
            }
        });
        server.start();
        return server;
    }

    static String list(File folder, int updatePeriod) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'+00:00'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        StringBuilder json = new StringBuilder("[");
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().length() - 5);
            if (json.length() > 1) json.append(',');
            json.append("{\"service\":\"").append(name.replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"update_period\":").append(updatePeriod)
                    .append(",\"last_update_time\":\"").append(format.format(new Date(file.lastModified()))).append("\"}");
        }
        return json.append(']').toString();
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("Forecast server on http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
    }
}
