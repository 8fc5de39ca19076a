package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the organisation's server (Constants.BASE_URL), which can't be had here. It serves
 * the app's paths under /mobile/ on 127.0.0.1 from a data file (stubs/server/data.json, read
 * again for every request) and the files beside it in files/:
 * - POST, with the data's username and password or 401: "post" answers as they stand; getaudios,
 *   getvideos and getvideosfivemin filter "entries" by catid (-1: the newest); getdarshan and
 *   darshan_jcode pick from "darshans" by date and mandirid; addnotification keeps the form.
 * - GET: "get" answers (version document, pages) by path and query, then files/NAME.
 * Strings in answers that start with "files/" come back as URLs of this server.
 */
public class OrgServer {

    private static final int LATEST_COUNT = 5;

    /** Every addnotification.php form received, in order. */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    public volatile Path dataFile;
    private final HttpServer http;

    public OrgServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/mobile/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mobile/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/mobile/".length());
            String query = exchange.getRequestURI().getRawQuery();
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
            Object answer;
            if (exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = readForm(exchange.getRequestBody());
                if (!data.getString("username").equals(form.get("username"))
                        || !data.getString("password").equals(form.get("password"))) {
                    send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer = post(data, path, form);
            } else {
                answer = data.getJSONObject("get").opt(query == null ? path : path + "?" + query);
                Path file = dataFile.resolveSibling(path);
                if (answer == null && path.startsWith("files/") && Files.isRegularFile(file)) {
                    String type = URLConnection.guessContentTypeFromName(file.toString());
                    send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
                    return;
                }
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof String) {
                send(exchange, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] json = resolve(answer).toString().getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "application/json; charset=utf-8", json);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object post(JSONObject data, String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "getaudios.php":
            case "getvideos.php":
            case "getvideosfivemin.php":
                return entries(data.getJSONObject("entries").getJSONArray(path), form.get("catid"));
            case "getdarshan.php": {
                JSONArray mandirs = new JSONArray();
                for (JSONObject darshan : darshans(data, form.get("date"), "")) {
                    mandirs.put(new JSONObject().put("MandirId", darshan.get("MandirId"))
                            .put("MandirName", darshan.get("MandirName")));
                }
                return mandirs;
            }
            case "darshan_jcode.php": {
                List<JSONObject> found = darshans(data, form.get("date"), form.get("mandirid"));
                return found.isEmpty() ? null : new JSONObject().put("Image", found.get(0).get("Image"));
            }
            case "addnotification.php":
                registrations.add(form);
                return new JSONObject().put("status", "registered");
            default:
                return data.getJSONObject("post").opt(path);
        }
    }

    /** The entries of one category in the data's order, or for catid -1 the newest (last) ones first. */
    private static JSONArray entries(JSONArray all, String catid) throws JSONException {
        boolean latest = "-1".equals(catid);
        JSONArray result = new JSONArray();
        for (int n = 0; n < all.length(); n++) {
            JSONObject entry = new JSONObject(all.getJSONObject(latest ? all.length() - 1 - n : n).toString());
            if (latest ? result.length() < LATEST_COUNT : entry.getString("catid").equals(catid)) {
                entry.remove("catid");
                result.put(entry);
            }
        }
        return result;
    }

    /** The darshans of a day (2024-03-05 or 2024-3-5), of one mandir unless mandirId is empty. */
    private static List<JSONObject> darshans(JSONObject data, String date, String mandirId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = data.getJSONArray("darshans");
        for (int i = 0; i < all.length(); i++) {
            JSONObject darshan = all.getJSONObject(i);
            if (day(darshan.getString("date")).equals(day(date))
                    && (mandirId == null || mandirId.isEmpty() || darshan.getString("MandirId").equals(mandirId))) {
                found.add(darshan);
            }
        }
        return found;
    }

    private static String day(String date) {
        String[] parts = date.trim().split("-");
        return String.format("%04d-%02d-%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]));
    }

    private Object resolve(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, resolve(object.get(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, resolve(array.get(i)));
            }
        } else if (value instanceof String && ((String) value).startsWith("files/")) {
            return baseUrl() + value;
        }
        return value;
    }

    private static Map<String, String> readForm(InputStream body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
