// Backend stand-in: the app's backend can't be had, so this is a small working replacement speaking its protocol.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves the app's API paths (/app/..., EventCode 5000-5035) as encrypted JSON packets
 * {header:{appVersion, phoneType, uid, errorCode, errorMessage}, body:{...}}, the multipart photo
 * upload, plain GETs of the files it handed out, and the postcode page. State lives in memory and
 * starts from /stub-data.json on the class path; texts shown to users come from that file too.
 */
public class BackendStub {
    private static final int BAD_VERSION = 5000, NO_LOGIN = 5100, REFUSED = 9000;
    private static final String COOKIE = "JSESSIONID=";
    private static final String UPLOAD = "/app/upload/fileUpload", POSTCODE = "/web/daum_postcode_web_view";
    /** Paths answered without a logged-in member. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("/app/user/privateKey",
            "/app/group/appDownloadUrl", "/app/user/userLogin", "/app/user/userLogout", "/app/user/termsSearch",
            "/app/user/userJoin", "/app/cert/certCodeSend", "/app/user/userIdFind", "/app/zipcode/zipcodeSearch",
            "/app/notice/noticeSearch", "/app/faq/faqSearch"));
    private static final String[] MEMBER_STRINGS = {"userId", "userPwd", "userName", "phoneNo", "subPhoneNo",
            "phoneIdNo", "pushRegNo", "phoneType", "joinDiv", "groupId", "ringTone", "di", "uid", "profileImage",
            "callbackMsg", "carMovaNo", "carMovaExpDate", "personalMovaNo", "personalMovaExpDate", "mentGender",
            "rejectStartTime", "rejectEndTime", "lastNoticeDate"};

    /** A header errorCode with its message. */
    private static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Session {
        final String id, key;
        int member;

        Session(String id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    private static final class Cert {
        final String code;
        final long until;

        Cert(String code, long until) {
            this.code = code;
            this.until = until;
        }
    }

    private final HttpServer server;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, JSONObject> members = new LinkedHashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Reserved mova number -> "userIdx:car" or "userIdx:personal". */
    private final Map<String, String> reservations = new HashMap<>();
    private final Map<String, Cert> certs = new HashMap<>();
    private int minAppVersion, nextUserIdx = 1, fileSeq;

    private BackendStub(int port) throws Exception {
        try (InputStream in = BackendStub.class.getResourceAsStream("/stub-data.json")) {
            if (in == null) {
                throw new IllegalStateException("stub-data.json is not on the class path");
            }
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        minAppVersion = data.optInt("minAppVersion", 1);
        for (JSONObject m : objects(data.optJSONArray("members"))) {
            addMember(m);
        }
        messages.addAll(objects(data.optJSONArray("messages")));
        for (JSONObject img : objects(data.optJSONArray("images"))) {
            files.put(img.getString("path"), png(img.getInt("w"), img.getInt("h"), Integer.parseInt(img.getString("rgb"), 16)));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static BackendStub start(int port) throws Exception {
        return new BackendStub(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests: the last certification code sent to this phone number, or null. */
    public synchronized String lastCertCode(String phoneNo) {
        Cert cert = certs.get(digits(phoneNo));
        return cert == null ? null : cert.code;
    }

    /** For tests: the plate orders kept, oldest first. */
    public synchronized List<JSONObject> plateOrders() {
        return new ArrayList<>(orders);
    }

    /** For tests: the lowest header appVersion accepted. */
    public synchronized void setMinAppVersion(int version) {
        minAppVersion = version;
    }

    /**
     * For tests, in place of the push service: queues a message (subject, message, msgType,
     * callbackNo, sendTime, ...) for a member and returns the data message pushed for it.
     */
    public synchronized Map<String, String> push(int userIdx, JSONObject message) throws Exception {
        int id = 0;
        for (JSONObject x : messages) {
            id = Math.max(id, x.optInt("msgId"));
        }
        messages.add(message.put("msgId", id + 1).put("userIdx", userIdx));
        Map<String, String> push = new HashMap<>();
        for (String k : message.keySet()) {
            push.put(k, String.valueOf(message.get(k)));
        }
        return push;
    }

    /** For tests: the stand-in's data (notices, faqs, ...), to add entries to. */
    public JSONObject data() {
        return data;
    }

    public static void main(String[] a) throws Exception {
        BackendStub stub = start(Integer.parseInt(System.getProperty("mova.stub.port", "8787")));
        System.out.println("backend stand-in listening on http://127.0.0.1:" + stub.port());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if ("GET".equals(ex.getRequestMethod())) {
                    get(ex, path);
                } else if (!"POST".equals(ex.getRequestMethod())) {
                    send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.US_ASCII));
                } else if (UPLOAD.equals(path)) {
                    Map<String, byte[][]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), in);
                    byte[][] params = parts.get("uploadParams");
                    api(ex, path, params == null ? new byte[0] : params[1], parts.get("files"));
                } else {
                    api(ex, path, in, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        if (POSTCODE.equals(path)) {
            send(ex, 200, "text/html; charset=UTF-8", postcodePage().getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] file = files.get(path);
        if (file == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String lower = path.toLowerCase();
        send(ex, 200, lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream", file);
    }

    private String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith(COOKIE)) {
                    return part.trim().substring(COOKIE.length());
                }
            }
        }
        return "";
    }

    /**
     * One encrypted API call. The request is read with the session's key, or with the default key
     * when there is no session or the client has dropped its key; the reply uses the same key.
     */
    private void api(HttpExchange ex, String path, byte[] cipherText, byte[][] file) throws Exception {
        Session session = sessions.get(cookie(ex));
        String key = session != null ? session.key : StubCipher.DEFAULT_KEY;
        JSONObject packet = packet(cipherText, key);
        if (packet == null && !StubCipher.DEFAULT_KEY.equals(key)) {
            key = StubCipher.DEFAULT_KEY;
            packet = packet(cipherText, key);
        }
        if (packet == null) {
            send(ex, 400, "text/plain", "undecryptable request".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        JSONObject head = packet.optJSONObject("header") != null ? packet.optJSONObject("header") : new JSONObject();
        JSONObject body = packet.optJSONObject("body") != null ? packet.optJSONObject("body") : new JSONObject();
        String[] uid = {head.optString("uid", "")};
        String newCookie = null;
        int code = 0;
        String message = "";
        JSONObject out;
        try {
            if (!"/app/group/appDownloadUrl".equals(path) && head.optInt("appVersion", 0) < minAppVersion) {
                throw new Refusal(BAD_VERSION, text("oldVersion"));
            }
            if ("/app/user/privateKey".equals(path) || session == null) {
                if (session != null) {
                    sessions.remove(session.id);
                }
                // a fresh key for PrivateKey; a session met without one keeps the default key
                session = new Session(hex(16), "/app/user/privateKey".equals(path) ? hex(16) : StubCipher.DEFAULT_KEY);
                sessions.put(session.id, session);
                newCookie = session.id;
            }
            JSONObject member = members.get(session.member);
            if (!PUBLIC.contains(path)) {
                if (member == null) {
                    throw new Refusal(NO_LOGIN, text("needLogin"));
                }
                need(!body.has("userIdx") || body.optInt("userIdx", -1) == session.member, "notYours");
            }
            out = call(path, session, member, body, uid, file);
            if (out == null) {
                send(ex, 404, "text/plain", "unknown path".getBytes(StandardCharsets.US_ASCII));
                return;
            }
        } catch (Refusal r) {
            code = r.code;
            message = r.getMessage();
            out = new JSONObject();
        }
        JSONObject header = new JSONObject().put("appVersion", head.optInt("appVersion", 0))
                .put("phoneType", head.optString("phoneType", "")).put("uid", uid[0])
                .put("errorCode", code).put("errorMessage", message);
        System.out.println("[stub] " + path + " -> " + code + (message.isEmpty() ? "" : " " + message));
        if (newCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + newCookie + "; Path=/");
        }
        send(ex, 200, "application/json", StubCipher.encrypt(new JSONObject().put("header", header).put("body", out).toString(), key));
    }

    private static JSONObject packet(byte[] cipherText, String key) {
        String plain = StubCipher.decrypt(cipherText, key);
        try {
            return plain == null ? null : new JSONObject(plain);
        } catch (Exception e) {
            return null;
        }
    }

    /** Parts by name: {headers, data}; the file part's headers carry its filename. */
    private static Map<String, byte[][]> multipart(String contentType, byte[] in) {
        Map<String, byte[][]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(in, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length + 2;
            int next = indexOf(in, delimiter, from);
            if (next < 0 || from > in.length) {
                break;
            }
            int split = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (split > 0 && split < next) {
                String headers = new String(in, from, split - from, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), new byte[][]{headers.getBytes(StandardCharsets.UTF_8),
                            Arrays.copyOfRange(in, split + 4, Math.max(split + 4, next - 2))});
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API

    /** The reply body of one call, or null for an unknown path. */
    private JSONObject call(String path, Session s, JSONObject m, JSONObject b, String[] uid, byte[][] file) throws Exception {
        switch (path) {
            case "/app/user/privateKey":
                return new JSONObject().put("privateKey", s.key);
            case "/app/group/appDownloadUrl": {
                JSONObject g = group(b.optString("groupId", ""));
                return copy(g, "androidUrl", "iphoneUrl");
            }
            case "/app/user/userLogin":
                return login(s, b, uid);
            case "/app/user/userLogout":
                s.member = 0;
                return new JSONObject();
            case "/app/user/callbackMsgSearch":
                return copy(m, "callbackMsg");
            case "/app/user/callbackMsgModify":
                m.put("callbackMsg", required(b, "callbackMsg", 80));
                return new JSONObject();
            case "/app/notice/noticePopup":
                return noticePopup(m, b);
            case "/app/msg/kakaoMsg": {
                JSONObject share = copy(data.optJSONObject("share"), "subject", "message", "androidMarket",
                        "iphoneMarket", "siteUrl", "imageName", "imageWidth", "imageHeight");
                return share.put("message", share.optString("message", "").replace("{userName}", m.optString("userName")));
            }
            case "/app/user/userLeave":
                leave(m);
                return new JSONObject();
            case "/app/faq/faqSearch":
                return new JSONObject().put("faqList", page(objects(data.optJSONArray("faqs")), b,
                        "faqIdx", "title", "question", "answer", "regDate"));
            case "/app/cert/certCodeSend":
                return certCodeSend(b);
            case "/app/user/userIdFind":
                return userIdFind(b);
            case "/app/user/termsSearch":
                return copy(data.optJSONObject("terms"), "terms1", "terms2", "terms3");
            case "/app/user/userJoin":
                return join(s, b);
            case UPLOAD:
                return upload(m, b, file);
            case "/app/user/profileModify": {
                String image = b.optString("profileImage", "");
                need(image.isEmpty() || files.containsKey(image), "noUpload");
                m.put("profileImage", image);
                return new JSONObject();
            }
            case "/app/mova/movaInfo":
                return copy(m, "carMovaNo", "carMovaExpDate", "personalMovaNo", "personalMovaExpDate", "callbackMsg",
                        "recvSetting", "mentNo", "mentGender", "rejectStartTime", "rejectEndTime")
                        .put("ringToneName", m.optString("ringTone"));
            case "/app/mova/reservationCarMova":
                return reserve(m, b, "car");
            case "/app/mova/reservationPersonalMova":
                return reserve(m, b, "personal");
            case "/app/mova/registerCarNo":
                return register(m, b, "car", false);
            case "/app/mova/registerPersonalNo":
                return register(m, b, "personal", false);
            case "/app/mova/changeCarNo":
                return register(m, b, "car", true);
            case "/app/mova/changePersonalNo":
                return register(m, b, "personal", true);
            case "/app/zipcode/zipcodeSearch":
                return zipcodeSearch(b);
            case "/app/plate/carPlateAdd":
                return plateOrder(m, b);
            case "/app/notice/noticeSearch": {
                List<JSONObject> notices = objects(data.optJSONArray("notices"));
                notices.sort((x, y) -> stamp(y.optString("regDate")).compareTo(stamp(x.optString("regDate"))));
                return new JSONObject().put("list", page(notices, b, "noticeIdx", "subject", "content", "regDate"));
            }
            case "/app/user/myInfo":
                return copy(m, "userId", "userName", "phoneNo", "subPhoneNo", "profileImage", "di");
            case "/app/user/myInfoModify":
                m.put("userName", required(b, "userName", 40));
                m.put("subPhoneNo", digits(b.optString("subPhoneNo", "")));
                m.put("di", b.optString("di", ""));
                return new JSONObject();
            case "/app/user/userPwdChange":
                need(m.optString("userPwd").equals(b.optString("oldPwd", "")), "oldPwdWrong");
                m.put("userPwd", required(b, "newPwd", 40));
                return new JSONObject();
            case "/app/user/phoneNoChange":
                m.put("phoneNo", freePhone(b.optString("phoneNo", ""), m));
                return new JSONObject();
            case "/app/msg/pushMessageRead":
                return pushMessageRead(m);
            case "/app/msg/sendCallbackMsg":
                return sendCallbackMsg(m, b);
            case "/app/user/pushRegNoSave":
                m.put("pushRegNo", required(b, "pushRegNo", 4096));
                return new JSONObject();
            case "/app/user/ringToneSave":
                m.put("ringTone", required(b, "ringTone", 100));
                return new JSONObject();
            case "/app/mova/personalMovaCondMod":
                return movaCondition(m, b);
            default:
                return null;
        }
    }

    private JSONObject login(Session s, JSONObject b, String[] uid) throws Exception {
        JSONObject m = memberBy("userId", b.optString("userId", "").trim());
        need(m != null && m.optString("userPwd").equals(b.optString("userPwd", "")), "loginFail");
        need(m.optString("groupId").equals(b.optString("groupId", "")), "groupMismatch");
        if (!b.optString("pushRegNo", "").isEmpty()) {
            m.put("pushRegNo", b.optString("pushRegNo"));
        }
        if (uid[0].isEmpty()) {
            uid[0] = m.optString("uid");
        } else {
            m.put("uid", uid[0]);
        }
        s.member = m.getInt("userIdx");
        JSONObject g = group(m.optString("groupId"));
        JSONObject profile = copy(m, "userIdx", "userName", "pushRegNo", "groupId", "ringTone", "profileImage",
                "carMovaNo", "personalMovaNo").put("groupName", g.optString("groupName"));
        for (String k : new String[]{"bannerImage01", "bannerImage02", "bannerImage03", "bannerLink01", "bannerLink02", "bannerLink03"}) {
            profile.put(k, g.optString(k, ""));
        }
        return profile;
    }

    private JSONObject join(Session s, JSONObject b) throws Exception {
        String userId = required(b, "userId", 40).trim();
        need(memberBy("userId", userId) == null, "idTaken");
        JSONObject m = new JSONObject().put("userId", userId).put("userPwd", required(b, "userPwd", 40))
                .put("userName", required(b, "userName", 40)).put("phoneNo", freePhone(b.optString("phoneNo", ""), null))
                .put("groupId", group(b.optString("groupId", "")).optString("groupId"))
                .put("uid", "uid-" + hex(8)).put("callbackMsg", text("defaultCallbackMsg"));
        for (String k : new String[]{"subPhoneNo", "phoneIdNo", "pushRegNo", "phoneType", "joinDiv", "ringTone", "di"}) {
            m.put(k, b.optString(k, ""));
        }
        addMember(m);
        s.member = m.getInt("userIdx");
        return new JSONObject().put("userIdx", s.member);
    }

    private void leave(JSONObject m) throws Exception {
        int idx = m.getInt("userIdx");
        members.remove(idx);
        messages.removeIf(x -> x.optInt("userIdx") == idx);
        reservations.values().removeIf(v -> v.startsWith(idx + ":"));
        for (Session x : sessions.values()) {
            if (x.member == idx) {
                x.member = 0;
            }
        }
    }

    private JSONObject certCodeSend(JSONObject b) throws Exception {
        String phone = digits(b.optString("phoneNo", ""));
        need(member(b.optString("userName", "").trim(), phone) != null, "noMember");
        String code = String.format("%06d", random.nextInt(1000000));
        certs.put(phone, new Cert(code, System.currentTimeMillis() + data.optInt("certMinutes", 3) * 60000L));
        System.out.println("[stub] certification code for " + phone + ": " + code);
        return new JSONObject();
    }

    private JSONObject userIdFind(JSONObject b) throws Exception {
        String phone = digits(b.optString("phoneNo", ""));
        Cert cert = certs.get(phone);
        need(cert != null && cert.until >= System.currentTimeMillis() && cert.code.equals(b.optString("certCode", "").trim()), "badCert");
        JSONObject m = member(b.optString("userName", "").trim(), phone);
        need(m != null, "noMember");
        certs.remove(phone);
        String temp = hex(4);
        m.put("userPwd", temp);
        System.out.println("[stub] temporary password for " + m.optString("userId") + ": " + temp);
        return new JSONObject().put("userId", m.optString("userId")).put("imsiPwd", temp);
    }

    private JSONObject noticePopup(JSONObject m, JSONObject b) throws Exception {
        String since = b.optString("lastNoticeDate", "");
        since = stamp(since.isEmpty() ? m.optString("lastNoticeDate") : since);
        JSONObject newest = null;
        for (JSONObject n : objects(data.optJSONArray("notices"))) {
            String at = stamp(n.optString("regDate"));
            if (n.optBoolean("popup") && at.compareTo(since) > 0 && (newest == null || at.compareTo(stamp(newest.optString("regDate"))) > 0)) {
                newest = n;
            }
        }
        if (newest == null) {
            return new JSONObject().put("subject", "").put("content", "");
        }
        m.put("lastNoticeDate", newest.optString("regDate"));
        return copy(newest, "subject", "content");
    }

    private JSONObject upload(JSONObject m, JSONObject b, byte[][] file) throws Exception {
        need(file != null && file[1].length > 0, "noUpload");
        Matcher name = Pattern.compile("filename=\"[^\"]*?(\\.[A-Za-z0-9]{1,5})?\"").matcher(new String(file[0], StandardCharsets.UTF_8));
        String ext = name.find() && name.group(1) != null ? name.group(1).toLowerCase() : ".bin";
        String type = b.optString("uploadType", "").replaceAll("[^A-Za-z0-9_-]", "");
        String path = "/upload/" + (type.isEmpty() ? "file" : type) + "/" + m.getInt("userIdx") + "_" + (++fileSeq) + ext;
        files.put(path, file[1]);
        return new JSONObject().put("saveFileName", path);
    }

    private JSONObject reserve(JSONObject m, JSONObject b, String kind) throws Exception {
        String owner = m.getInt("userIdx") + ":" + kind;
        String previous = b.optString("movaNo", "");
        reservations.values().removeIf(owner::equals);
        String no;
        do {
            StringBuilder sb = new StringBuilder(data.optString("movaPrefix", "0504"));
            while (sb.length() < 12) {
                sb.append(random.nextInt(10));
            }
            no = sb.toString();
        } while (no.equals(previous) || reservations.containsKey(no) || memberBy("carMovaNo", no) != null
                || memberBy("personalMovaNo", no) != null);
        reservations.put(no, owner);
        return new JSONObject().put("movaNo", no);
    }

    private JSONObject register(JSONObject m, JSONObject b, String kind, boolean change) throws Exception {
        String no = b.optString("newMovaNo", "").trim();
        need(no.matches("\\d{12}"), "badMovaNo");
        need(change != m.optString(kind + "MovaNo").isEmpty(), change ? "noMovaNo" : "hasMovaNo");
        String owner = reservations.get(no);
        need(owner == null ? memberBy("carMovaNo", no) == null && memberBy("personalMovaNo", no) == null
                : owner.equals(m.getInt("userIdx") + ":" + kind), "movaNoTaken");
        reservations.remove(no);
        m.put(kind + "MovaNo", no);
        if (!change) {
            Calendar until = Calendar.getInstance();
            until.add(Calendar.YEAR, 1);
            m.put(kind + "MovaExpDate", new SimpleDateFormat("yyyy-MM-dd").format(until.getTime()));
        }
        return new JSONObject();
    }

    private JSONObject movaCondition(JSONObject m, JSONObject b) throws Exception {
        String ment = b.optString("mentNo", "");
        need(ment.matches("\\d{2}"), "badMent");
        String start = "", end = "";
        if (!"00".equals(ment)) {
            start = dateTime(b.optString("rejectStartTime", ""), "00:00");
            end = dateTime(b.optString("rejectEndTime", ""), "23:59");
            need(start.compareTo(end) < 0, "badPeriod");
        }
        m.put("mentNo", ment).put("mentGender", b.optString("mentGender", "")).put("recvSetting", b.optInt("recvSetting", 0))
                .put("rejectStartTime", start).put("rejectEndTime", end);
        return new JSONObject();
    }

    private JSONObject zipcodeSearch(JSONObject b) throws Exception {
        String dong = required(b, "dong", 40).trim();
        JSONArray found = new JSONArray();
        for (JSONObject z : objects(data.optJSONArray("zipcodes"))) {
            if (z.optString("address").contains(dong)) {
                found.put(copy(z, "seq", "zipCode", "address", "bunji"));
            }
        }
        return new JSONObject().put("dong", found);
    }

    private JSONObject plateOrder(JSONObject m, JSONObject b) throws Exception {
        JSONObject order = new JSONObject().put("orderIdx", orders.size() + 1).put("userIdx", m.getInt("userIdx"))
                .put("carMovaNo", m.optString("carMovaNo")).put("receiverName", required(b, "receiverName", 40))
                .put("zipCode", b.optString("zipCode", "")).put("zipSeq", b.optInt("zipSeq", 0))
                .put("zipAddr", required(b, "zipAddr", 200)).put("addr", b.optString("addr", ""));
        for (JSONObject z : objects(data.optJSONArray("zipcodes"))) {
            if (order.optString("zipCode").isEmpty() && z.optInt("seq") == order.optInt("zipSeq")) {
                order.put("zipCode", z.optString("zipCode"));
            }
        }
        orders.add(order);
        System.out.println("[stub] plate order " + order);
        return new JSONObject();
    }

    private JSONObject pushMessageRead(JSONObject m) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject x : messages) {
            if (x.optInt("userIdx") == m.getInt("userIdx") && !x.optBoolean("delivered")) {
                x.put("delivered", true);
                list.put(copy(x, "userIdx", "msgId", "sendTime", "subject", "message", "imageName", "imageLink", "msgType", "callbackNo"));
            }
        }
        return new JSONObject().put("list", list);
    }

    private JSONObject sendCallbackMsg(JSONObject m, JSONObject b) throws Exception {
        String phone = digits(b.optString("phoneNo", ""));
        int sent = 0;
        for (JSONObject x : messages) {
            if (x.optInt("userIdx") == m.getInt("userIdx") && x.optInt("msgType") == 1 && !x.optBoolean("replied")
                    && !phone.isEmpty() && digits(x.optString("callbackNo")).equals(phone)) {
                x.put("replied", true);
                sent++;
            }
        }
        need(sent > 0, "noReplyTarget");
        System.out.println("[stub] SMS to " + phone + ": " + m.optString("callbackMsg"));
        return new JSONObject();
    }

    // ---------------------------------------------------------------- helpers

    private void addMember(JSONObject m) throws Exception {
        for (String k : MEMBER_STRINGS) {
            if (!m.has(k)) {
                m.put(k, "");
            }
        }
        if (!m.has("mentNo")) {
            m.put("mentNo", "00");
        }
        if (!m.has("recvSetting")) {
            m.put("recvSetting", 0);
        }
        if (m.optInt("userIdx", 0) <= 0) {
            m.put("userIdx", nextUserIdx);
        }
        nextUserIdx = Math.max(nextUserIdx, m.getInt("userIdx") + 1);
        members.put(m.getInt("userIdx"), m);
    }

    private JSONObject memberBy(String key, String value) {
        for (JSONObject m : members.values()) {
            if (!value.isEmpty() && m.optString(key).equals(value)) {
                return m;
            }
        }
        return null;
    }

    private JSONObject member(String name, String phone) {
        for (JSONObject m : members.values()) {
            if (!name.isEmpty() && m.optString("userName").equals(name) && digits(m.optString("phoneNo")).equals(phone)) {
                return m;
            }
        }
        return null;
    }

    /** A mobile number not held by another member, digits only. */
    private String freePhone(String phoneNo, JSONObject self) throws Exception {
        String phone = digits(phoneNo);
        need(phone.matches("01\\d{8,9}"), "badPhone");
        for (JSONObject m : members.values()) {
            need(m == self || !digits(m.optString("phoneNo")).equals(phone), "phoneTaken");
        }
        return phone;
    }

    private JSONObject group(String groupId) throws Exception {
        for (JSONObject g : objects(data.optJSONArray("groups"))) {
            if (g.optString("groupId").equals(groupId)) {
                return g;
            }
        }
        throw new Refusal(REFUSED, text("unknownGroup"));
    }

    private static JSONArray page(List<JSONObject> all, JSONObject b, String... keys) throws Exception {
        int count = b.optInt("selectCount", 10) > 0 ? b.optInt("selectCount", 10) : 10;
        int from = (Math.max(b.optInt("selectPage", 1), 1) - 1) * count;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + count); i++) {
            out.put(copy(all.get(i), keys));
        }
        return out;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            out.put(k, from == null || from.opt(k) == null ? "" : from.opt(k));
        }
        return out;
    }

    private static List<JSONObject> objects(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private String required(JSONObject b, String key, int max) throws Exception {
        String value = b.optString(key, "");
        need(!value.trim().isEmpty(), "needField");
        need(value.length() <= max, "tooLong");
        return value;
    }

    private void need(boolean ok, String textKey) throws Exception {
        if (!ok) {
            throw new Refusal(REFUSED, text(textKey));
        }
    }

    private String text(String key) {
        JSONObject texts = data.optJSONObject("texts");
        return texts == null ? key : texts.optString(key, key);
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** A date-time as 14 digits, for comparing. */
    private static String stamp(String s) {
        String d = digits(s);
        return (d + "00000000000000").substring(0, 14);
    }

    /** "yyyy-MM-dd HH:mm" from a date with an optional time (a missing time is the given one: a bare date is a whole day). */
    private String dateTime(String s, String missing) throws Exception {
        Matcher dt = Pattern.compile("\\s*(\\d{4}-\\d{2}-\\d{2})\\s*(?:(\\d{1,2}):(\\d{2}))?.*").matcher(s);
        need(dt.matches(), "badPeriod");
        return dt.group(2) == null ? dt.group(1) + " " + missing : String.format("%s %02d:%s", dt.group(1), Integer.parseInt(dt.group(2)), dt.group(3));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    /** A plain RGB PNG of one colour. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            for (int y = 0; y < h; y++) {
                d.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    /** The postcode page: searches the zip-code data it carries and hands the pick to window.DaumPostcode. */
    private String postcodePage() {
        String page = """
                <!DOCTYPE html>
                <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
                <title>{{pageTitle}}</title>
                <style>body{font-family:sans-serif;margin:12px}input{width:60%}li{padding:10px 4px;border-bottom:1px solid #ddd}</style>
                </head><body>
                <form onsubmit="search();return false"><input id="q" placeholder="{{pageHint}}"> <button>{{pageSearch}}</button>
                <button type="button" onclick="window.DaumPostcode.setAddress(0,'','','','',0)">{{pageCancel}}</button></form>
                <ul id="list"></ul>
                <script>
                var ZIP = {{data}};
                function search() {
                  var q = document.getElementById('q').value.trim(), ul = document.getElementById('list'), n = 0;
                  ul.innerHTML = '';
                  ZIP.forEach(function (z) {
                    if (!q || z.address.indexOf(q) < 0) return;
                    n++;
                    var li = document.createElement('li');
                    li.textContent = '[' + z.zipCode + '] ' + z.address + ' ' + z.bunji;
                    li.onclick = function () { window.DaumPostcode.setAddress(-1, 'J', z.zipCode, z.address, ' ' + z.bunji, z.seq); };
                    ul.appendChild(li);
                  });
                  if (n == 0) { var li = document.createElement('li'); li.textContent = '{{pageNone}}'; ul.appendChild(li); }
                }
                </script></body></html>
                """;
        for (String k : new String[]{"pageTitle", "pageHint", "pageSearch", "pageCancel", "pageNone"}) {
            page = page.replace("{{" + k + "}}", text(k).replace("<", "&lt;").replace("'", "&#39;"));
        }
        JSONArray zips = data.optJSONArray("zipcodes");
        return page.replace("{{data}}", (zips == null ? "[]" : zips.toString()).replace("</", "<\\/"));
    }
}
