/*
 * Stands in for the app's backend: the institute server's api/911_cellular.php?api_name=...
 * calls and the files it links to. It is an HTTP server on a free loopback port. Its state
 * lives in memory and is seeded from stubs/backend/seed.json, where "{self}" is replaced by the
 * server's own address. Files named in the seed are served from stubs/backend/files/.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {

    private static final String SEED = "stubs/backend/seed.json";
    private static final String FILES = "stubs/backend/files/";

    /** One api_name: reads the request's parameters, answers a Map, List or JSON value. */
    private interface Api {
        Object call(Map<String, String> p) throws Exception;
    }

    private final Map<String, Api> mApis = new HashMap<>();
    private final HttpServer mServer;
    private final String mUrl;
    private final JSONObject mSeed;
    private final Map<String, JSONObject> mInstitutes = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> mUsers = new LinkedHashMap<>();
    private final Map<String, byte[]> mUserPics = new HashMap<>();
    private final Map<String, Map<String, Object>> mPanics = new HashMap<>();
    private final Map<String, Map<String, Object>> mCrons = new HashMap<>();
    private final List<Map<String, Object>> mCheckIns = new ArrayList<>();
    /** Oldest first; lists are answered newest first. */
    private final List<Map<String, Object>> mNotifications = new ArrayList<>();
    /** How many times each api_name has been called. */
    private final Map<String, Integer> mCalls = new HashMap<>();
    /** The file part of the multipart request being answered. */
    private byte[] mUpload;
    private int mLastId = 100;

    private BackendStandIn() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
        mSeed = new JSONObject(seed.replace("{self}", mUrl));
        for (JSONObject inst : each(mSeed.getJSONArray("institutes"))) {
            mInstitutes.put(inst.getString("inst_id"), inst);
        }
        for (JSONObject user : each(mSeed.getJSONArray("users"))) {
            Map<String, Object> u = new LinkedHashMap<>();
            for (Iterator<String> k = user.keys(); k.hasNext(); ) {
                String key = k.next();
                u.put(key, user.getString(key));
            }
            mUsers.put(user.getString("user_id"), u);
        }
        // The seed's notifications are sent to a zone, not to a user: they are in no user's list.
        for (JSONObject n : each(mSeed.getJSONArray("notifications"))) {
            mNotifications.add(pick(n, "notification_id", "type", "title", "extra_text", "date", "inst_id", "zone_id", "attachment"));
        }

        mApis.put("AllInstitution", this::allInstitution);
        mApis.put("getZone", this::getZone);
        mApis.put("AllInst_id", this::instituteDetail);
        mApis.put("getMobCarrier", p -> mSeed.getJSONArray("mobile_carriers"));
        mApis.put("InsertUser", this::insertUser);
        mApis.put("UserPic", this::userPic);
        mApis.put("getdetails", this::userDetails);
        mApis.put("updateapp", this::userDetails);
        mApis.put("situational_awareness", this::noiseSettings);
        mApis.put("apiapp_androidversions", p -> map("latest_version", mSeed.getString("latest_version")));
        mApis.put("getincidenttypes", p -> map("incident_types", institute(p).getJSONArray("incident_types")));
        mApis.put("PanicbuttonIns", p -> panic(p, "police_phone"));
        mApis.put("callcampussafety", p -> panic(p, "campus_safety_phone"));
        mApis.put("statusapi", this::panicStatus);
        mApis.put("updatePanic", this::panicLocation);
        mApis.put("SafetyCheckIn", this::safetyCheckIn);
        mApis.put("SaftyCron", this::safetyCron);
        mApis.put("getNotificationRecors", this::notifications);
        mApis.put("getNotificationDetail", p -> notificationAnswer(notification(p.get("notification_id"))));
        mApis.put("push_notification_extra", this::latestNotification);
        mApis.put("delete_notification", p -> success(mNotifications.remove(notification(p.get("notification_id")))));
        mApis.put("iamok", this::iAmOk);
        mApis.put("checkEmergencyResponseCatStatus",
                p -> map("status", categories(p).isEmpty() ? "Inactive" : "Active"));
        mApis.put("emergency_response_category", this::categories);
        mApis.put("emergency_response", this::emergencyItems);
        mApis.put("request_transport_contact_num", this::transportContact);
        mApis.put("getBusRoute", this::busRoutes);
        mApis.put("getBusLocations", this::busLocations);
        mApis.put("busCurrentLocation", this::busPosition);
        mApis.put("crime_map", this::crimeReports);

        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a stand-in on a free loopback port, seeded afresh. */
    public static BackendStandIn start() {
        try {
            return new BackendStandIn();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String url() {
        return mUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Adds a notification for a user, as the institute's side would send it. Returns its
     * notification_id.
     */
    public synchronized String addNotification(String userId, String type, String message) {
        Map<String, Object> user = mUsers.get(userId);
        String id = nextId();
        mNotifications.add(map("notification_id", id, "user_id", userId, "type", type,
                "title", message, "extra_text", message, "date", now(),
                "inst_id", user == null ? "" : s(user, "inst_id"),
                "zone_id", user == null ? "" : s(user, "zone_id"), "seen", false));
        return id;
    }

    /** Whether an "I'm OK" (iamok) answered the notification. */
    public synchronized boolean answeredOk(String notificationId) {
        Map<String, Object> n = notification(notificationId);
        return n != null && n.get("iamok") != null;
    }

    /** Ends a panic from the institute's side: statusapi stops reporting it live. */
    public synchronized void endPanic(String panicId) {
        Map<String, Object> panic = mPanics.get(panicId);
        if (panic != null) {
            panic.put("status", "Closed");
        }
    }

    /** What the backend holds for a user (as InsertUser sent it), or null. */
    public synchronized Map<String, Object> user(String userId) {
        Map<String, Object> user = mUsers.get(userId);
        return user == null ? null : new LinkedHashMap<>(user);
    }

    /** A copy of a recorded panic (its parameters, status, reports and locations), or null. */
    public synchronized Map<String, Object> panicRecord(String panicId) {
        Map<String, Object> panic = mPanics.get(panicId);
        if (panic == null) {
            return null;
        }
        Map<String, Object> copy = new LinkedHashMap<String, Object>(panic);
        copy.put("reports", new ArrayList<Object>((List<?>) panic.get("reports")));
        copy.put("locations", new ArrayList<Object>((List<?>) panic.get("locations")));
        return copy;
    }

    /** The headshot UserPic stored for a user, or null. */
    public synchronized byte[] userPic(String userId) {
        return mUserPics.get(userId);
    }

    /** The panics recorded so far, each with the parameters it was sent with. */
    public synchronized List<Map<String, Object>> panics() {
        return new ArrayList<>(mPanics.values());
    }

    /** The SafetyCheckIn calls received, oldest first. */
    public synchronized List<Map<String, Object>> checkIns() {
        return new ArrayList<>(mCheckIns);
    }

    /** The cron SaftyCron opened under the id (its state, locations and refused posts), or null. */
    public synchronized Map<String, Object> cron(String cronId) {
        Map<String, Object> cron = mCrons.get(cronId);
        return cron == null ? null : new LinkedHashMap<>(cron);
    }

    /** Changes one of an institute's app settings, as its administrator would. */
    public synchronized void setAppSetting(String instId, String key, String value) throws Exception {
        mInstitutes.get(instId).getJSONObject("app_setting").put(key, value);
    }

    /** How many calls of the api_name the stand-in has answered. */
    public synchronized int calls(String apiName) {
        return mCalls.getOrDefault(apiName, 0);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("/911_cellular.php")) {
                Object answer = answer(ex.getRequestURI().getRawQuery(), body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
                if (answer == null) {
                    code = 404;
                    answer = map("error", "unknown api_name");
                }
                out = json(answer).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && new File(FILES + path.substring(7)).isFile()) {
                out = Files.readAllBytes(Paths.get(FILES + path.substring(7)));
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf"
                        : path.endsWith(".html") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
            } else {
                code = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Reads the query and the form or multipart body, then runs the api_name's handler. */
    private synchronized Object answer(String query, byte[] body, String contentType) throws Exception {
        Map<String, String> p = new HashMap<>();
        mUpload = null;
        parseForm(query, p);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType, p);
        } else {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
        }
        Api api = mApis.get(p.get("api_name"));
        mCalls.merge(s(p, "api_name"), 1, Integer::sum);
        return api == null ? null : api.call(p);
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts become parameters; the part with a filename becomes mUpload. */
    private void parseMultipart(byte[] body, String contentType, Map<String, String> p) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0]
                .replace("\"", "").trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            String name = head < 0 ? null : attribute(part.substring(0, head), "name");
            if (name == null) {
                continue;
            }
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(part.substring(0, head), "filename") != null) {
                mUpload = bytes;
            } else {
                p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- institutes and users

    /** AllInstitution: every institute, after a status element that the app skips. */
    private Object allInstitution(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        list.add(map("success", "1"));
        for (JSONObject inst : mInstitutes.values()) {
            Map<String, Object> o = pick(inst, "inst_id", "inst_name", "server_url", "duration", "video_status",
                    "welcome_text", "latitude", "longitude", "mass_notification_system", "hexa_color_text",
                    "hexa_color", "button_color", "display_in_911shield");
            o.put("app_setting", map("android_header_logo", setting(inst, "android_header_logo")));
            list.add(o);
        }
        return map("AllInstitution_name", list);
    }

    /** getZone: the institute's zones after a status element; "0" when it has none. */
    private Object getZone(Map<String, String> p) throws Exception {
        JSONObject inst = institute(p);
        List<Object> list = new ArrayList<>();
        list.add(map("success", inst.getJSONArray("zones").length() > 0 ? "1" : "0"));
        for (JSONObject zone : each(inst.getJSONArray("zones"))) {
            Map<String, Object> z = pick(zone, "zone_id", "zone_name", "inst_status");
            z.putAll(pick(inst, "inst_id", "inst_name"));
            list.add(z);
        }
        return map("ZoneDetail", list);
    }

    /** AllInst_id: branding and addresses of one institute. */
    private Object instituteDetail(Map<String, String> p) throws Exception {
        JSONObject inst = institute(p);
        Map<String, Object> d = pick(inst, "customtitle_app", "custom_welcome", "R", "G", "B",
                "R_text", "G_text", "B_text", "server_url", "logo");
        d.put("android_header_logo", setting(inst, "android_header_logo"));
        return map("InstitutionDetail", list(d));
    }

    /** situational_awareness: the institute's noise-detection settings. */
    private Object noiseSettings(Map<String, String> p) throws Exception {
        Map<String, Object> n = pick(institute(p).getJSONObject("noise"), "decible_level",
                "run_feature_every_seconds", "run_feature_for_seconds", "on_off_val", "admin_val");
        n.put("crime_map_title", setting(institute(p), "crime_map_title"));
        return n;
    }

    /**
     * InsertUser: registers the user, or updates the one registered from the same device (UDID),
     * and answers like getdetails.
     */
    private Object insertUser(Map<String, String> p) {
        JSONObject inst = mInstitutes.get(s(p, "inst_id"));
        if (inst == null) {
            return map("InsertUpdateUser", list(map("success", "0")));
        }
        Map<String, Object> user = userByUdid(s(p, "UDID"));
        if (user == null) {
            user = map("user_id", nextId());
            mUsers.put(s(user, "user_id"), user);
        }
        user.putAll(p);
        user.remove("api_name");
        return userAnswer(user, inst);
    }

    /** getdetails (user_id) and updateapp (user_id or udid): the user and the institute's settings. */
    private Object userDetails(Map<String, String> p) {
        Map<String, Object> user = mUsers.get(s(p, "user_id"));
        if (user == null) {
            user = userByUdid(s(p, "udid"));
        }
        JSONObject inst = mInstitutes.get(s(p, "inst_id"));
        return user == null || inst == null ? map("InsertUpdateUser", list(map("success", "0")))
                : userAnswer(user, inst);
    }

    private Object userAnswer(Map<String, Object> user, JSONObject inst) {
        Map<String, Object> a = new LinkedHashMap<>(user);
        a.put("success", "1");
        a.putAll(pick(inst, "customtitle_app", "police_phone", "fire_phone", "medical_phone", "hexa_color",
                "hexa_color_text", "button_color", "agency_name"));
        a.put("app_setting", inst.opt("app_setting"));
        a.put("incidents_types", inst.opt("incident_types"));
        return map("InsertUpdateUser", list(a));
    }

    /** UserPic: keeps the uploaded headshot for the device's user. */
    private Object userPic(Map<String, String> p) {
        Map<String, Object> user = userByUdid(s(p, "udid"));
        if (mUpload != null) {
            mUserPics.put(user == null ? s(p, "udid") : s(user, "user_id"), mUpload);
        }
        return success(mUpload != null);
    }

    // ---------------------------------------------------------------- emergencies

    /** PanicbuttonIns and callcampussafety: records a live panic and answers the number to dial. */
    private Object panic(Map<String, String> p, String contactKey) {
        JSONObject inst = mInstitutes.get(s(p, "inst_id"));
        if (inst == null) {
            return map("Insert", list(map("last_insert_id", "0", "success", "0")));
        }
        String id = nextId();
        Map<String, Object> panic = new LinkedHashMap<String, Object>(p);
        panic.put("panic_id", id);
        panic.put("status", "Live");
        panic.put("locations", new ArrayList<Object>());
        panic.put("reports", new ArrayList<Object>());
        mPanics.put(id, panic);
        return map("Insert", list(map("last_insert_id", id, "success", "1", "contact", inst.optString(contactKey))));
    }

    /**
     * statusapi: records the status_map reported; "Expired" or "Deactivated" ends a live panic;
     * success is "1" while the panic is live and "0" once it has ended (here or by endPanic).
     */
    @SuppressWarnings("unchecked")
    private Object panicStatus(Map<String, String> p) {
        Map<String, Object> panic = mPanics.get(s(p, "panic_id"));
        if (panic != null) {
            ((List<Object>) panic.get("reports")).add(s(p, "status_map"));
        }
        if (panic != null && "Live".equals(panic.get("status")) && !"Live".equals(s(p, "status_map"))) {
            panic.put("status", s(p, "status_map"));
        }
        String status = panic == null ? "" : s(panic, "status");
        return map("InsertUpdateStatusmap", list(map("success", "Live".equals(status) ? "1" : "0",
                "panic_id", s(p, "panic_id"), "status", status)));
    }

    /** updatePanic: appends a location to a live panic. */
    @SuppressWarnings("unchecked")
    private Object panicLocation(Map<String, String> p) {
        Map<String, Object> panic = mPanics.get(s(p, "panicid"));
        boolean live = panic != null && "Live".equals(panic.get("status"));
        if (live) {
            ((List<Object>) panic.get("locations")).add(map("latitude", s(p, "latitude"),
                    "longitude", s(p, "longitude"), "mac_address", s(p, "mac_address"),
                    "sendmail", s(p, "sendmail"), "date", now()));
        }
        return success(live);
    }

    /** SafetyCheckIn: records the check-in; it reaches someone only if the user has a contact. */
    private Object safetyCheckIn(Map<String, String> p) {
        Map<String, Object> user = userByUdid(s(p, "udid"));
        boolean sent = user != null && !(s(user, "contact1") + s(user, "contact2") + s(user, "contact3")).isEmpty();
        Map<String, Object> checkIn = new LinkedHashMap<String, Object>(p);
        checkIn.put("sent", sent);
        checkIn.put("date", now());
        mCheckIns.add(checkIn);
        return success(sent);
    }

    /**
     * SaftyCron: status 1 opens a cron, 2 adds a location, -1 marks it expired, 0 closes it. A post
     * to a cron that is no longer open is refused and counted.
     */
    @SuppressWarnings("unchecked")
    private Object safetyCron(Map<String, String> p) {
        Map<String, Object> location = map("latitude", s(p, "latitude"), "longitude", s(p, "longitude"), "date", now());
        if ("1".equals(s(p, "status"))) {
            Map<String, Object> cron = new LinkedHashMap<String, Object>(p);
            cron.put("cronid", nextId());
            cron.put("state", "open");
            cron.put("refused", 0);
            cron.put("locations", new ArrayList<Object>(list(location)));
            mCrons.put(s(cron, "cronid"), cron);
            return map("cronid", cron.get("cronid"), "success", "1");
        }
        Map<String, Object> cron = mCrons.get(s(p, "cronid"));
        boolean open = cron != null && "open".equals(cron.get("state"));
        if (open) {
            ((List<Object>) cron.get("locations")).add(location);
            if ("0".equals(s(p, "status"))) {
                cron.put("state", "closed");
            } else if ("-1".equals(s(p, "status"))) {
                cron.put("state", "expired");
                cron.put("describe_activity", s(p, "describe_activity"));
            }
        } else if (cron != null) {
            cron.put("refused", (Integer) cron.get("refused") + 1);
        }
        return map("cronid", s(p, "cronid"), "success", open ? "1" : "0");
    }

    // ---------------------------------------------------------------- notifications

    /** getNotificationRecors: the user's notifications, newest first; type=reset marks them seen. */
    private Object notifications(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        int unseen = 0;
        for (int i = mNotifications.size() - 1; i >= 0; i--) {
            Map<String, Object> n = mNotifications.get(i);
            if (s(n, "user_id").equals(s(p, "user_id"))) {
                list.add(pick(n, "type", "date", "notification_id"));
                unseen += Boolean.TRUE.equals(n.get("seen")) ? 0 : 1;
                if ("reset".equals(s(p, "type"))) {
                    n.put("seen", true);
                }
            }
        }
        return map("Counter", "reset".equals(s(p, "type")) ? 0 : unseen, "notifications", list);
    }

    /** push_notification_extra: whether the newest notification for the institute and zone has an attachment. */
    private Object latestNotification(Map<String, String> p) {
        for (int i = mNotifications.size() - 1; i >= 0; i--) {
            Map<String, Object> n = mNotifications.get(i);
            if (s(n, "inst_id").equals(s(p, "inst_id")) && sharesZone(s(n, "zone_id"), s(p, "zone_id"))) {
                return map("success", "1", "attachment", "1".equals(n.get("attachment")) ? "1" : "0");
            }
        }
        return notificationAnswer(null);
    }

    /** iamok: records the user's answer to a notification. */
    private Object iAmOk(Map<String, String> p) {
        Map<String, Object> n = notification(p.get("notification_id"));
        if (n != null) {
            n.put("iamok", s(p, "udid"));
        }
        return success(n != null);
    }

    private Object notificationAnswer(Map<String, Object> n) {
        if (n == null) {
            return map("success", "0");
        }
        n.put("seen", true);
        return map("success", "1", "notifications", pick(n, "notification_id", "type", "title", "extra_text", "date"));
    }

    private Map<String, Object> notification(String id) {
        for (Map<String, Object> n : mNotifications) {
            if (s(n, "notification_id").equals(id)) {
                return n;
            }
        }
        return null;
    }

    /** Zone lists are comma-separated; an empty one means the whole institute. */
    private static boolean sharesZone(String a, String b) {
        if (a.isEmpty() || b.isEmpty()) {
            return true;
        }
        for (String zone : a.split(",")) {
            if (Arrays.asList(b.split(",")).contains(zone)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- resources, shuttle, crime map

    /** emergency_response_category: the institute's categories. */
    private List<Object> categories(Map<String, String> p) throws Exception {
        List<Object> list = new ArrayList<>();
        for (JSONObject c : each(mSeed.getJSONArray("emergency_categories"))) {
            if (c.getString("inst_id").equals(s(p, "inst_id"))) {
                list.add(pick(c, "id", "name", "inst_id", "icon", "created"));
            }
        }
        return list;
    }

    /** emergency_response: the institute's items, of one category when category_id is given. */
    private Object emergencyItems(Map<String, String> p) throws Exception {
        List<Object> list = new ArrayList<>();
        for (JSONObject item : each(mSeed.getJSONArray("emergency_items"))) {
            if (item.getString("inst_id").equals(s(p, "inst_id"))
                    && (s(p, "category_id").isEmpty() || item.getString("category_id").equals(s(p, "category_id")))) {
                list.add(pick(item, "id", "title", "description", "icon", "file", "url"));
            }
        }
        return list;
    }

    /** request_transport_contact_num: the institute's transport number, if it has one. */
    private Object transportContact(Map<String, String> p) throws Exception {
        String contact = institute(p).optString("transport_phone");
        return contact.isEmpty() ? map() : map("contact", contact);
    }

    private Object busRoutes(Map<String, String> p) throws Exception {
        List<Object> list = new ArrayList<>();
        for (JSONObject route : each(mSeed.getJSONArray("bus_routes"))) {
            if (route.getString("inst_id").equals(s(p, "inst_id"))) {
                list.add(pick(route, "id", "name"));
            }
        }
        return list;
    }

    /** getBusLocations: the route's stops with their pickup times ("HH:mm"). */
    private Object busLocations(Map<String, String> p) throws Exception {
        List<Object> list = new ArrayList<>();
        for (JSONObject stop : each(busStops(s(p, "bus_id")))) {
            Map<String, Object> o = pick(stop, "id", "location_name", "location_info", "lat", "long", "pickup_time");
            o.put("bus_id", s(p, "bus_id"));
            list.add(o);
        }
        return list;
    }

    /** busCurrentLocation: the bus goes round its route's stops, one stop a minute. */
    private Object busPosition(Map<String, String> p) throws Exception {
        JSONArray stops = busStops(s(p, "bus_id"));
        if (stops.length() == 0) {
            return map();
        }
        JSONObject at = stops.getJSONObject((int) (System.currentTimeMillis() / 60000 % stops.length()));
        return map("data", pick(at, "lat", "long"));
    }

    private JSONArray busStops(String busId) throws Exception {
        for (JSONObject route : each(mSeed.getJSONArray("bus_routes"))) {
            if (route.getString("id").equals(busId)) {
                return route.getJSONArray("locations");
            }
        }
        return new JSONArray();
    }

    /** crime_map: the institute's crime reports (start_date "yyyy-MM-dd"). */
    private Object crimeReports(Map<String, String> p) throws Exception {
        List<Object> list = new ArrayList<>();
        for (JSONObject report : each(mSeed.getJSONArray("crime_reports"))) {
            if (report.getString("inst_id").equals(s(p, "inst_id"))) {
                list.add(pick(report, "lat", "long", "title", "description", "start_date", "marker"));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- helpers

    /** The request's institute; an unknown inst_id fails the call (HTTP 500). */
    private JSONObject institute(Map<String, String> p) {
        JSONObject inst = mInstitutes.get(s(p, "inst_id"));
        if (inst == null) {
            throw new IllegalArgumentException("unknown inst_id " + s(p, "inst_id"));
        }
        return inst;
    }

    private static String setting(JSONObject inst, String key) {
        return inst.optJSONObject("app_setting").optString(key);
    }

    private Map<String, Object> userByUdid(String udid) {
        for (Map<String, Object> user : mUsers.values()) {
            if (!udid.isEmpty() && udid.equals(user.get("UDID"))) {
                return user;
            }
        }
        return null;
    }

    private String nextId() {
        return String.valueOf(++mLastId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Map<String, Object> success(boolean ok) {
        return map("success", ok ? "1" : "0");
    }

    private static String s(Map<String, ?> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The named keys of a seed object or record that it has. */
    private static Map<String, Object> pick(Object from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : keys) {
            Object v = from instanceof JSONObject ? ((JSONObject) from).opt(key) : ((Map<?, ?>) from).get(key);
            if (v != null) {
                m.put(key, v);
            }
        }
        return m;
    }

    private static List<JSONObject> each(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** Maps and lists (which may hold seed JSON) as JSON text. */
    private static String json(Object answer) {
        if (answer instanceof Map) {
            return new JSONObject((Map<?, ?>) answer).toString();
        }
        return answer instanceof List ? new JSONArray((List<?>) answer).toString() : answer.toString();
    }
}
