/*
 * Stand-in for the staff portal server, which can't be had here. A small HTTP server on the JDK's
 * own com.sun.net.httpserver that answers the four paths the app calls, from a JSON data file that
 * it reads on each request (a change to the file is served next time) and a folder of photos.
 * JSON goes through org.json, the Android API that the app's host puts on the class path.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PortalServer {
    private final HttpServer server;
    private final File dataFile;
    private final File photoDir;

    public PortalServer(int port, File dataFile, File photoDir) throws IOException {
        this.dataFile = dataFile;
        this.photoDir = photoDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/mobile/authuser", json(this::authUser));
        server.createContext("/api/mobile/changeauthpassword", json(this::changePassword));
        server.createContext("/api/mobile/updator", json(this::updator));
        server.createContext("/storage/user_photo/", this::photo);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** java portal.PortalServer [port] [data file] [photo folder] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/portal-data.json");
        File photos = new File(args.length > 2 ? args[2] : "stubs/photos");
        new PortalServer(port, data, photos).start();
        System.out.println("Portal stand-in on http://localhost:" + port + "/ serving " + data);
    }

    private interface JsonCall {
        /** Answers the request body, or null for a refused request. */
        JSONObject answer(JSONObject data, JSONObject request) throws IOException, JSONException;
    }

    private HttpHandler json(final JsonCall call) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer;
                synchronized (PortalServer.this) {
                    try {
                        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
                        answer = call.answer(data, new JSONObject(body));
                    } catch (JSONException e) {
                        answer = null;
                    }
                }
                if (answer == null) {
                    send(exchange, 400, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        };
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject findUser(JSONObject data, String username) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("user_email").equals(username)) return users.getJSONObject(i);
        }
        return null;
    }

    /** POST {username, password}: auth_res, and the user's record on success. */
    private JSONObject authUser(JSONObject data, JSONObject request) throws JSONException {
        JSONObject user = findUser(data, request.optString("username"));
        JSONObject answer = new JSONObject();
        if (user == null) return answer.put("auth_res", "invalid_username");
        if (!user.getString("password").equals(request.optString("password"))) return answer.put("auth_res", "invalid_password");
        JSONObject record = new JSONObject(user.toString());
        record.remove("password");
        return answer.put("auth_res", "success").put("users", record);
    }

    /** POST {username, password, new_password}: saves the new password to the data file. */
    private JSONObject changePassword(JSONObject data, JSONObject request) throws IOException, JSONException {
        JSONObject user = findUser(data, request.optString("username"));
        if (user == null || !user.getString("password").equals(request.optString("password"))) {
            return new JSONObject().put("cp_response", "invalid_password");
        }
        user.put("password", request.getString("new_password"));
        Files.write(dataFile.toPath(), data.toString(2).getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("cp_response", "success");
    }

    /** POST the latest ids the app holds: each kind's items newer than those, for that user. */
    private JSONObject updator(JSONObject data, JSONObject request) throws JSONException {
        JSONObject user = findUser(data, request.optString("username"));
        if (user == null || !user.getString("password").equals(request.optString("password"))) return null;
        String email = user.getString("user_email");
        JSONArray announcements = newer(data, "announcements", "cms_ann_id", request.optInt("mobile_latest_cms_id"), null);
        JSONArray videos = newer(data, "videos", "cms_vid_id", request.optInt("mobile_latest_video_id"), null);
        JSONArray attendances = newer(data, "attendances", "attendance_id", request.optInt("mobile_latest_attendance_id"), email);
        JSONArray messages = newer(data, "personal_messages", "pn_id", request.optInt("mobile_latest_personal_message_id"), email);
        return new JSONObject()
                .put("has_announcement", announcements.length() > 0)
                .put("has_new_video", videos.length() > 0)
                .put("has_new_attendance", attendances.length() > 0)
                .put("has_new_personal_message", messages.length() > 0)
                .put("announcements", announcements)
                .put("video", videos)
                .put("attendances", attendances)
                .put("personal_messages", messages);
    }

    /** The items of a list whose id is above latestId, and that belong to email where it is given. */
    private static JSONArray newer(JSONObject data, String list, String idKey, int latestId, String email) throws JSONException {
        JSONArray items = data.optJSONArray(list);
        JSONArray result = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getInt(idKey) <= latestId) continue;
            if (email != null && !email.equals(item.optString("user_email"))) continue;
            result.put(item);
        }
        return result;
    }

    /** GET storage/user_photo/NAME: the photo's bytes. */
    private void photo(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(photoDir, new File(path).getName());
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }
}
