/*
 * Stand-in for the app's backend (the course portal and the hosts beside it), which can't be had
 * here. A small HTTP server on 127.0.0.1 that keeps its state in memory, seeded from data.json
 * beside this file, and answers the app's calls by functioncode (the README lists them). It also
 * serves a file for each video and a plain image for each image id that its data names, and the
 * images uploaded to it. start() also points every ApiCodeEnum constant at it, keeping each path.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final String DATA_FILE = "stubs/server/data.json";
    /** The key the login code hashes the password with (a placeholder in the app). */
    private static final String LOGIN_KEY = "PRIVATE_KEY_PLACEHOLDER";
    private static StandInServer running;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** The images the image host serves: one for each image id the seed data names, then uploads. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** The video files the server holds, by path: a small file for each one the seed data names. */
    private final Map<String, byte[]> videoFiles = new HashMap<>();
    private JSONObject state;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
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
        state.put("codes", new JSONObject());
        // A seeded course or favourite counts as added at start.
        for (Object link : state.getJSONArray("user_resources")) {
            ((JSONObject) link).putIfAbsent("add_time_int", System.currentTimeMillis() / 1000);
        }
        uploads.clear();
        List<String> imageIds = new ArrayList<>();
        for (String list : new String[]{"courses", "users"}) {
            for (Object o : state.getJSONArray(list)) {
                String id = ((JSONObject) o).getString("image");
                if (!id.isEmpty() && !imageIds.contains(id)) {
                    imageIds.add(id);
                }
            }
        }
        // One solid colour each, spread round the colour wheel so that no two ids look alike.
        for (int i = 0; i < imageIds.size(); i++) {
            uploads.put(imageIds.get(i), plainImage(Color.HSBtoRGB((float) i / imageIds.size(), 0.5f, 0.85f)));
        }
        videoFiles.clear();
        for (Object resource : state.getJSONObject("resources").values()) {
            if (((JSONObject) resource).containsKey("view_mp4")) {
                // 64 KiB of bytes that follow from the path, so that two videos differ.
                String video = ((JSONObject) resource).getString("view_mp4");
                byte[] bytes = new byte[64 * 1024];
                new Random(video.hashCode()).nextBytes(bytes);
                videoFiles.put(video, bytes);
            }
        }
    }

    private static byte[] plainImage(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, 120, 80);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The bytes of the video file at this path (as view_mp4 names it), or null. */
    public synchronized byte[] videoFile(String path) {
        return videoFiles.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (path.startsWith("/media/")) {
            streamVideo(exchange, path);
            return;
        }
        if (path.startsWith("/pages/")) {
            reply(exchange, 200, "text/html; charset=utf-8",
                    ("<html><body><h1>" + path.substring(7) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/image/upload_web/")) {
            byte[] image;
            synchronized (this) {
                image = uploads.get(path.split("/")[3]);
            }
            reply(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            return;
        }
        JSONObject answer;
        synchronized (this) {
            if (path.startsWith("/upload") && type.startsWith("multipart/form-data")) {
                answer = upload(type.substring(type.indexOf("boundary=") + 9), body);
            } else {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                if (path.startsWith("/jsonp/file/")) {
                    answer = videoInfo(path.substring("/jsonp/file/".length()));
                } else if (path.startsWith("/jsonp/files")) {
                    answer = ok(baseUrl() + "/media/");
                } else {
                    answer = call(params.get("functioncode"), params);
                }
            }
        }
        reply(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a known video in chunks, as a stream arrives, continuing from a Range start. */
    private void streamVideo(HttpExchange exchange, String path) throws IOException {
        byte[] video;
        synchronized (this) {
            video = videoFiles.get(path);
        }
        if (video == null) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, video.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at < video.length; at += 8192) {
                out.write(video, at, Math.min(8192, video.length - at));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** UPLOAD_IMAGE: stores the file part (file1) and answers its id. */
    private JSONObject upload(String boundary, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            if (part.substring(0, headerEnd).contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (file == null) {
            return fail("没有文件");
        }
        String id = "img" + (uploads.size() + 1) + "_" + md5(Arrays.toString(file)).substring(0, 8);
        uploads.put(id, file);
        return ok(new JSONObject().fluentPut("_id", id).fluentPut("file_name", fields.get("file_name")));
    }

    /** VIDEO_URL: a video's playable address by its id. */
    private JSONObject videoInfo(String videoId) {
        for (Object o : state.getJSONObject("resources").values()) {
            JSONObject resource = (JSONObject) o;
            if (videoId.equals(resource.getString("_id")) && resource.containsKey("view_mp4")) {
                return ok(new JSONObject().fluentPut("_id", videoId).fluentPut("view_mp4", baseUrl() + resource.getString("view_mp4")));
            }
        }
        return fail("视频不存在");
    }

    private JSONObject call(String code, Map<String, String> p) {
        if (code == null) {
            return fail("missing functioncode");
        }
        switch (code) {
            // accounts
            case "user_login_mobile": {
                JSONObject user = findAccount(p.get("login_name"));
                if (user == null || !md5(LOGIN_KEY + user.getString("login_pwd")).equals(p.get("login_pwd"))) {
                    return fail("用户名或密码错误");
                }
                return ok(publicUser(user));
            }
            case "user_info": {
                JSONObject user = findUser("id", p.get("user_id"));
                return user == null ? fail("用户不存在") : ok(publicUser(user));
            }
            case "user_info_list": {
                JSONArray list = new JSONArray();
                for (Object id : JSON.parseArray(p.get("id_list"))) {
                    JSONObject user = findUser("id", (String) id);
                    if (user != null) {
                        list.add(fields(user, "email", "image", "login_name", "real_name").fluentPut("_id", id));
                    }
                }
                return ok(list);
            }
            case "user_msg_valid": {
                String phone = p.get("phone_number");
                if (findUser("mobile_phone", phone) != null) {
                    return ok(verify(false, "该手机号已注册"));
                }
                sendCode(phone);
                return ok(verify(true, null));
            }
            case "user_register": {
                String name = p.get("login_name");
                if (findAccount(name) != null) {
                    return ok(verify(false, "用户名已存在"));
                }
                String phone = p.get("mobile_phone");
                if (phone != null && !checkCode(phone, p.get("valid_number"))) {
                    return ok(verify(false, "验证码错误"));
                }
                if (phone != null && findUser("mobile_phone", phone) != null
                        || p.get("email") != null && findUser("email", p.get("email")) != null) {
                    return ok(verify(false, "该账号已注册"));
                }
                addUser(name, p.get("login_pwd"), phone, p.get("email"));
                return ok(verify(true, null));
            }
            case "user_account_info": {
                JSONObject user = findAccount(p.get("user_account"));
                if (user == null) {
                    return ok(verify(false, "账号不存在"));
                }
                JSONObject info = fields(user, "email", "login_name", "id").fluentPut("phone", user.getString("mobile_phone"));
                return ok(verify(true, null).fluentPut("userinfo", info));
            }
            case "user_password_msg_valid": {
                String phone = p.get("phone_number");
                if (findUser("mobile_phone", phone) == null) {
                    return ok(verify(false, "该手机号未注册"));
                }
                sendCode(phone);
                return ok(verify(true, null));
            }
            case "user_password_mod": {
                if (p.containsKey("valid_number")) {
                    return ok(checkCode(p.get("mobile_phone"), p.get("valid_number"))
                            ? verify(true, null) : verify(false, "验证码错误"));
                }
                JSONObject user = findUser("id", p.get("userid"));
                if (user == null) {
                    return ok(verify(false, "用户不存在"));
                }
                user.put("login_pwd", p.get("newpassword"));
                return ok(verify(true, null));
            }
            case "user_email_link": {
                JSONObject user = findUser("email", p.get("email"));
                if (user == null) {
                    return ok(new JSONObject().fluentPut("msg", "该邮箱未注册"));
                }
                state.getJSONObject("outbox").put(p.get("email"), baseUrl() + "/reset?user=" + user.getString("id"));
                return ok(true);
            }
            case "user_otherAccount_check": {
                JSONObject user = findBound(p.get("open_type"), p.get("unionid"));
                return ok(user == null ? verify(false, "未绑定")
                        : verify(true, null).fluentPut("userinfo", new JSONObject().fluentPut("user_id", user.getString("id"))));
            }
            case "user_bind_register": {
                if (findAccount(p.get("login_name")) != null) {
                    return ok(verify(false, "用户名已存在"));
                }
                JSONObject user = addUser(p.get("login_name"), p.get("login_pwd"), null, p.get("email"));
                return ok(bind(user, p));
            }
            case "user_bind_login": {
                JSONObject user = findAccount(p.get("login_name"));
                if (user == null || !user.getString("login_pwd").equals(p.get("login_pwd"))) {
                    return ok(verify(false, "用户名或密码错误"));
                }
                return ok(bind(user, p));
            }
            case "user_info_update": {
                JSONObject user = findUser("id", p.get("user_id"));
                if (user == null) {
                    return fail("用户不存在");
                }
                for (String field : new String[]{"real_name", "location_area", "description", "image", "education", "mobile_phone"}) {
                    if (p.containsKey(field)) {
                        user.put(field, p.get(field));
                    }
                }
                if (p.containsKey("birthday")) {
                    user.put("birthday", Long.parseLong(p.get("birthday")));
                }
                if (p.containsKey("gender")) {
                    user.put("gender", Integer.parseInt(p.get("gender")));
                }
                return ok(true);
            }
            // browsing
            case "node_list": {
                if (p.containsKey("node_id")) {
                    JSONObject node = findIn(state.getJSONArray("nodes"), "node_id", p.get("node_id"));
                    JSONArray children = new JSONArray();
                    for (Object child : node == null ? new JSONArray() : node.getJSONArray("children")) {
                        children.add(fields((JSONObject) child, "node_id", "title"));
                    }
                    return ok(children);
                }
                JSONArray roots = new JSONArray();
                for (Object node : state.getJSONArray("nodes")) {
                    roots.add(fields((JSONObject) node, "node_id", "title"));
                }
                return ok(new JSONObject().fluentPut("node_list", roots));
            }
            case "resource_list":
                return ok(resourceList(p));
            case "mobile_advertising_list":
                return ok(listings(state.getJSONArray("banners")));
            case "manage_resource_list":
                return ok(listings(state.getJSONArray("recommend")));
            case "user_resource_list": {
                int role = JSON.parseArray(p.get("roles")).getIntValue(0);
                List<JSONObject> owned = new ArrayList<>();
                for (Object o : state.getJSONArray("user_resources")) {
                    JSONObject link = (JSONObject) o;
                    if (link.getString("user_id").equals(p.get("user_id")) && link.getIntValue("role") == role) {
                        // add_time_int is when the user got the course, which its validity runs from.
                        owned.add(listing(findCourse(link.getString("resource_id"))).fluentPut("add_time_int", link.getLongValue("add_time_int")));
                    }
                }
                return ok(page(owned, p));
            }
            case "user_resource_add": {
                String userId = JSON.parseArray(p.get("user_ids")).getString(0);
                if (findLink(userId, p.get("resource_id"), 0) == null) {
                    state.getJSONArray("user_resources").add(link(userId, p.get("resource_id"), 0));
                }
                return ok(true);
            }
            case "user_resource_delete":
                state.getJSONArray("user_resources").remove(findLink(p.get("user_id"), p.get("resource_id"), 0));
                return ok(true);
            // course detail
            case "course_info":
                return detail(p.get("course_id"), p.get("user_id"));
            case "program_info":
                return detail(p.get("program_id"), p.get("user_id"));
            case "class_info":
                return detail(p.get("class_id"), p.get("user_id"));
            case "chapter_list":
                return ok(chapters(p.get("target_id")));
            case "chapter_resource_list": {
                JSONArray list = new JSONArray();
                JSONArray given = state.getJSONObject("chapter_resources").getJSONArray(p.get("chapter_id"));
                for (Object o : given == null ? new JSONArray() : given) {
                    JSONObject resource = (JSONObject) ((JSONObject) o).clone();
                    if (!resource.getString("web_url").isEmpty()) {
                        resource.put("web_url", baseUrl() + resource.getString("web_url"));
                    }
                    list.add(resource);
                }
                return ok(list);
            }
            case "resource_redirect": {
                JSONObject resource = state.getJSONObject("resources").getJSONObject(p.get("resource_id"));
                JSONObject answer = new JSONObject();
                if (resource == null) {
                    return answer.fluentPut("result", "fail").fluentPut("returnmessage", "资源不存在");
                }
                JSONObject entry = (JSONObject) resource.clone();
                for (String key : new String[]{"view_mp4", "url"}) {
                    if (entry.containsKey(key)) {
                        entry.put(key, baseUrl() + entry.getString(key));
                    }
                }
                return answer.fluentPut("result", "success").fluentPut("data", new JSONArray().fluentAdd(entry));
            }
            case "user_study_time_add": {
                JSONObject entry = new JSONObject();
                entry.putAll(p);
                entry.remove("functioncode");
                state.getJSONArray("study_log").add(entry);
                return ok(true);
            }
            case "answer_list": {
                List<JSONObject> list = new ArrayList<>();
                for (Object o : state.getJSONArray("comments")) {
                    JSONObject comment = (JSONObject) o;
                    if (comment.getString("target_id").equals(p.get("target_id"))) {
                        list.add(0, comment);
                    }
                }
                return ok(page(list, p));
            }
            case "answer_add": {
                JSONObject comment = fields(new JSONObject(new HashMap<String, Object>(p)), "creator_id", "target_id", "content", "title");
                comment.put("add_time", System.currentTimeMillis() / 1000);
                comment.put("reply_list", new JSONObject().fluentPut("content", ""));
                state.getJSONArray("comments").add(comment);
                return ok(true);
            }
            case "quiz_question_list": {
                JSONObject quiz = state.getJSONObject("quizzes").getJSONObject(p.get("quiz_id"));
                return quiz == null ? fail("练习不存在") : ok(quiz);
            }
            // orders
            case "order_add":
                return orderAdd(p);
            case "order_list": {
                List<JSONObject> list = new ArrayList<>();
                for (Object o : state.getJSONArray("orders")) {
                    JSONObject order = (JSONObject) o;
                    if (order.getString("user_id").equals(p.get("user_id"))) {
                        list.add(0, order);
                    }
                }
                return ok(page(list, p));
            }
            case "order_info": {
                JSONObject order = findIn(state.getJSONArray("orders"), "id", p.get("order_id"));
                return order == null ? fail("订单不存在") : ok(listing(findCourse(order.getString("resource_id"))));
            }
            case "order_update": {
                JSONObject order = findIn(state.getJSONArray("orders"), "id", p.get("order_id"));
                if (order == null) {
                    return fail("订单不存在");
                }
                for (String field : new String[]{"state", "pay_state", "pay_way"}) {
                    if (p.containsKey(field)) {
                        order.put(field, Integer.parseInt(p.get(field)));
                    }
                }
                if (order.getIntValue("pay_state") == 1) {
                    paid(order);
                }
                return ok(order);
            }
            case "user_vouche_use": {
                JSONObject coupon = findIn(state.getJSONArray("coupons"), "key", p.get("key"));
                if (coupon == null) {
                    return ok("卡号不存在");
                }
                if (coupon.getBooleanValue("used")) {
                    return ok("该卡券已使用");
                }
                return ok(fields(coupon, "id", "price"));
            }
            case "order_use_voucher": {
                JSONObject order = findIn(state.getJSONArray("orders"), "id", p.get("order_id"));
                if (order == null) {
                    return fail("订单不存在");
                }
                for (Object id : JSON.parseArray(p.get("voucher_ids"))) {
                    JSONObject coupon = findIn(state.getJSONArray("coupons"), "id", (String) id);
                    if (coupon != null && !coupon.getBooleanValue("used")) {
                        coupon.put("used", true);
                        order.put("actual_price", Math.max(0, order.getIntValue("actual_price") - coupon.getIntValue("price")));
                        order.put("voucher_count", order.getIntValue("voucher_count") + coupon.getIntValue("price"));
                    }
                }
                return ok(order);
            }
            default:
                return fail("unknown functioncode " + code);
        }
    }

    private JSONObject findUser(String field, String value) {
        return findIn(state.getJSONArray("users"), field, value);
    }

    /** An account is named by its login name, phone number or e-mail. */
    private JSONObject findAccount(String name) {
        for (String field : new String[]{"login_name", "mobile_phone", "email"}) {
            JSONObject user = findUser(field, name);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    private JSONObject findBound(String openType, String unionId) {
        for (Object o : state.getJSONArray("users")) {
            JSONObject bindings = ((JSONObject) o).getJSONObject("bindings");
            if (bindings != null && unionId != null && unionId.equals(bindings.getString(openType))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject bind(JSONObject user, Map<String, String> p) {
        if (user.getJSONObject("bindings") == null) {
            user.put("bindings", new JSONObject());
        }
        user.getJSONObject("bindings").put(p.get("open_type"), p.get("unionid"));
        return verify(true, null).fluentPut("userinfo", new JSONObject().fluentPut("user_id", user.getString("id")));
    }

    private JSONObject addUser(String name, String pwdMd5, String phone, String email) {
        JSONArray users = state.getJSONArray("users");
        JSONObject user = new JSONObject();
        user.put("id", "u" + (1001 + users.size()));
        user.put("login_name", name);
        user.put("login_pwd", pwdMd5);
        for (String field : new String[]{"real_name", "location_area", "education", "description", "image"}) {
            user.put(field, "");
        }
        user.put("gender", -1);
        user.put("birthday", 0);
        user.put("mobile_phone", phone == null ? "" : phone);
        user.put("email", email == null ? "" : email);
        users.add(user);
        return user;
    }

    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        state.getJSONObject("codes").put(phone, code);
        state.getJSONObject("outbox").put(phone, code);
    }

    private boolean checkCode(String phone, String code) {
        return code != null && code.equals(state.getJSONObject("codes").getString(phone));
    }

    /** What the server would have sent to this phone number or e-mail address last. */
    public synchronized String lastSentTo(String address) {
        return state.getJSONObject("outbox").getString(address);
    }

    private JSONObject findCourse(String id) {
        return findIn(state.getJSONArray("courses"), "resource_id", id);
    }

    /** A course as the lists show it: CourseModel's fields and the home entries' resource_*. */
    private static JSONObject listing(JSONObject course) {
        JSONObject model = fields(course, "resource_id", "resource_type", "name", "image", "detail", "price",
                "original_price", "class_hour", "valid_data", "add_time_int", "org_id");
        model.put("resource_name", course.getString("name"));
        model.put("resource_image", course.getString("image"));
        return model;
    }

    private JSONArray listings(JSONArray ids) {
        JSONArray list = new JSONArray();
        for (Object id : ids) {
            list.add(listing(findCourse((String) id)));
        }
        return list;
    }

    private JSONArray resourceList(Map<String, String> p) {
        Set<String> nodes = new HashSet<>();
        if ("node".equals(p.get("target_type"))) {
            nodes.add(p.get("target_id"));
            JSONObject root = findIn(state.getJSONArray("nodes"), "node_id", p.get("target_id"));
            for (Object child : root == null ? new JSONArray() : root.getJSONArray("children")) {
                nodes.add(((JSONObject) child).getString("node_id"));
            }
        }
        String keyWord = p.get("key_word");
        List<JSONObject> found = new ArrayList<>();
        for (Object o : state.getJSONArray("courses")) {
            JSONObject course = (JSONObject) o;
            if ((nodes.isEmpty() || nodes.contains(course.getString("node_id")))
                    && (keyWord == null || course.getString("name").contains(keyWord) || course.getString("detail").contains(keyWord))) {
                found.add(course);
            }
        }
        String sortItem = p.get("sort_item");
        if ("top".equals(sortItem) || "price".equals(sortItem)) {
            Comparator<JSONObject> order = Comparator.comparingInt(c -> c.getIntValue(sortItem));
            found.sort("2".equals(p.get("sort_way")) ? order.reversed() : order);
        }
        JSONArray list = new JSONArray();
        for (JSONObject course : page(found, p)) {
            list.add(listing(course));
        }
        return list;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : all.size();
        int from = p.containsKey("page") ? (Integer.parseInt(p.get("page")) - 1) * limit : 0;
        return all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()));
    }

    private JSONObject findLink(String userId, String resourceId, int role) {
        for (Object o : state.getJSONArray("user_resources")) {
            JSONObject link = (JSONObject) o;
            if (link.getString("user_id").equals(userId) && link.getString("resource_id").equals(resourceId)
                    && link.getIntValue("role") == role) {
                return link;
            }
        }
        return null;
    }

    private static JSONObject link(String userId, String resourceId, int role) {
        return new JSONObject().fluentPut("user_id", userId).fluentPut("resource_id", resourceId).fluentPut("role", role)
                .fluentPut("add_time_int", System.currentTimeMillis() / 1000);
    }

    private JSONObject detail(String id, String userId) {
        JSONObject course = findCourse(id);
        if (course == null) {
            return fail("课程不存在");
        }
        JSONObject model = fields(course, "name", "org_id", "price", "original_price", "class_hour", "valid_data",
                "detail", "description", "preview", "study_type");
        model.put("id", id);
        model.put("has_study", userId != null && findLink(userId, id, 1) != null);
        model.put("is_store", userId != null && findLink(userId, id, 0) != null);
        if (course.containsKey("resource_list")) {
            JSONArray parts = new JSONArray();
            for (Object part : course.getJSONArray("resource_list")) {
                JSONObject c = findCourse((String) part);
                parts.add(fields(c, "name", "image").fluentPut("id", part));
            }
            model.put("resource_list", parts);
        }
        return ok(model);
    }

    /** A course's chapters, or those of every course in a program or class. */
    private JSONArray chapters(String targetId) {
        JSONObject target = findCourse(targetId);
        JSONArray courseIds = target != null && target.containsKey("resource_list")
                ? target.getJSONArray("resource_list") : new JSONArray().fluentAdd(targetId);
        JSONArray list = new JSONArray();
        for (Object courseId : courseIds) {
            JSONArray given = state.getJSONObject("chapters").getJSONArray((String) courseId);
            for (Object o : given == null ? new JSONArray() : given) {
                JSONObject parent = (JSONObject) o;
                JSONObject chapter = fields(parent, "chapter_id", "name", "index").fluentPut("course_id", courseId);
                JSONArray children = new JSONArray();
                for (Object c : parent.getJSONArray("children")) {
                    children.add(fields((JSONObject) c, "chapter_id", "name", "index", "is_free", "is_visible")
                            .fluentPut("parent_id", parent.getString("chapter_id")));
                }
                list.add(chapter.fluentPut("child_list", children));
            }
        }
        return list;
    }

    private JSONObject orderAdd(Map<String, String> p) {
        JSONObject course = findCourse(p.get("resource_id"));
        JSONObject user = findUser("id", p.get("user_id"));
        if (course == null || user == null) {
            return fail("课程或用户不存在");
        }
        JSONArray orders = state.getJSONArray("orders");
        for (Object o : orders) {
            JSONObject order = (JSONObject) o;
            if (order.getString("user_id").equals(user.getString("id"))
                    && order.getString("resource_id").equals(course.getString("resource_id"))
                    && order.getIntValue("pay_state") == 1) {
                return ok(order);
            }
        }
        long now = System.currentTimeMillis();
        JSONObject order = new JSONObject();
        order.put("id", "o" + (orders.size() + 1));
        order.put("order_number", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + (orders.size() + 1));
        order.put("add_time_str", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        order.put("pay_time_str", "");
        order.put("user_id", user.getString("id"));
        order.put("resource_id", course.getString("resource_id"));
        order.put("resource_type", course.getIntValue("resource_type"));
        order.put("resource_image", course.getString("image"));
        order.put("resource_name", course.getString("name"));
        order.put("mobile_phone", p.get("mobile_phone"));
        order.put("pay_way", Integer.parseInt(p.getOrDefault("pay_way", "0")));
        order.put("state", 1);
        order.put("pay_state", 0);
        order.put("price", course.getIntValue("price"));
        order.put("actual_price", course.getIntValue("price"));
        order.put("voucher_count", 0);
        orders.add(order);
        if (course.getIntValue("price") == 0) {
            order.put("pay_state", 1);
            paid(order);
        }
        return ok(order);
    }

    /** A paid order makes its course one of the user's courses. */
    private void paid(JSONObject order) {
        if (order.getString("pay_time_str").isEmpty()) {
            order.put("pay_time_str", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        if (findLink(order.getString("user_id"), order.getString("resource_id"), 1) == null) {
            state.getJSONArray("user_resources").add(link(order.getString("user_id"), order.getString("resource_id"), 1));
        }
    }

    private static JSONObject verify(boolean ok, String msg) {
        JSONObject record = new JSONObject().fluentPut("varify", ok);
        return msg == null ? record : record.fluentPut("msg", new JSONArray().fluentAdd(msg));
    }

    private static JSONObject findIn(JSONArray array, String field, String value) {
        for (Object o : array) {
            JSONObject item = (JSONObject) o;
            if (value != null && value.equals(item.getString(field))) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject fields(JSONObject from, String... names) {
        JSONObject copy = new JSONObject();
        for (String name : names) {
            copy.put(name, from.get(name));
        }
        return copy;
    }

    private static JSONObject publicUser(JSONObject user) {
        JSONObject copy = (JSONObject) user.clone();
        copy.remove("email");
        copy.remove("bindings");
        return copy;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
