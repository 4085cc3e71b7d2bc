/*
 * Runs an HTTP server that answers the app's requests from one shared LoanState. handle sends GET
 * requests to serveGet and POST requests (with the leading slash cut) to servePost, and turns any
 * thrown exception into a 500 envelope. servePost looks up the Route by path and reads the
 * parameters: multipart form data for plain routes, and for all other routes the keys and JSON
 * that open recovers. call then checks the token and runs the handler while holding the state's
 * lock. Encrypted requests get their answer sealed under the same keys and nonce, and
 * setLatestVersion and the contract pages use that same lock.
 */
package loanserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's loan backend, which can't be had here: a small HTTP server (JDK
 * com.sun.net.httpserver, no framework) serving the paths the app calls, with the business rules
 * and state in {@link LoanState}.
 *
 * Wire protocol, mirrored from the app's CryptoUtils / EncryptInterceptor:
 * - An encrypted request body is URL-encoded text "b64(RSA-OAEP(hmacKey)) $ b64(RSA-OAEP(aesKey))
 *   $ b64(nonce) $ b64(AES-CTR(json)) $ b64(HMAC-SHA256(b64nonce + "$" + cipher))", Base64 being
 *   standard with padding and no line breaks; keys are the UTF-8 bytes of the key strings, the
 *   AES-CTR IV is the 8 nonce bytes followed by 00 00 00 00 00 00 00 01.
 * - The answer is "b64(AES-CTR(json)) $ b64(HMAC-SHA256(b64nonce + "$" + cipher))" under the same
 *   keys and nonce (the client's decryptAndVerify expects exactly that).
 * - The token arrives in the "token" header. Envelope: {"data", "retCode", "retMsg"}, 0 = success.
 *
 * Usage: {@code LoanServer s = LoanServer.start(0); s.port(); s.publicKeyBase64(); s.stop();}
 * Its console is the SMS gateway's stand-in: each code sent is printed, and kept for
 * {@link #lastSmsCode(String)}.
 */
public final class LoanServer {

    private static final Pattern CONTRACT = Pattern.compile("/contract/([0-3])/(\\d+)\\.html");
    private static final Pattern ORDER_CONTRACT = Pattern.compile("/contract/order/(\\w+)/(\\d+)\\.html");
    private static final Pattern ICON = Pattern.compile("/icon/(\\w+)\\.png");
    private static final Pattern APK = Pattern.compile("/download/loan-([\\w.]+)\\.apk");

    private static final class Route {
        final boolean needLogin;
        final boolean plain;
        final LoanState.Api api;

        Route(boolean needLogin, boolean plain, LoanState.Api api) {
            this.needLogin = needLogin;
            this.plain = plain;
            this.api = api;
        }
    }

    /** The per-request secrets recovered from an encrypted request. */
    private static final class Sealed {
        byte[] hmacKey, aesKey, nonce;
        String json;
        boolean signed;
    }

    private final LoanState state = new LoanState();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> icons = new HashMap<>();
    private final KeyPair keys;
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile boolean verbose;

    private LoanServer(int port) throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        LoanState s = state;
        route("loan-app/login/getVerifyCode", false, s::sendLoginCode);
        route("loan-app/login/toLogin", false, s::login);
        route("loan-app/login/toLoginWx", false, s::loginByWx);
        route("loan-app/login/toBindWx", false, s::bindWx);
        route("loan-app/baseInfo/loginOut", true, s::logout);
        route("loan-app/product/queryProductGroups", false, s::productGroups);
        route("loan-app/product/queryProductDetail", false, s::productDetail);
        route("loan-app/contract/queryContractList.do", false, s::contracts);
        route("loan-app/user-info/getUserQuotaInfo.do", true, s::creditInfo);
        route("loan-app/credit/applyCheck", true, s::applyCheck);
        route("loan-app/credit/loanSubmit", true, s::loanSubmit);
        route("loan-app/baseInfo/queryBaseInfos", true, s::baseInfos);
        route("loan-app/baseInfo/queryRenderJson", true, s::renderJson);
        route("loan-app/baseInfo/add", true, s::addBaseInfo);
        route("loan-app/baseInfo/update", true, s::updateBaseInfo);
        route("loan-app/user-ocr/idCardOcr.do", true, s::idCardOcr);
        route("loan-app/user-ocr/face-token.do", true, s::faceToken);
        routes.put("loan-app/user-ocr/face-verify.do", new Route(true, true, s::faceVerify));
        route("loan-app/user-ocr/lastFaceTime.do", true, s::lastFaceTime);
        route("loan-app/userBank/queryCouldBindCard", false, s::supportedBanks);
        route("loan-app/userBank/queryCardBin", true, s::cardBin);
        route("loan-app/sign/apply", true, s::signApply);
        route("loan-app/sign/auth", true, s::signAuth);
        route("loan-app/userBank/loanOutBindCardQuery", true, s::boundCards);
        route("loan-app/loan/calcRepaymentPlan.do", false, s::calcPlan);
        route("loan-app/loan/loanOutApply.do", true, s::loanOutApply);
        route("loan-app/loan/queryApplySchedule.do", true, s::applySchedule);
        route("loan-app/order/getLoanOrderByUserId", true, s::loanOrders);
        route("loan-app/order/queryLoanOrderByOrderId", true, s::loanDetail);
        route("loan-app/order/queryRepaymentDetails", true, s::repaymentRecords);
        route("loan-app/repayment/settle", true, s::settle);
        route("loan-app/repayment/repaymentCurr", true, s::currentPeriods);
        route("loan-app/repayment/apply", true, s::repay);
        route("loan-app/message/getUnreadCount", true, s::unreadCount);
        route("loan-app/message/getAll", true, s::messages);
        route("loan-app/feedback/add", true, s::feedback);

        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "loan-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    private void route(String path, boolean needLogin, LoanState.Api api) {
        routes.put(path, new Route(needLogin, false, api));
    }

    // ---- public API ----

    /** Starts a server on the port (0 = a free port). */
    public static LoanServer start(int port) throws IOException {
        LoanServer server = new LoanServer(port);
        server.http.start();
        return server;
    }

    /** Arguments: port (0 = a free one), then optionally the newer version code and name to advertise. */
    public static void main(String[] args) throws IOException {
        LoanServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            server.setLatestVersion(Long.parseLong(args[1]), args.length > 2 ? args[2] : args[1],
                    "修复已知问题#优化使用体验", false);
        }
        server.verbose = true;
        System.out.println("port=" + server.port());
        System.out.println("publicKey=" + server.publicKeyBase64());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** X.509 (SubjectPublicKeyInfo) RSA public key, standard Base64: the app's key_public_key. */
    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to the phone (login, WeChat bind or card signing), or null. */
    public String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /** Every SMS code "sent" to the phone, oldest first. */
    public List<String> smsOutbox(String phone) {
        return state.smsOutbox(phone);
    }

    /** The phone whose session this token is, or null when the server holds no such session. */
    public String sessionPhone(String token) {
        LoanState.User u = state.userByToken(token);
        return u == null ? null : u.phone;
    }

    /** Feedback texts the user with this phone sent. */
    public List<String> feedback(String phone) {
        return state.feedbackOf(phone);
    }

    /** The version mng/queryAppRuleByOS reports; notes are "#"-separated lines. */
    public void setLatestVersion(long code, String name, String notes, boolean force) {
        synchronized (state) {
            state.latestVersionCode = code;
            state.latestVersionName = name;
            state.latestVersionNotes = notes;
            state.forceUpdate = force;
        }
    }

    /** How long credit reviews and loan payouts take (default 3000 ms; 0 = decided at the next request). */
    public void setReviewDelayMillis(long millis) {
        state.setReviewDelay(millis);
    }

    /** Moves the server's clock forward, e.g. to reach due dates and overdue periods. */
    public void advanceDays(int days) {
        state.advanceDays(days);
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path, base);
            } else if ("POST".equals(ex.getRequestMethod())) {
                servePost(ex, path.startsWith("/") ? path.substring(1) : path, base);
            } else {
                send(ex, 405, "text/plain;charset=UTF-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", envelope(500, "服务器出错", null).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void servePost(HttpExchange ex, String path, String base) throws Exception {
        Route route = routes.get(path);
        byte[] body = readAll(ex.getRequestBody());
        if (route == null) {
            send(ex, 404, "application/json;charset=UTF-8", envelope(404, "接口不存在", null).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Sealed sealed = null;
        Map<String, String> params;
        if (route.plain) {
            params = multipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
        } else {
            sealed = open(new String(body, StandardCharsets.UTF_8));
            if (sealed == null) {
                // Without the keys the answer can't be encrypted: a plain error the client won't decrypt.
                log(path, LoanState.CODE_SIGNATURE);
                send(ex, 400, "application/json;charset=UTF-8",
                        envelope(LoanState.CODE_SIGNATURE, "请求解密失败", null).getBytes(StandardCharsets.UTF_8));
                return;
            }
            params = sealed.signed ? jsonParams(sealed.json) : null;
        }
        String answer;
        if (sealed != null && !sealed.signed) {
            answer = envelope(LoanState.CODE_SIGNATURE, "签名校验失败", null);
        } else if (params == null) {
            answer = envelope(LoanState.CODE_BUSINESS, "请求参数格式错误", null);
        } else {
            answer = call(route, ex.getRequestHeaders().getFirst("token"), params, base, path);
        }
        if (sealed == null) {
            send(ex, 200, "application/json;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/plain;charset=UTF-8", seal(answer, sealed).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String call(Route route, String token, Map<String, String> params, String base, String path) {
        int code = LoanState.CODE_OK;
        try {
            synchronized (state) {
                LoanState.User user = state.userByToken(token);
                if (user == null && route.needLogin) {
                    throw new LoanState.ApiException(LoanState.CODE_TOKEN_EXPIRED, "登录已过期，请重新登录");
                }
                if (user != null) {
                    user.requestToken = token;
                    state.tick(user);
                }
                return envelope(code, "成功", route.api.call(user, params, base));
            }
        } catch (LoanState.ApiException e) {
            code = e.code;
            return envelope(e.code, e.getMessage(), null);
        } finally {
            log(path, code);
        }
    }

    private void serveGet(HttpExchange ex, String path, String base) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        Matcher m;
        byte[] bytes = null;
        String type = "text/html;charset=UTF-8";
        if ("/mng/queryAppRuleByOS".equals(path)) {
            type = "application/json;charset=UTF-8";
            bytes = call(new Route(false, true, state::version), null, query, base, path).getBytes(StandardCharsets.UTF_8);
        } else if ("/help.html".equals(path)) {
            bytes = html(state.helpHtml());
        } else if ((m = CONTRACT.matcher(path)).matches()) {
            synchronized (state) {
                bytes = html(state.contractHtml(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), query));
            }
        } else if ((m = ORDER_CONTRACT.matcher(path)).matches()) {
            synchronized (state) {
                bytes = html(state.orderContractHtml(m.group(1), Integer.parseInt(m.group(2))));
            }
        } else if ((m = ICON.matcher(path)).matches() && LoanState.bank(m.group(1)) != null) {
            type = "image/png";
            bytes = icon(m.group(1));
        } else if ((m = APK.matcher(path)).matches()) {
            type = "application/vnd.android.package-archive";
            bytes = apk(m.group(1));
        }
        if (bytes == null) {
            send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private String envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (data != null) {
            m.put("data", data);
        }
        m.put("retCode", code);
        m.put("retMsg", message);
        return gson.toJson(m);
    }

    private void log(String path, int code) {
        if (verbose) {
            System.out.println("[请求] " + path + " -> " + code);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] html(String page) {
        return page == null ? null : page.getBytes(StandardCharsets.UTF_8);
    }

    // ---- encryption, the server side of CryptoUtils ----

    /** Null when the keys can't be recovered; signed is false when the HMAC doesn't match. */
    private Sealed open(String body) {
        try {
            String[] parts = URLDecoder.decode(body, "UTF-8").split("\\$");
            if (parts.length != 5) {
                return null;
            }
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            Sealed s = new Sealed();
            s.hmacKey = rsa.doFinal(b64(parts[0]));
            s.aesKey = rsa.doFinal(b64(parts[1]));
            s.nonce = b64(parts[2]);
            if (s.nonce.length != 8 || (s.aesKey.length != 16 && s.aesKey.length != 24 && s.aesKey.length != 32)) {
                return null;
            }
            byte[] expected = hmac(s.hmacKey, b64(s.nonce) + "$" + parts[3]).getBytes(StandardCharsets.UTF_8);
            s.signed = MessageDigest.isEqual(expected, parts[4].getBytes(StandardCharsets.UTF_8));
            if (s.signed) {
                s.json = new String(aesCtr(Cipher.DECRYPT_MODE, s, b64(parts[3])), StandardCharsets.UTF_8);
            }
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    private String seal(String json, Sealed s) throws Exception {
        String cipher = b64(aesCtr(Cipher.ENCRYPT_MODE, s, json.getBytes(StandardCharsets.UTF_8)));
        return cipher + "$" + hmac(s.hmacKey, b64(s.nonce) + "$" + cipher);
    }

    private static byte[] aesCtr(int mode, Sealed s, byte[] data) throws Exception {
        byte[] iv = new byte[16];
        System.arraycopy(s.nonce, 0, iv, 0, 8);
        iv[15] = 1;
        Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
        aes.init(mode, new SecretKeySpec(s.aesKey, "AES"), new IvParameterSpec(iv));
        return aes.doFinal(data);
    }

    private static String hmac(byte[] key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return b64(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] b64(String text) {
        return Base64.getDecoder().decode(text);
    }

    // ---- request parsing ----

    /** The body map the app sends; values of any JSON type are taken as text. */
    private static Map<String, String> jsonParams(String json) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            return params;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** multipart/form-data: text parts as text, file parts (those with a filename) as Base64. */
    private static Map<String, String> multipart(byte[] body, String contentType) {
        Map<String, String> params = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return null;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;   // past the boundary line's CRLF
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2;               // before the CRLF preceding the next boundary
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find() && contentEnd >= contentStart) {
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                params.put(name.group(1), headers.contains("filename=")
                        ? Base64.getEncoder().encodeToString(content) : new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return params;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    static String urlEncode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- files named in its own answers ----

    /** A 48x48 PNG in the bank's colour. */
    private synchronized byte[] icon(String bankCode) throws IOException {
        byte[] png = icons.get(bankCode);
        if (png == null) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(LoanState.bank(bankCode)[2]).getRGB();
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 48; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            icons.put(bankCode, png);
        }
        return png;
    }

    /** The "APK": a zip that only says which version it stands for; it is not installable. */
    private byte[] apk(String versionName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        ZipEntry entry = new ZipEntry("README.txt");
        entry.setTime(0L); // the same bytes on every download of a version
        zip.putNextEntry(entry);
        zip.write(("Stand-in package for version " + versionName + " from the loan backend stand-in; not installable.\n")
                .getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
