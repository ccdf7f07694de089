/*
 * Serves an HTTP API on the loopback address, keeping accounts, feedback, Wi-Fi device lists and
 * uploaded images in memory and reading energy history and downloadable files from the data
 * folder. handle sends /UploadedFile/ paths to images stored by an upload and /files/ paths to the
 * files folder, looked up by bare file name. Every other request has its query string and its
 * form, JSON or multipart body merged into one parameter map, which answer handles while holding
 * the object's lock that also guards the shared maps. answer finds the account by user name or
 * e-mail address and handles signup and the three password routes without a password check. It
 * then requires a matching password for the remaining /api/ paths and the image upload; energy
 * answers sum energy.csv readings into hour, day or month buckets in the requested time zone. An
 * unknown path gets 404 and a RuntimeException gets 500.
 */
package com.rallador.stub.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the cloud server that RecHttpApi talks to (accounts, feedback, Wi-Fi device list,
 * device pictures, energy history, app update files). State is kept in memory.
 *
 * Data folder: {@code energy.csv} with lines {@code MAC,time,kWh} ("#" starts a comment; MAC "*"
 * matches every device; time is epoch seconds, or when zero or negative, seconds before now), and
 * {@code files/} served as {@code /files/<name>}.
 */
public class CloudServer implements HttpHandler {
    // Codes of flemwifi/entity/ResultCode
    private static final int EXCEPTION = 1;
    private static final int USERNAME_EXIST = 10;
    private static final int EMAIL_NOT_EXIST = 11;
    private static final int USERNAME_OR_PASSWORD_ERROR = 12;
    private static final int UPLOAD_IMAGE_ERROR = 15;
    private static final int USERNAME_OR_MAC_ERROR = 16;
    private static final String[] DEVICE_FIELDS = {"macAddress", "deviceType", "authCode", "companyCode",
            "deviceName", "deviceName2", "imageName", "imageName2"};

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextFeedbackId = 1;

    /** An account and what it owns. */
    private static class User {
        String password;
        String email;
        final Map<String, JSONObject> devices = new LinkedHashMap<>();
        final List<JSONObject> feedback = new ArrayList<>();
    }

