/*
 * Every request runs through exchange, which drains the body and then checks failing, then serves
 * uploaded bytes on GET, then checks garbled, and only then passes POSTs under the API prefix to
 * answer, so failing also blocks image downloads while garbled does not. answer decodes the form,
 * reads register_data or else receive_data as the JSON model, and dispatches on the endpoint name,
 * changing the in-memory maps and id counters under the object's lock. The code expects send-otp
 * before complete-verification and login-user, and initial-reg before register-ad and final-reg;
 * only final-reg makes an ad complete, so get-data-on-range lists it only after that call.
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's HTTP API server, used by the tests and the README's start. It keeps
 * everything (users, ads, images and uploaded bytes) in memory, so all of it is gone on stop.
 *
 * Endpoints are POSTed to /api/web/v1/rentlals/&lt;name&gt; as UTF-8 form posts, except
 * image-upload, which is multipart/form-data with a file part "uploaded_file". Uploaded images
 * are served by GET /api/web/uploads/&lt;name&gt;. Answers are UTF-8 JSON or a plain number with
 * status 200; an unknown path answers 404. Requests are answered one at a time under this
 * object's lock. Passwords are kept as SHA-256 hex hashes, and that hash is what the app holds.
 */
public final class ApiServer {

    private static final String API = "/api/web/v1/rentlals/";
    private static final String UPLOADS = "/api/web/uploads/";
    private static final String SENDER_ID = "TESTIN";
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static final class User {
        final long id;
        final String phone, createdAt = now();
        String password, otp, verified = "0", updatedAt;
        User(long id, String phone) { this.id = id; this.phone = phone; }
    }

    private static final class Ad {
        final int id;
        final long registrationId;
        final String createdAt = now();
        String title, description, location, updatedAt;
        Integer type;
        Double price, lat, lng;
        boolean created, complete;
        final List<Integer> imageIds = new ArrayList<>();
        Ad(int id, long registrationId) { this.id = id; this.registrationId = registrationId; }
    }

