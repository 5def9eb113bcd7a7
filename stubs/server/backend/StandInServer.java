/*
 * Stand-in for the app's backend (the course portal and the hosts beside it), which can't be had
 * here. A small HTTP server on 127.0.0.1 that keeps its state in memory, seeded from data.json
 * beside this file, and answers the app's calls by functioncode the way ../shared/API.md
 * describes. start() also points every ApiCodeEnum constant at it, keeping each path.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    private static final String DATA_FILE = "stubs/server/data.json";
    private static StandInServer running;

    private final HttpServer http;
    private JSONObject state;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once, resets its state to the seed data and points the app at it. */
    public static synchronized StandInServer start() {
        try {
            if (running == null) {
                running = new StandInServer();
            }
            running.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (ApiCodeEnum api : ApiCodeEnum.values()) {
            URI uri = URI.create(api.getServerUrl());
            api.setServerUrl(running.baseUrl() + uri.getRawPath());
        }
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized JSONObject state() {
        return state;
    }

    private synchronized void reset() throws IOException {
        state = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        JSONObject answer;
        synchronized (this) {
            answer = call(params.get("functioncode"), params);
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject call(String code, Map<String, String> p) {
        if (code == null) {
            return fail("missing functioncode");
        }
        switch (code) {
            case "user_info": {
                JSONObject user = findUser("id", p.get("user_id"));
                return user == null ? fail("用户不存在") : ok(publicUser(user));
            }
            default:
                return fail("unknown functioncode " + code);
        }
    }

    private JSONObject findUser(String field, String value) {
        for (Object o : state.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (value != null && value.equals(user.getString(field))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject publicUser(JSONObject user) {
        JSONObject copy = (JSONObject) user.clone();
        copy.remove("email");
        return copy;
    }

    private static JSONObject ok(Object record) {
        JSONObject answer = new JSONObject();
        answer.put("returncode", "000000");
        answer.put("returnmessage", "");
        answer.put("record", record);
        return answer;
    }

    private static JSONObject fail(String message) {
        JSONObject answer = new JSONObject();
        answer.put("returncode", "999999");
        answer.put("returnmessage", message);
        return answer;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