    private CloudServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    /** Starts a server on the port (0 picks a free one) with the given data folder. */
    public static CloudServer start(int port, File dataDir) throws IOException {
        CloudServer cloudServer = new CloudServer(port, dataDir);
        cloudServer.server.start();
        return cloudServer;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Arguments: port [data folder, default stubs/cloud]. */
    public static void main(String[] args) throws IOException {
        CloudServer cloudServer = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/cloud"));
        System.out.println("Cloud stand-in on http://127.0.0.1:" + cloudServer.getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/UploadedFile/")) {
                byte[] image;
                synchronized (this) {
                    image = images.get(path.substring("/UploadedFile/".length()));
                }
                send(exchange, image == null ? 404 : 200, "application/octet-stream", image);
            } else if (path.startsWith("/files/")) {
                File file = new File(new File(dataDir, "files"), new File(path.substring("/files/".length())).getName());
                send(exchange, file.isFile() ? 200 : 404, "application/octet-stream",
                        file.isFile() ? Files.readAllBytes(file.toPath()) : null);
            } else {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> uploads = new HashMap<>();
                readParams(exchange, params, uploads);
                JSONObject answer;
                synchronized (this) {
                    answer = answer(path, params, uploads);
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain", null);
                } else {
                    send(exchange, 200, "application/json;charset=utf-8",
                            answer.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", null);
        }
    }

    /** The JSON answer for an API path, or null for an unknown path. */
    private JSONObject answer(String path, Map<String, String> params, Map<String, byte[]> uploads) {
        String username = value(params, "username");
        User user = users.get(username);
        // An account is named by its user name or its e-mail address.
        for (User other : users.values()) {
            if (user == null && !username.isEmpty() && username.equals(other.email)) {
                user = other;
            }
        }
        switch (path) {
            case "/api/account/signup":
                if (username.isEmpty() || value(params, "password").isEmpty()) {
                    return failure(EXCEPTION);
                }
                if (user != null) {
                    return failure(USERNAME_EXIST);
                }
                user = new User();
                user.password = value(params, "password");
                user.email = value(params, "email");
                users.put(username, user);
                return success();
            case "/api/account/password/forget":
                return user == null ? failure(EMAIL_NOT_EXIST) : success();
            case "/api/account/password/change":
                if (user == null || !user.password.equals(value(params, "old_password"))) {
                    return failure(USERNAME_OR_PASSWORD_ERROR);
                }
                user.password = value(params, "new_password");
                return success();
            case "/api/account/password/reset":
                String mac = plainMac(value(params, "macAddress"));
                boolean owned = false;
                if (user != null) {
                    for (String deviceMac : user.devices.keySet()) {
                        owned |= plainMac(deviceMac).equals(mac) && !mac.isEmpty();
                    }
                }
                if (!owned) {
                    return failure(USERNAME_OR_MAC_ERROR);
                }
                user.password = value(params, "newPassword");
                return success();
            default:
                break;
        }
        if (!path.startsWith("/api/") && !path.equals("/device/image/upload")) {
            return null;
        }
        if (user == null || !user.password.equals(value(params, "password"))) {
            return failure(USERNAME_OR_PASSWORD_ERROR);
        }
        JSONObject result = success();
        switch (path) {
            case "/api/account/login":
                return result;
            case "/api/feedback/add":
                JSONObject feedback = new JSONObject(true);
                feedback.put("id", nextFeedbackId++);
                feedback.put("content", value(params, "content"));
                feedback.put("feedbackTime", System.currentTimeMillis());
                feedback.put("reply", "");
                feedback.put("replyTime", 0L);
                user.feedback.add(feedback);
                return result;
            case "/api/feedback/delete":
                for (Iterator<JSONObject> it = user.feedback.iterator(); it.hasNext(); ) {
                    if (it.next().getString("id").equals(value(params, "id"))) {
                        it.remove();
                        return result;
                    }
                }
                return failure(EXCEPTION);
            case "/api/feedback/list":
                result.put("list", new JSONArray(new ArrayList<Object>(user.feedback)));
                return result;
            case "/api/device/wifi/list":
                result.put("list", new JSONArray(new ArrayList<Object>(user.devices.values())));
                return result;
            case "/api/device/wifi/edit":
                if (value(params, "macAddress").isEmpty()) {
                    return failure(EXCEPTION);
                }
                JSONObject device = new JSONObject(true);
                for (String field : DEVICE_FIELDS) {
                    device.put(field, value(params, field));
                }
                device.put("orderNumber", number(params, "orderNumber", 0));
                user.devices.put(device.getString("macAddress"), device);
                return result;
            case "/api/device/wifi/delete":
                user.devices.remove(value(params, "macAddress"));
                return result;
            case "/device/image/upload":
                if (value(params, "imageName").isEmpty() || uploads.isEmpty()) {
                    return failure(UPLOAD_IMAGE_ERROR);
                }
                images.put(value(params, "imageName"), uploads.values().iterator().next());
                return result;
            case "/api/device/watt":
                result.put("data", energy(params, Calendar.HOUR_OF_DAY, 24));
                return result;
            case "/api/device/energy/day":
                result.put("data", energy(params, Calendar.DAY_OF_MONTH, number(params, "days", 30)));
                return result;
            case "/api/device/energy/month":
                result.put("data", energy(params, Calendar.MONTH, 12));
                return result;
            default:
                return null;
        }
    }

    /**
     * Sums the readings of the device in the last {@code count} hours, days or months (the current
     * one included, oldest first), as [{"<hour, day of month or month>": kWh}, ...].
     */
    private JSONArray energy(Map<String, String> params, int field, int count) {
        String timeZone = value(params, "timeZone");
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone.isEmpty() ? "UTC" : timeZone));
        long now = cal.getTimeInMillis();
        if (field == Calendar.MONTH) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (field != Calendar.HOUR_OF_DAY) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
        }
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(field, 1 - count);
        long[] starts = new long[count + 1];
        int[] keys = new int[count];
        for (int i = 0; i < count; i++) {
            starts[i] = cal.getTimeInMillis();
            keys[i] = cal.get(field) + (field == Calendar.MONTH ? 1 : 0);
            cal.add(field, 1);
        }
        starts[count] = cal.getTimeInMillis();
        double[] sums = new double[count];
        String mac = plainMac(value(params, "macAddress"));
        for (String[] reading : readings()) {
            long time = Long.parseLong(reading[1].trim()) * 1000;
            time = time <= 0 ? now + time : time;
            if ((reading[0].equals("*") || plainMac(reading[0]).equals(mac)) && time >= starts[0] && time <= now) {
                int i = count - 1;
                while (time < starts[i]) {
                    i--;
                }
                sums[i] += Double.parseDouble(reading[2].trim());
            }
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < count; i++) {
            JSONObject point = new JSONObject();
            point.put(String.valueOf(keys[i]), Math.round(sums[i] * 1000) / 1000.0);
            data.add(point);
        }
        return data;
    }

    /** The lines of energy.csv split at commas (none if the file is missing). */
    private List<String[]> readings() {
        List<String[]> readings = new ArrayList<>();
        File file = new File(dataDir, "energy.csv");
        if (file.isFile()) {
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String[] reading = line.trim().split(",");
                    if (!line.trim().startsWith("#") && reading.length == 3) {
                        readings.add(reading);
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return readings;
    }

    /** Collects the query string and the body (form, JSON or multipart) into params; file parts go into uploads. */
    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> uploads)
            throws IOException {
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        contentType = contentType == null ? "" : contentType;
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""),
                    params, uploads);
        } else if (text.startsWith("{")) {
            for (Map.Entry<String, Object> entry : JSON.parseObject(text).entrySet()) {
                params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
        } else {
            parseForm(text, params);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body; parts with a filename are uploads, the others text fields. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, byte[]> uploads) {
        // ISO-8859-1 maps every byte to one char, so file bytes survive the round trip.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(headers, "filename") != null) {
                uploads.put(name == null ? "file" : name, bytes);
            } else if (name != null) {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** The quoted value of {@code key="..."} in the part headers, or null. */
    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    private static String value(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private static int number(Map<String, String> params, String name, int fallback) {
        try {
            return Integer.parseInt(value(params, name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A MAC without colons, upper-case. */
    private static String plainMac(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    private static JSONObject success() {
        JSONObject result = new JSONObject(true);
        result.put("success", true);
        return result;
    }

    private static JSONObject failure(int code) {
        JSONObject result = new JSONObject(true);
        result.put("success", false);
        result.put("code", code);
        return result;
    }
}