    private static final class Image {
        final int id, adId;
        final String name;
        Image(int id, int adId, String name) { this.id = id; this.adId = adId; this.name = name; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new TreeMap<>();
    private final Map<Integer, Ad> ads = new TreeMap<>();
    private final Map<Integer, Image> images = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private volatile boolean failing, garbled;
    private long nextUserId = 1;
    private int nextAdId = 1, nextImageId = 1;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static ApiServer start() {
        try {
            return new ApiServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base address, http://127.0.0.1:&lt;port&gt;, to give the app as rentlal.server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** While failing, every request answers 500, as a server that has gone wrong does. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** While garbled, every API request answers 200 with an error page, as a server whose script broke does. */
    public void setGarbled(boolean garbled) {
        this.garbled = garbled;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (failing) {
                send(ex, 500, "text/plain; charset=UTF-8", bytes("failing"));
                return;
            }
            if (path.startsWith(UPLOADS) && method.equals("GET")) {
                byte[] image;
                synchronized (this) { image = uploads.get(path.substring(UPLOADS.length())); }
                if (image != null) send(ex, 200, "image/jpeg", image);
                else send(ex, 404, "text/plain; charset=UTF-8", bytes("not found"));
                return;
            }
            if (garbled) {
                send(ex, 200, "text/html; charset=UTF-8", bytes("<b>Fatal error</b>"));
                return;
            }
            Object answer = path.startsWith(API) && method.equals("POST")
                    ? answer(path.substring(API.length()), ex.getRequestHeaders().getFirst("Content-Type"), body) : null;
            if (answer == null) send(ex, 404, "text/plain; charset=UTF-8", bytes("not found"));
            else if (answer instanceof JsonElement) send(ex, 200, "application/json; charset=UTF-8", bytes(GSON.toJson(answer)));
            else send(ex, 200, "text/plain; charset=UTF-8", bytes(answer.toString()));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=UTF-8", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** The answer to one endpoint: a JsonObject, a number, or null for an unknown endpoint. */
    private synchronized Object answer(String name, String contentType, byte[] body) {
        if (name.equals("image-upload")) {
            byte[] file = filePart(contentType, body, "uploaded_file");
            if (file == null) return obj("code", 0);
            String imageName = UUID.randomUUID() + ".jpg";
            uploads.put(imageName, file);
            return obj("code", 1, "imageName", imageName);
        }
        Map<String, String> form = form(body);
        JsonObject data = json(form.getOrDefault("register_data", form.get("receive_data"))); // the posted JSON model
        switch (name) {
            case "send-otp": {
                String phone = str(data, "phoneNo");
                User u = userByPhone(phone);
                boolean forgotten = form.getOrDefault("is_forgettable_account", "").trim().equals("1");
                if (phone == null || !phone.matches("\\d{10}") || (forgotten && u == null)) return obj("code", -1);
                if (u == null) {
                    u = new User(nextUserId++, phone);
                    users.put(u.id, u);
                }
                u.otp = String.valueOf(1000 + random.nextInt(9000));
                u.updatedAt = now();
                return obj("code", 1, "payload", obj("senderId", SENDER_ID, "phoneNo", u.phone,
                        "registrationId", u.id, "otp", u.otp));
            }
            case "complete-verification": {
                User u = user(str(data, "id"));
                if (u == null || u.otp == null || !u.phone.equals(str(data, "phoneNo")) || !u.otp.equals(str(data, "otp"))) {
                    return obj("code", 0);
                }
                u.verified = "1";
                if (u.password == null) u.password = hash(UUID.randomUUID().toString().substring(0, 8));
                u.updatedAt = now();
                return obj("code", 1, "encryptPass", u.password);
            }
            case "login-user": {
                User u = userByPhone(str(data, "phoneNo"));
                String typed = str(data, "password");
                if (u == null) return obj("code", 0);
                if (typed == null || u.password == null || !u.password.equals(hash(typed))) return obj("code", -1);
                return obj("code", 1, "payload", userJson(u));
            }
            case "match-user": {
                User u = user(form.get("id"));
                if (u == null || u.password == null || !u.password.equals(form.get("password")) || !u.phone.equals(form.get("phone"))) {
                    return obj("code", 0);
                }
                return obj("code", 1, "payload", userJson(u));
            }
            case "change-password": {
                String password = form.get("new_password");
                if (password == null || password.isEmpty()) return obj("code", 0);
                User u = user(form.get("reg_id"));
                if (u == null) return obj("code", 2);
                u.password = hash(password);
                u.updatedAt = now();
                return obj("code", 1, "newPassword", u.password);
            }
            case "initial-reg": {
                User u = user(form.get("reg_id"));
                if (u == null) return -1;
                Ad ad = new Ad(nextAdId++, u.id);
                ads.put(ad.id, ad);
                return ad.id;
            }
            case "register-ad": {
                Ad ad = ad(str(data, "id"));
                String imageName = str(data, "imageName");
                if (ad == null || imageName == null) return -1;
                Image image = new Image(nextImageId++, ad.id, imageName);
                images.put(image.id, image);
                ad.imageIds.add(image.id);
                ad.created = true;
                return image.id;
            }
            case "delete-image": {
                Long id = toLong(form.get("id"));
                Image image = id == null ? null : images.remove(id.intValue());
                if (image == null) return -1;
                Ad ad = ads.get(image.adId);
                if (ad != null) ad.imageIds.remove(Integer.valueOf(image.id));
                return image.id;
            }
            case "final-reg": {
                Ad ad = ad(str(data, "id"));
                if (ad == null) return -1;
                Long type = toLong(str(data, "type"));
                ad.title = str(data, "Title");
                ad.description = str(data, "Description");
                ad.price = toDouble(str(data, "price"));
                ad.type = type == null ? null : type.intValue();
                ad.location = str(data, "location");
                ad.lat = toDouble(str(data, "lat"));
                ad.lng = toDouble(str(data, "lng"));
                ad.created = ad.complete = true;
                ad.updatedAt = now();
                return ad.id;
            }
            case "set-ad-incomplete": {
                Ad ad = ad(form.get("ad_id"));
                if (ad == null) return -1;
                ad.complete = false;
                return ad.id;
            }
            case "delete-ad": {
                Ad ad = ad(form.get("id"));
                if (ad == null) return 0;
                ads.remove(ad.id);
                for (Integer imageId : ad.imageIds) images.remove(imageId);
                return 1;
            }
            case "get-all-post": {
                User u = user(form.get("reg_id"));
                JsonArray payload = new JsonArray();
                for (Ad ad : ads.values()) {
                    if (u != null && ad.registrationId == u.id && ad.created) payload.add(adJson(ad));
                }
                return obj("code", 1, "payload", payload);
            }
            case "get-data-on-range":
                return dataOnRange(data);
            default:
                return null;
        }
    }

    /** Complete ads within range km of the point, nearest first, minus the excluded ids. */
    private JsonObject dataOnRange(JsonObject query) {
        Double lat = toDouble(str(query, "lat")), lng = toDouble(str(query, "lng"));
        Long range = toLong(str(query, "range")), startRange = toLong(str(query, "startRange")), limit = toLong(str(query, "limit"));
        Set<String> excluded = new HashSet<>();
        String excludedIds = str(query, "excludedIdString");
        if (excludedIds != null) for (String id : excludedIds.split(",")) excluded.add(id.trim());
        Map<Integer, Double> distance = new HashMap<>();
        List<Ad> found = new ArrayList<>();
        for (Ad ad : ads.values()) {
            if (lat == null || lng == null || !ad.complete || ad.lat == null || ad.lng == null
                    || excluded.contains(String.valueOf(ad.id))) continue;
            double km = haversineKm(lat, lng, ad.lat, ad.lng);
            if (range != null && km > range) continue;
            distance.put(ad.id, km);
            found.add(ad);
        }
        found.sort(Comparator.comparing(ad -> distance.get(ad.id)));
        found = found.subList(0, (int) Math.min(found.size(), limit == null ? 10 : Math.max(0, limit)));
        if (found.isEmpty()) return obj("code", 2);
        JsonArray payload = new JsonArray();
        for (Ad ad : found) {
            User owner = users.get(ad.registrationId);
            JsonObject o = adJson(ad);
            o.add("range", GSON.toJsonTree(range));
            o.addProperty("rangeString", (startRange == null ? 0 : startRange) + "-" + range);
            o.add("phone_no", GSON.toJsonTree(owner == null ? null : owner.phone));
            payload.add(o);
        }
        return obj("code", 1, "lastId", found.get(found.size() - 1).id, "payload", payload);
    }

    private static JsonObject userJson(User u) {
        return obj("id", u.id, "password", u.password, "phone", u.phone, "otp", u.otp,
                "verified", u.verified, "created_at", u.createdAt, "updated_at", u.updatedAt);
    }

    private JsonObject adJson(Ad ad) {
        JsonArray names = new JsonArray(), ids = new JsonArray();
        for (Integer imageId : ad.imageIds) {
            names.add(images.get(imageId).name);
            ids.add(imageId);
        }
        return obj("id", ad.id, "title", ad.title, "description", ad.description, "type", ad.type,
                "price", ad.price, "location", ad.location, "lat", ad.lat, "lng", ad.lng,
                "is_complete", ad.complete ? 1 : 0, "is_created", ad.created ? 1 : 0,
                "created_at", ad.createdAt, "updated_at", ad.updatedAt,
                "ad_image_data", obj("name", names, "id", ids));
    }

    /** A JSON object from key, value pairs; a null value becomes JSON null. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    private User user(String id) {
        Long key = toLong(id);
        return key == null ? null : users.get(key);
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private Ad ad(String id) {
        Long key = toLong(id);
        return key == null || key != key.intValue() ? null : ads.get(key.intValue());
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String hash(String password) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes(password))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON object in a form field; an empty object when it is missing or not an object. */
    private static JsonObject json(String text) {
        try {
            JsonElement e = text == null ? null : JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    /** A primitive member as text; null when it is missing, JSON null, an object or an array. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static Long toLong(String s) {
        Double d = toDouble(s);
        return d == null || d != Math.rint(d) ? null : d.longValue();
    }

    private static Double toDouble(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Fields of an application/x-www-form-urlencoded UTF-8 body. */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        try {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed body keeps the fields decoded before the bad one.
        }
        return fields;
    }

    /** The bytes of the multipart/form-data part named field, or null when there is none. */
    private static byte[] filePart(String contentType, byte[] body, String field) {
        Matcher m = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(contentType == null ? "" : contentType);
        if (!m.find()) return null;
        String delimiter = "--" + (m.group(1) != null ? m.group(1) : m.group(2));
        Pattern named = Pattern.compile("(?i)content-disposition:[^\\r\\n]*;\\s*name=\"?" + Pattern.quote(field) + "(\"|;|\\s|$)");
        // ISO-8859-1 maps each byte to one char, so string indexes are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int next = text.indexOf("\r\n" + delimiter, at + delimiter.length());
            int headersEnd = text.indexOf("\r\n\r\n", at);
            if (next < 0 || headersEnd < 0) return null;
            if (headersEnd < next && named.matcher(text.substring(at, headersEnd)).find()) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            at = next + 2;
        }
        return null;
    }
}
