/*
 * Keeps users, tokens, SMS codes, bind requests and face tickets in memory, and answers each API
 * method by checking the sent parameters against that state, then either returning maps and lists
 * to be sent as JSON or throwing ApiException with a code and message. Time comes from now(),
 * which advanceDays shifts. Credit reviews and loan payouts take effect only when tick runs for a
 * user after reviewDelay has passed. A user moves through login, face check, profile, card binding
 * and credit approval before loans, plans and repayments are accepted.
 */
package loanserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's loan backend, which can't be had here: the in-memory state and the
 * business rules behind {@link LoanServer}. Every answer is computed from what the app sent and
 * what is held here (users, SMS codes, profiles, real-name, cards, credit, loans, repayments,
 * messages, feedback). Responses carry only the fields the app's response classes read.
 *
 * Callers hold the lock of this object (LoanServer does, the public accessors do themselves).
 */
final class LoanState {

    static final int CODE_OK = 0;
    static final int CODE_SIGNATURE = 5;
    static final int CODE_BUSINESS = 2001;
    static final int CODE_TOKEN_EXPIRED = 9555;

    /** A business error, answered as an envelope with this code and message. */
    static final class ApiException extends RuntimeException {
        final int code;

        private static final long serialVersionUID = 1L;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static ApiException fail(String message) {
        return new ApiException(CODE_BUSINESS, message);
    }

    static void failIf(boolean condition, String message) {
        if (condition) {
            throw fail(message);
        }
    }

    interface Api {
        Object call(User user, Map<String, String> params, String baseUrl);
    }

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY_MS = 24 * 60 * MINUTE;

    // The one product.
    static final String PRODUCT_NAME = "随心借";
    static final BigDecimal MIN_AMOUNT = new BigDecimal("500.00");
    static final BigDecimal MAX_AMOUNT = new BigDecimal("20000.00");
    static final BigDecimal STEP = new BigDecimal("100");
    static final int[] PERIODS = {3, 6, 12};
    static final String PERIOD_TYPE_MONTH = "2002";
    static final String[][] PURPOSES = {{"1", "日常消费"}, {"2", "装修"}, {"3", "教育培训"}, {"4", "旅游"}, {"5", "医疗"}};
    static final String METHOD_EQUAL_PRINCIPAL = "1";   // instalmentType 1: 等额本金
    static final String METHOD_EQUAL_INSTALMENT = "2";  // instalmentType 2: 等额本息
    static final BigDecimal MONTHLY_RATE = new BigDecimal("0.01");
    static final BigDecimal SERVICE_RATE = new BigDecimal("0.002");
    static final BigDecimal PENALTY_DAILY_RATE = new BigDecimal("0.0005");
    static final int DUE_SOON_DAYS = 7;
    static final int FACE_VALID_DAYS = 30;
    static final int REJECT_COOLDOWN_DAYS = 30;
    static final int MAX_OPEN_LOANS = 3;
    static final long CODE_TTL = 5 * MINUTE;

    // bank code, name, card colour, single and daily repayment limits
    private static final String[][] BANKS = {
            {"ICBC", "中国工商银行", "#C7000B", "50000.00", "100000.00"},
            {"CCB", "中国建设银行", "#0066B3", "50000.00", "100000.00"},
            {"ABC", "中国农业银行", "#009882", "20000.00", "50000.00"},
            {"BOC", "中国银行", "#B81C22", "50000.00", "100000.00"},
            {"CMB", "招商银行", "#D7000F", "50000.00", "200000.00"},
            {"BCOM", "交通银行", "#1D2088", "5000.00", "10000.00"},
    };
    // card number prefix, bank code, card type (0 debit, 1 credit); a small table, not a real BIN list
    private static final String[][] BINS = {
            {"622202", "ICBC", "0"}, {"625330", "ICBC", "1"}, {"621700", "CCB", "0"}, {"436742", "CCB", "1"},
            {"622848", "ABC", "0"}, {"621661", "BOC", "0"}, {"622588", "CMB", "0"}, {"622262", "BCOM", "0"},
    };
    // Profile form: per section {code, name}, then per field {type, formKey, title, placeholder, options}.
    private static final String[][][] FORM = {
            {{"basic", "基本信息"},
                    {"picker", "liveCity", "居住城市", "请选择省/市/区", ""},
                    {"input", "liveAddress", "详细地址", "请输入详细地址", ""},
                    {"select", "education", "学历", "请选择学历", "初中及以下|高中/中专|大专|本科|硕士及以上"},
                    {"select", "marriage", "婚姻状况", "请选择婚姻状况", "未婚|已婚|离异|丧偶"}},
            {{"work", "工作信息"},
                    {"select", "occupation", "职业", "请选择职业", "企业职员|公务员/事业单位|个体经营|自由职业|学生|其他"},
                    {"select", "monthlyIncome", "月收入", "请选择月收入", "3000元以下|3000-5000元|5000-10000元|10000元以上"},
                    {"input", "companyName", "单位名称", "请输入单位或学校名称", ""}},
            {{"contact", "紧急联系人"},
                    {"select", "contactRelation", "与本人关系", "请选择关系", "父母|配偶|子女|兄弟姐妹|朋友|同事"},
                    {"input", "contactName", "联系人姓名", "请输入联系人姓名", ""},
                    {"input", "contactPhone", "联系人手机号", "请输入联系人手机号", ""}},
    };
    private static final int[] INCOME_QUOTA = {3000, 5000, 10000, 20000};
    private static final int STUDENT_QUOTA = 3000;
    // contract lists by contractModuleType "0".."3": {title, isForce}
    private static final String[][][] CONTRACTS = {
            {{"《用户注册协议》", "0"}, {"《隐私政策》", "0"}},
            {{"《委托扣款授权书》", "0"}},
            {{"《个人信息查询及使用授权书》", "1"}, {"《实名认证服务协议》", "0"}},
            {{"《借款协议》", "0"}, {"《代扣服务协议》", "0"}, {"《平台服务协议》", "0"}},
    };

    static final class User {
        final String phone;
        String openId;
        String requestToken;         // the token of the request being served
        String name;                 // real-name identity, set by a passed face check
        String idNo;
        long faceTime;
        Map<String, String> profile; // formKey -> formValue, null until submitted
        final List<Card> cards = new ArrayList<>();
        int creditStatus;            // 0 none, 4 reviewing, 1 approved, 3 rejected
        long creditSubmitted;
        long creditDecided;
        BigDecimal quota;
        final List<Loan> loans = new ArrayList<>();
        final List<Repayment> repayments = new ArrayList<>();
        final List<Msg> messages = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();

        User(String phone) {
            this.phone = phone;
        }
    }

    static final class Card {
        String cardNo, bankCode, phone, signNo;
        int cardType;
    }

    static final class Loan {
        String id, signNo, purpose, method;
        BigDecimal amount;
        int periods;
        long applied, disbursed;
        List<Instalment> plan;
    }

    static final class Instalment {
        int no;
        LocalDate due;
        BigDecimal principal, interest, service;
        boolean paid, early;
        LocalDate paidOn;

        BigDecimal total() {
            return principal.add(interest).add(service);
        }
    }

    static final class Repayment {
        String tradeId, loanId, signNo;
        long time;
        BigDecimal amount;
        int status;                  // 1 success, 2 fail
    }

    static final class Msg {
        int type;                    // 1 system, 2 activity, 3 transaction
        String title, detail;
        long time;
        boolean read;
    }

    static final class SmsCode {
        final String code;
        final long expires;

        SmsCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    static final class SignApply {
        String cardNo, bankCode, phone;
        int cardType;
        User user;
        SmsCode code;
    }

    static final class FaceTicket {
        String name, idNo;
        User user;
        long expires;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();           // phone -> user
    private final Map<String, String> tokens = new HashMap<>();        // token -> phone
    private final Map<String, String> boundOpenIds = new HashMap<>();  // open id -> phone
    private final Set<String> issuedOpenIds = new HashSet<>();
    private final Map<String, SmsCode> loginCodes = new HashMap<>();   // phone -> code
    private final Map<String, SignApply> signApplies = new HashMap<>(); // applyNo -> apply
    private final Map<String, FaceTicket> faceTickets = new HashMap<>(); // bizToken -> ticket
    private final Map<String, List<String>> outbox = new HashMap<>();  // phone -> codes sent
    private long clockOffset;
    private long reviewDelay = 3000;
    private int sequence;
    long latestVersionCode = 1;
    String latestVersionName = "1.0.0";
    String latestVersionNotes = "修复已知问题#优化使用体验";
    boolean forceUpdate;

    // ---- clock, config and accessors for tests ----

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private LocalDate today() {
        return Instant.ofEpochMilli(now()).atZone(ZONE).toLocalDate();
    }

    private static String time(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).format(TIME);
    }

    private static String day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).format(DAY);
    }

    synchronized void advanceDays(int days) {
        clockOffset += days * DAY_MS;
    }

    synchronized void setReviewDelay(long millis) {
        reviewDelay = millis;
    }

    synchronized String lastSmsCode(String phone) {
        List<String> codes = outbox.get(phone);
        return codes == null || codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    synchronized List<String> smsOutbox(String phone) {
        List<String> codes = outbox.get(phone);
        return codes == null ? Collections.<String>emptyList() : new ArrayList<>(codes);
    }

    synchronized List<String> feedbackOf(String phone) {
        User u = users.get(phone);
        return u == null ? Collections.<String>emptyList() : new ArrayList<>(u.feedback);
    }

    synchronized User userByToken(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : users.get(phone);
    }

    /** Applies what time has decided since the last call: credit reviews and loan payouts. */
    void tick(User u) {
        long now = now();
        if (u.creditStatus == 4 && now >= u.creditSubmitted + reviewDelay) {
            decideCredit(u, now);
        }
        for (Loan l : u.loans) {
            if (l.disbursed == 0 && now >= l.applied + reviewDelay) {
                l.disbursed = now;
                message(u, 3, "借款已到账", "您申请的" + money(l.amount) + "元借款已发放至" + cardName(card(u, l.signNo))
                        + "，首期还款日" + l.plan.get(0).due.format(DAY) + "。");
            }
        }
    }

    // ---- login ----

    Object sendLoginCode(User none, Map<String, String> p, String base) {
        String phone = phone(p.get("userPhone"), "请输入正确的手机号");
        String type = p.containsKey("messageType") ? p.get("messageType") : p.get("msgType");
        failIf(type != null && !"1".equals(type) && !"2".equals(type), "短信类型错误");
        SmsCode code = new SmsCode(newCode(), now() + CODE_TTL);
        loginCodes.put(phone, code);
        sms(phone, "2".equals(type) ? "绑定" : "登录", code.code);
        return Boolean.TRUE;
    }

    Object login(User none, Map<String, String> p, String base) {
        failIf(!"0".equals(p.get("typeLogin")), "暂不支持密码登录，请使用验证码登录");
        String phone = phone(p.get("userLogin"), "请输入正确的手机号");
        useLoginCode(phone, p.get("verifyCode"));
        return map("token", issueToken(userFor(phone)));
    }

    Object loginByWx(User none, Map<String, String> p, String base) {
        String code = p.get("code");
        failIf(isEmpty(code), "微信授权失败，请重试");
        // No WeChat server here: the open id is derived from the code alone.
        String openId = "o" + sha256Hex(code).substring(0, 27);
        issuedOpenIds.add(openId);
        String phone = boundOpenIds.get(openId);
        if (phone == null) {
            return map("bindStatus", 0, "openId", openId);
        }
        return map("bindStatus", 1, "openId", openId, "token", issueToken(users.get(phone)));
    }

    Object bindWx(User none, Map<String, String> p, String base) {
        String openId = p.get("openId");
        failIf(isEmpty(openId) || !issuedOpenIds.contains(openId), "微信授权已失效，请重新授权");
        String phone = phone(p.get("userPhone"), "请输入正确的手机号");
        String bound = boundOpenIds.get(openId);
        failIf(bound != null && !bound.equals(phone), "该微信已绑定其他手机号");
        User known = users.get(phone);
        failIf(known != null && known.openId != null && !known.openId.equals(openId), "该手机号已绑定其他微信");
        useLoginCode(phone, p.get("verifyCode"));
        User u = userFor(phone);
        u.openId = openId;
        boundOpenIds.put(openId, phone);
        return map("bindStatus", 1, "openId", openId, "token", issueToken(u));
    }

    Object logout(User u, Map<String, String> p, String base) {
        tokens.remove(u.requestToken);
        return Boolean.TRUE;
    }

    private void useLoginCode(String phone, String entered) {
        checkCode(loginCodes.get(phone), entered);
        loginCodes.remove(phone);
    }

    private void checkCode(SmsCode code, String entered) {
        failIf(code == null, "请先获取验证码");
        failIf(now() > code.expires, "验证码已过期，请重新获取");
        failIf(!code.code.equals(entered), "验证码错误");
    }

    private User userFor(String phone) {
        User u = users.get(phone);
        if (u == null) {
            u = new User(phone);
            users.put(phone, u);
            message(u, 1, "注册成功", "欢迎注册" + PRODUCT_NAME + "，完成实名认证和基础信息即可申请额度。");
        }
        return u;
    }

    private String issueToken(User u) {
        String token = randomHex(16);
        tokens.put(token, u.phone);
        return token;
    }

    private void sms(String phone, String purpose, String code) {
        List<String> codes = outbox.get(phone);
        if (codes == null) {
            codes = new ArrayList<>();
            outbox.put(phone, codes);
        }
        codes.add(code);
        System.out.println("[短信] 发送至 " + phone + "：您的" + purpose + "验证码为 " + code + "，"
                + CODE_TTL / MINUTE + "分钟内有效。");
    }

    // ---- products, contracts, version ----

    Object productGroups(User u, Map<String, String> p, String base) {
        return Collections.singletonList(map("productName", PRODUCT_NAME, "maxLoanAmount", money(MAX_AMOUNT)));
    }

    Object productDetail(User u, Map<String, String> p, String base) {
        StringBuilder periods = new StringBuilder();
        for (int n : PERIODS) {
            periods.append(periods.length() > 0 ? "," : "").append(n);
        }
        StringBuilder purposes = new StringBuilder();
        for (String[] purpose : PURPOSES) {
            purposes.append(purposes.length() > 0 ? "," : "").append(purpose[0]).append(':').append(purpose[1]);
        }
        return map("productName", PRODUCT_NAME, "minLoanAmount", money(MIN_AMOUNT), "maxLoanAmount", money(MAX_AMOUNT),
                "borrowingStep", STEP.toPlainString(), "borrowingPeriods", periods.toString(),
                "borrowingPeriodType", PERIOD_TYPE_MONTH, "purpose", purposes.toString(),
                "repayMethod", METHOD_EQUAL_INSTALMENT, "helpUrl", base + "/help.html");
    }

    Object contracts(User u, Map<String, String> p, String base) {
        int type = contractType(p.get("contractModuleType"));
        String query = "";
        if (type == 3) {
            // The preview's loan contracts are filled with the loan it is about to ask for.
            query = "?amount=" + LoanServer.urlEncode(p.get("loanAmount")) + "&period=" + LoanServer.urlEncode(p.get("loanPeriod"))
                    + "&usage=" + LoanServer.urlEncode(p.get("loanUsage")) + "&bank=" + LoanServer.urlEncode(p.get("bankName"))
                    + "&card=" + LoanServer.urlEncode(tail(p.get("bankCardNo")));
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < CONTRACTS[type].length; i++) {
            list.add(map("title", CONTRACTS[type][i][0], "isWeb", 0, "isForce", Integer.parseInt(CONTRACTS[type][i][1]),
                    "url", base + "/contract/" + type + "/" + i + ".html" + query));
        }
        return list;
    }

    private static int contractType(String type) {
        failIf(type == null || !type.matches("[0-3]"), "协议类型错误");
        return Integer.parseInt(type);
    }

    Object version(User u, Map<String, String> p, String base) {
        failIf("ios".equalsIgnoreCase(p.get("operatingSystem")), "暂无该系统的版本");
        return map("newAppVersion", String.valueOf(latestVersionCode), "newAppShowVersion", latestVersionName,
                "title", "发现新版本 " + latestVersionName, "content", latestVersionNotes,
                "updateType", forceUpdate ? "1" : "0", "operatingSystem", "android",
                "downloadAddress", base + "/download/loan-" + latestVersionName + ".apk");
    }

    /** Contract page: type 1 is the card template whose placeholders the app fills itself. */
    String contractHtml(int type, int index, Map<String, String> query) {
        if (type < 0 || type >= CONTRACTS.length || index < 0 || index >= CONTRACTS[type].length) {
            return null;
        }
        String title = CONTRACTS[type][index][0];
        StringBuilder body = new StringBuilder();
        if (type == 1) {
            body.append("<p class=\"MsoNormalCxSpMiddle\">授权人：${name}</p>\n")
                    .append("<p>身份证号：</p><p class=\"MsoNormalCxSpMiddle\">${idNo}</p>\n")
                    .append("<p>银行预留手机号：</p><p class=\"MsoNormalCxSpMiddle\">${phone}</p>\n")
                    .append("<p>扣款银行卡号：</p><p class=\"MsoNormalCxSpMiddle\">${cardNo}</p>\n");
        } else if (type == 3) {
            String usage = value(query, "usage");
            for (String[] purpose : PURPOSES) {
                if (purpose[0].equals(usage)) {
                    usage = purpose[1];
                }
            }
            body.append(row("借款金额", value(query, "amount") + "元")).append(row("借款期数", value(query, "period") + "期"))
                    .append(row("借款用途", usage)).append(row("收款银行", value(query, "bank")))
                    .append(row("收款卡号", "尾号" + value(query, "card")));
        }
        return page(title, body.toString());
    }

    /** A signed loan contract, filled with the order it belongs to. */
    String orderContractHtml(String loanId, int index) {
        for (User u : users.values()) {
            for (Loan l : u.loans) {
                if (l.id.equals(loanId) && index >= 0 && index < CONTRACTS[3].length) {
                    String body = row("合同编号", l.id + "-" + (index + 1)) + row("借款人", u.name) + row("身份证号", u.idNo)
                            + row("借款金额", money(l.amount) + "元") + row("借款期数", l.periods + "期")
                            + row("还款方式", METHOD_EQUAL_PRINCIPAL.equals(l.method) ? "等额本金" : "等额本息")
                            + row("月利率", MONTHLY_RATE.movePointRight(2).stripTrailingZeros().toPlainString() + "%")
                            + row("收款银行卡", cardName(card(u, l.signNo))) + row("签署时间", time(l.applied));
                    return page(CONTRACTS[3][index][0], body);
                }
            }
        }
        return null;
    }

    String helpHtml() {
        String body = row("借款金额", money(MIN_AMOUNT) + "元至" + money(MAX_AMOUNT) + "元，按" + STEP + "元递增，且不超过可用额度")
                + row("借款期限", Arrays.toString(PERIODS).replaceAll("[\\[\\] ]", "").replace(",", "/") + "个月")
                + row("费用", "月利率" + MONTHLY_RATE.movePointRight(2).stripTrailingZeros().toPlainString() + "%，每期服务费为借款本金的"
                + SERVICE_RATE.movePointRight(2).stripTrailingZeros().toPlainString() + "%")
                + row("逾期", "按逾期应还本息每日" + PENALTY_DAILY_RATE.movePointRight(2).stripTrailingZeros().toPlainString() + "%收取罚息，逾期期间不可提前结清")
                + row("还款", "可在还款日前" + DUE_SOON_DAYS + "天内还当期，或随时提前结清（最后一期除外）");
        return page("帮助中心", body);
    }

    private static String value(Map<String, String> query, String key) {
        return query.get(key) == null ? "" : query.get(key);
    }

    private static String row(String label, String value) {
        return "<p>" + escape(label) + "：" + escape(value) + "</p>\n";
    }

    private static String page(String title, String body) {
        String plain = title.replace("《", "").replace("》", "");
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(plain) + "</title></head>\n<body>\n<h3>"
                + escape(plain) + "</h3>\n" + body + "<p>本页面由贷款后端替身生成。</p>\n</body></html>\n";
    }

    // ---- real name, face, profile ----

    Object baseInfos(User u, Map<String, String> p, String base) {
        Map<String, Object> m = map("status", u.idNo != null ? 20 : 0, "baseStatus", u.profile != null ? 20 : 0,
                "cardStatus", u.cards.isEmpty() ? 0 : 20, "phone", u.phone);
        if (u.idNo != null) {
            m.put("username", u.name);
            m.put("userIdentityNo", u.idNo);
            m.put("age", age(u.idNo));
            m.put("sex", sex(u.idNo));
        }
        return m;
    }

    /**
     * NOT an OCR. Reading ID-card images can't be done here, so this is a plain stand-in: it only
     * checks that both sides were sent as Base64, and answers with the user's real-name identity
     * if there is one, otherwise with a placeholder identity derived from nothing but the phone
     * number (a made-up name and a well-formed ID number). Validity dates are placeholders too.
     */
    Object idCardOcr(User u, Map<String, String> p, String base) {
        failIf(decodedLength(p.get("front")) == 0 || decodedLength(p.get("back")) == 0, "请上传身份证正反面照片");
        String name = u.name;
        String idNo = u.idNo;
        if (idNo == null) {
            int h = u.phone.hashCode() & 0x7fffffff;
            String first17 = "110105" + LocalDate.of(1980, 1, 1).plusDays(h % 7300).format(COMPACT)
                    + String.format("%03d", h % 1000);
            name = "用户" + u.phone.substring(u.phone.length() - 4);
            idNo = first17 + idCheckDigit(first17);
        }
        return map("name", name, "idcardNumber", idNo, "validDateStart", "2020.01.01", "validDateEnd", "2040.01.01");
    }

    Object faceToken(User u, Map<String, String> p, String base) {
        String name = p.get("idcardName");
        String idNo = p.get("idcardNumber");
        failIf(isEmpty(name) || name.length() > 20, "请填写正确的姓名");
        failIf(!validIdNo(idNo), "身份证号码格式不正确");
        failIf(u.idNo != null && (!u.idNo.equalsIgnoreCase(idNo) || !u.name.equals(name)), "身份信息与实名信息不一致");
        FaceTicket ticket = new FaceTicket();
        ticket.user = u;
        ticket.name = name;
        ticket.idNo = idNo.toUpperCase();
        ticket.expires = now() + 10 * MINUTE;
        String token = "biz" + randomHex(12);
        faceTickets.put(token, ticket);
        return map("bizToken", token);
    }

    /**
     * Liveness can't be judged here (no Megvii service): a face check passes when it carries a
     * biz token this server issued to this user, unused and unexpired, and non-empty video data.
     */
    Object faceVerify(User u, Map<String, String> p, String base) {
        FaceTicket ticket = faceTickets.get(p.get("bizToken"));
        failIf(ticket == null || ticket.user != u || now() > ticket.expires, "刷脸凭证无效或已过期，请重试");
        faceTickets.remove(p.get("bizToken"));
        if (decodedLength(p.get("megliveData")) == 0) {
            return map("flag", false);
        }
        boolean first = u.idNo == null;
        u.name = ticket.name;
        u.idNo = ticket.idNo;
        u.faceTime = now();
        if (first) {
            message(u, 1, "实名认证成功", "您已完成实名认证：" + maskName(u.name) + "。");
        }
        return map("flag", true);
    }

    Object lastFaceTime(User u, Map<String, String> p, String base) {
        return map("flag", faceDue(u));
    }

    private boolean faceDue(User u) {
        return u.faceTime == 0 || now() - u.faceTime > FACE_VALID_DAYS * DAY_MS;
    }

    Object renderJson(User u, Map<String, String> p, String base) {
        List<Object> sections = new ArrayList<>();
        for (String[][] section : FORM) {
            List<Object> fields = new ArrayList<>();
            for (int i = 1; i < section.length; i++) {
                String[] f = section[i];
                Map<String, Object> field = map("type", f[0], "formKey", f[1], "title", f[2], "placeholder", f[3]);
                if (u.profile != null && u.profile.get(f[1]) != null) {
                    field.put("formValue", u.profile.get(f[1]));
                }
                if (!f[4].isEmpty()) {
                    List<Object> options = new ArrayList<>();
                    for (String option : f[4].split("\\|")) {
                        options.add(map("value", option));
                    }
                    field.put("info", options);
                }
                fields.add(field);
            }
            sections.add(map("sectionCode", section[0][0], "sectionName", section[0][1], "infoList", fields));
        }
        return map("renderJson", sections);
    }

    Object addBaseInfo(User u, Map<String, String> p, String base) {
        u.profile = checkedProfile(u, p.get("formInfoList"));
        return Boolean.TRUE;
    }

    Object updateBaseInfo(User u, Map<String, String> p, String base) {
        failIf(u.profile == null, "尚未提交基础信息");
        return addBaseInfo(u, p, base);
    }

    private Map<String, String> checkedProfile(User u, String json) {
        Map<String, String> sent = new HashMap<>();
        try {
            JsonArray list = JsonParser.parseString(json == null ? "" : json).getAsJsonArray();
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("formKey") && o.has("formValue") && !o.get("formValue").isJsonNull()) {
                    sent.put(o.get("formKey").getAsString(), o.get("formValue").getAsString().trim());
                }
            }
        } catch (RuntimeException e) {
            throw fail("基础信息格式错误");
        }
        Map<String, String> profile = new LinkedHashMap<>();
        for (String[][] section : FORM) {
            for (int i = 1; i < section.length; i++) {
                String[] f = section[i];
                String value = sent.get(f[1]);
                failIf(isEmpty(value), "请填写" + f[2]);
                failIf("select".equals(f[0]) && !Arrays.asList(f[4].split("\\|")).contains(value), f[2] + "选项无效");
                failIf("picker".equals(f[0]) && value.split("-").length != 3, "请选择完整的省/市/区");
                failIf(value.length() > 100, f[2] + "过长");
                profile.put(f[1], value);
            }
        }
        String contact = profile.get("contactPhone");
        failIf(!contact.matches("1\\d{10}"), "请填写正确的联系人手机号");
        failIf(contact.equals(u.phone), "紧急联系人不能是本人");
        return profile;
    }

    // ---- bank cards ----

    Object supportedBanks(User u, Map<String, String> p, String base) {
        List<Object> list = new ArrayList<>();
        for (String[] bank : BANKS) {
            list.add(map("bankName", bank[1], "icon", base + "/icon/" + bank[0] + ".png"));
        }
        return map("bankCardList", list);
    }

    Object cardBin(User u, Map<String, String> p, String base) {
        String cardNo = p.get("cardNo");
        String[] bin = checkedBin(cardNo);
        return map("cardNo", cardNo, "bankName", bank(bin[1])[1], "cardType", Integer.parseInt(bin[2]),
                "icon", base + "/icon/" + bin[1] + ".png");
    }

    Object signApply(User u, Map<String, String> p, String base) {
        failIf(u.idNo == null, "请先完成实名认证");
        failIf(!sameName(u.name, p.get("acctName")), "持卡人姓名与实名信息不一致");
        String cardNo = p.get("cardNo");
        String[] bin = checkedBin(cardNo);
        failIf("1".equals(bin[2]), "暂不支持信用卡，请使用储蓄卡");
        for (Card c : u.cards) {
            failIf(c.cardNo.equals(cardNo), "该银行卡已绑定");
        }
        String phone = phone(p.get("phone"), "请输入正确的银行预留手机号");
        SignApply apply = new SignApply();
        apply.user = u;
        apply.cardNo = cardNo;
        apply.bankCode = bin[1];
        apply.cardType = Integer.parseInt(bin[2]);
        apply.phone = phone;
        apply.code = new SmsCode(newCode(), now() + CODE_TTL);
        String applyNo = "SA" + randomHex(8);
        signApplies.put(applyNo, apply);
        sms(phone, "绑卡", apply.code.code);
        return map("applyNo", applyNo);
    }

    /** The app sends the owner name as its card form shows it, with masked characters ("*"). */
    private static boolean sameName(String name, String sent) {
        if (sent == null || sent.length() != name.length()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (sent.charAt(i) != '*' && sent.charAt(i) != name.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    Object signAuth(User u, Map<String, String> p, String base) {
        SignApply apply = signApplies.get(p.get("applyNo"));
        failIf(apply == null || apply.user != u, "绑卡申请不存在，请重新获取验证码");
        checkCode(apply.code, p.get("verifyCode"));
        signApplies.remove(p.get("applyNo"));
        Card card = new Card();
        card.cardNo = apply.cardNo;
        card.bankCode = apply.bankCode;
        card.cardType = apply.cardType;
        card.phone = apply.phone;
        card.signNo = "SN" + randomHex(8);
        u.cards.add(card);
        message(u, 1, "银行卡绑定成功", "您已成功绑定" + cardName(card) + "。");
        return Boolean.TRUE;
    }

    Object boundCards(User u, Map<String, String> p, String base) {
        List<Object> list = new ArrayList<>();
        for (Card c : u.cards) {
            String[] bank = bank(c.bankCode);
            list.add(map("bankName", bank[1], "cardNo", c.cardNo, "cardType", c.cardType, "signNo", c.signNo,
                    "icon", base + "/icon/" + bank[0] + ".png", "color", bank[2], "singleLimitAmount", bank[3],
                    "dayLimitAmount", bank[4], "support", c.cardType == 0));
        }
        return list;
    }

    private String[] checkedBin(String cardNo) {
        failIf(cardNo == null || !cardNo.matches("\\d{16,19}"), "请输入正确的银行卡号");
        failIf(!luhn(cardNo), "银行卡号校验失败，请核对");
        for (String[] bin : BINS) {
            if (cardNo.startsWith(bin[0])) {
                return bin;
            }
        }
        throw fail("暂不支持该银行卡");
    }

    static String[] bank(String code) {
        for (String[] bank : BANKS) {
            if (bank[0].equals(code)) {
                return bank;
            }
        }
        return null;
    }

    private static Card card(User u, String signNo) {
        for (Card c : u.cards) {
            if (c.signNo.equals(signNo)) {
                return c;
            }
        }
        return null;
    }

    private static String cardName(Card c) {
        return c == null ? "" : bank(c.bankCode)[1] + "(尾号" + tail(c.cardNo) + ")";
    }

    private static String tail(String cardNo) {
        return cardNo == null || cardNo.length() < 4 ? "" : cardNo.substring(cardNo.length() - 4);
    }

    // ---- credit ----

    Object creditInfo(User u, Map<String, String> p, String base) {
        int status = creditStatus(u);
        boolean approved = status == 1;
        int open = count(u, 0) + count(u, 2) + count(u, 3);
        int overdue = count(u, 2);
        String loaning = "";
        for (Loan l : u.loans) {
            loaning = status(l) == 0 ? l.id : loaning;
        }
        return map("status", status, "maxAmount", money(approved ? u.quota : MAX_AMOUNT),
                "creditAmount", money(approved ? u.quota : BigDecimal.ZERO),
                "availableAmount", money(approved ? available(u) : BigDecimal.ZERO),
                "orderNum", open, "overDueNum", overdue, "loaningOrder", loaning,
                "loanNumFlag", open < MAX_OPEN_LOANS ? 1 : 0);
    }

    private int creditStatus(User u) {
        if (u.creditStatus == 3 && now() > u.creditDecided + REJECT_COOLDOWN_DAYS * DAY_MS) {
            return 0;
        }
        return u.creditStatus;
    }

    private BigDecimal available(User u) {
        BigDecimal left = u.quota;
        for (Loan l : u.loans) {
            for (Instalment i : l.plan) {
                if (!i.paid) {
                    left = left.subtract(i.principal);
                }
            }
        }
        return left.signum() < 0 ? BigDecimal.ZERO : left;
    }

    Object applyCheck(User u, Map<String, String> p, String base) {
        failIf(u.idNo == null, "请先完成实名认证");
        int age = age(u.idNo);
        boolean pass = u.idNo.equalsIgnoreCase(p.get("idNo")) && age >= 18 && age <= 55 && creditStatus(u) != 3;
        return map("applyCheckResult", pass ? "pass" : "reject");
    }

    Object loanSubmit(User u, Map<String, String> p, String base) {
        int status = creditStatus(u);
        failIf(status == 4, "额度正在审核中，请耐心等待");
        failIf(status == 1, "您已获得借款额度");
        failIf(status == 3, "距上次申请不足" + REJECT_COOLDOWN_DAYS + "天，请稍后再试");
        failIf(u.idNo == null || u.profile == null, "请先完善个人资料");
        failIf(u.cards.isEmpty(), "请先绑定银行卡");
        failIf(faceDue(u), "请先完成人脸识别");
        u.creditStatus = 4;
        u.creditSubmitted = now();
        return "CA" + Instant.ofEpochMilli(now()).atZone(ZONE).format(COMPACT) + String.format("%04d", ++sequence);
    }

    /** Approves a quota from the stated monthly income (students capped) for ages 18 to 55. */
    private void decideCredit(User u, long now) {
        u.creditDecided = now;
        int age = age(u.idNo);
        if (age < 18 || age > 55) {
            u.creditStatus = 3;
            message(u, 1, "额度审批未通过", "很抱歉，您的额度申请未通过审核，请" + REJECT_COOLDOWN_DAYS + "天后再试。");
            return;
        }
        int income = Arrays.asList(options("monthlyIncome")).indexOf(u.profile.get("monthlyIncome"));
        int quota = INCOME_QUOTA[Math.max(income, 0)];
        if ("学生".equals(u.profile.get("occupation"))) {
            quota = Math.min(quota, STUDENT_QUOTA);
        }
        u.quota = new BigDecimal(quota).min(MAX_AMOUNT).setScale(2);
        u.creditStatus = 1;
        message(u, 1, "额度审批通过", "恭喜您获得" + money(u.quota) + "元借款额度，可随时申请借款。");
    }

    private static String[] options(String formKey) {
        for (String[][] section : FORM) {
            for (int i = 1; i < section.length; i++) {
                if (section[i][1].equals(formKey)) {
                    return section[i][4].split("\\|");
                }
            }
        }
        return new String[0];
    }

    // ---- loans ----

    Object calcPlan(User u, Map<String, String> p, String base) {
        BigDecimal amount = loanAmount(p.get("loanAmount"));
        int periods = loanPeriods(p.get("loanPeriod"));
        List<Object> list = new ArrayList<>();
        for (Instalment i : plan(amount, periods, repayMethod(p.get("repaymentType")), today())) {
            list.add(map("repaymentPeriod", String.valueOf(i.no), "dueTime", i.due.format(DAY), "repaymentAmount", money(i.total())));
        }
        return list;
    }

    /**
     * Instalment k is due k months after the start. Interest is the monthly rate on the principal
     * still owed; the service fee is a fixed share of the amount; the last period takes the
     * rounding rest of the principal. Equal instalment: principal + interest is
     * P*r*(1+r)^n/((1+r)^n-1) each period. Equal principal: P/n each period.
     */
    static List<Instalment> plan(BigDecimal amount, int n, String method, LocalDate start) {
        BigDecimal service = amount.multiply(SERVICE_RATE).setScale(2, RoundingMode.HALF_UP);
        BigDecimal growth = BigDecimal.ONE.add(MONTHLY_RATE).pow(n);
        BigDecimal payment = amount.multiply(MONTHLY_RATE).multiply(growth)
                .divide(growth.subtract(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
        BigDecimal equalPrincipal = amount.divide(new BigDecimal(n), 2, RoundingMode.HALF_UP);
        BigDecimal owed = amount;
        List<Instalment> plan = new ArrayList<>();
        for (int k = 1; k <= n; k++) {
            Instalment i = new Instalment();
            i.no = k;
            i.due = start.plusMonths(k);
            i.interest = owed.multiply(MONTHLY_RATE).setScale(2, RoundingMode.HALF_UP);
            i.service = service;
            if (k == n) {
                i.principal = owed;
            } else if (METHOD_EQUAL_PRINCIPAL.equals(method)) {
                i.principal = equalPrincipal;
            } else {
                i.principal = payment.subtract(i.interest);
            }
            owed = owed.subtract(i.principal);
            plan.add(i);
        }
        return plan;
    }

    Object loanOutApply(User u, Map<String, String> p, String base) {
        failIf(creditStatus(u) != 1, "您尚未获得借款额度");
        failIf(count(u, 0) > 0, "您有一笔借款正在审核中，请稍后再试");
        failIf(count(u, 2) > 0, "您有逾期未还的借款，请先还款");
        failIf(count(u, 3) >= MAX_OPEN_LOANS, "在借笔数已达上限");
        failIf(faceDue(u), "请先完成人脸识别");
        BigDecimal amount = loanAmount(p.get("amount"));
        failIf(amount.compareTo(available(u)) > 0, "借款金额超出可用额度" + money(available(u)) + "元");
        int periods = loanPeriods(p.get("borrowingPeriod"));
        String method = repayMethod(p.get("repayMethod"));
        String purpose = p.get("purpose");
        boolean knownPurpose = false;
        for (String[] known : PURPOSES) {
            knownPurpose |= known[0].equals(purpose);
        }
        failIf(!knownPurpose, "请选择借款用途");
        Card card = card(u, p.get("borrowerBankQuickPayId"));
        failIf(card == null, "请选择有效的收款银行卡");
        List<String> signed = Arrays.asList(String.valueOf(p.get("contractList")).split("\\s*,\\s*"));
        for (String[] contract : CONTRACTS[3]) {
            failIf(!signed.contains(contract[0].replace("《", "").replace("》", "")), "请阅读并同意" + contract[0]);
        }
        Loan l = new Loan();
        l.id = "LO" + today().format(COMPACT) + String.format("%04d", ++sequence);
        l.amount = amount;
        l.periods = periods;
        l.method = method;
        l.purpose = purpose;
        l.signNo = card.signNo;
        l.applied = now();
        l.plan = plan(amount, periods, method, today());
        u.loans.add(l);
        message(u, 3, "借款申请已提交", "您申请的" + money(amount) + "元借款正在审核，审核通过后将发放至" + cardName(card) + "。");
        return map("loanOrderId", l.id);
    }

    Object applySchedule(User u, Map<String, String> p, String base) {
        Loan l = loan(u, p.get("loanOrderId"));
        Map<String, Object> m = map("userReceivedAmount", money(l.amount), "borrowingPeriod", String.valueOf(l.periods),
                "submitTime", time(l.applied));
        if (l.disbursed != 0) {
            m.put("settleTime", time(l.disbursed));
        }
        return m;
    }

    /** Filter "" all, "4" and "5" (the bills tab) open bills (overdue or repaying), "0".."3" that status. */
    Object loanOrders(User u, Map<String, String> p, String base) {
        String filter = p.get("status") == null ? "" : p.get("status");
        failIf(!filter.matches("|[0-5]"), "订单状态参数错误");
        List<Object> list = new ArrayList<>();
        for (int k = u.loans.size() - 1; k >= 0; k--) {
            Loan l = u.loans.get(k);
            int s = status(l);
            boolean wanted = filter.isEmpty() || ("4".equals(filter) || "5".equals(filter) ? s == 2 || s == 3
                    : String.valueOf(s).equals(filter));
            if (wanted) {
                list.add(map("loanOrderId", l.id, "amount", money(l.amount), "period", l.periods, "status", s,
                        "productName", PRODUCT_NAME, "instalmentType", Integer.parseInt(l.method),
                        "loanTime", day(l.applied), "repayTime", repayTime(l)));
            }
        }
        return list;
    }

    Object loanDetail(User u, Map<String, String> p, String base) {
        Loan l = loan(u, p.get("loanOrderId"));
        int paid = 0;
        LocalDate today = today();
        List<Object> repayments = new ArrayList<>();
        for (Instalment i : l.plan) {
            paid += i.paid ? 1 : 0;
            if (l.disbursed != 0) {
                repayments.add(map("repaymentPeriod", String.valueOf(i.no), "dueTime", i.due.format(DAY),
                        "repaymentAmount", i.total(), "status", periodStatus(i, today), "earlyClearedUp", i.early));
            }
        }
        List<Object> contracts = new ArrayList<>();
        for (int k = 0; k < CONTRACTS[3].length; k++) {
            contracts.add(map("orderContractName", CONTRACTS[3][k][0], "orderContractUrl",
                    base + "/contract/order/" + l.id + "/" + k + ".html", "isWeb", 0, "isForce", 0));
        }
        Map<String, Object> order = map("loanOrderId", l.id, "amount", money(l.amount), "status", status(l),
                "productName", PRODUCT_NAME, "loanTime", day(l.applied), "repayTime", repayTime(l),
                "period", l.periods, "repayPeriod", paid, "instalmentType", Integer.parseInt(l.method),
                "userName", u.name, "idNo", u.idNo, "bankCard", cardName(card(u, l.signNo)), "orderContract", contracts);
        return map("loanOrder", order, "repayments", repayments);
    }

    private Loan loan(User u, String id) {
        for (Loan l : u.loans) {
            if (l.id.equals(id)) {
                return l;
            }
        }
        throw fail("借款订单不存在");
    }

    private int count(User u, int status) {
        int n = 0;
        for (Loan l : u.loans) {
            n += status(l) == status ? 1 : 0;
        }
        return n;
    }

    /** 0 applying, 1 settled, 2 overdue, 3 repaying (5, failed, never happens here). */
    private int status(Loan l) {
        if (l.disbursed == 0) {
            return 0;
        }
        LocalDate today = today();
        boolean settled = true;
        for (Instalment i : l.plan) {
            if (periodStatus(i, today) == 4) {
                return 2;
            }
            settled &= i.paid;
        }
        return settled ? 1 : 3;
    }

    /** 3 paid, 4 overdue, 2 due within DUE_SOON_DAYS, 1 not yet due. */
    private static int periodStatus(Instalment i, LocalDate today) {
        if (i.paid) {
            return 3;
        }
        if (today.isAfter(i.due)) {
            return 4;
        }
        return today.isBefore(i.due.minusDays(DUE_SOON_DAYS)) ? 1 : 2;
    }

    private static BigDecimal penalty(Instalment i, LocalDate today) {
        long days = Math.max(0, ChronoUnit.DAYS.between(i.due, today));
        return i.principal.add(i.interest).multiply(PENALTY_DAILY_RATE).multiply(new BigDecimal(days))
                .setScale(2, RoundingMode.HALF_UP);
    }

    private String repayTime(Loan l) {
        if (l.disbursed == 0) {
            return null;
        }
        LocalDate last = null;
        for (Instalment i : l.plan) {
            if (!i.paid) {
                return i.due.format(DAY);
            }
            last = i.paidOn;
        }
        return last.format(DAY);
    }

    private static BigDecimal loanAmount(String text) {
        BigDecimal amount = decimal(text, "借款金额");
        failIf(amount.compareTo(MIN_AMOUNT) < 0 || amount.compareTo(MAX_AMOUNT) > 0, "借款金额须在" + money(MIN_AMOUNT) + "至" + money(MAX_AMOUNT) + "元之间");
        failIf(amount.remainder(STEP).signum() != 0, "借款金额须为" + STEP + "的整数倍");
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    private static int loanPeriods(String text) {
        for (int n : PERIODS) {
            if (String.valueOf(n).equals(text)) {
                return n;
            }
        }
        throw fail("不支持的借款期数");
    }

    private static String repayMethod(String text) {
        if (METHOD_EQUAL_PRINCIPAL.equals(text) || METHOD_EQUAL_INSTALMENT.equals(text)) {
            return text;
        }
        throw fail("不支持的还款方式");
    }

    // ---- repayment ----

    private static final class Settle {
        BigDecimal principal = BigDecimal.ZERO, interest = BigDecimal.ZERO, service = BigDecimal.ZERO,
                penalty = BigDecimal.ZERO;
        String clear;

        BigDecimal total() {
            return principal.add(interest).add(service).add(penalty);
        }
    }

    /**
     * Settling early costs all principal still owed, plus interest and service fee of overdue
     * periods and of the current one (the first unpaid one not overdue), plus penalties.
     * clear: "0" with an overdue period, "2" when only the last period is left, else "1".
     */
    private Settle settleOf(Loan l) {
        Settle s = new Settle();
        LocalDate today = today();
        boolean overdue = false;
        boolean current = false;
        int unpaid = 0;
        for (Instalment i : l.plan) {
            if (i.paid) {
                continue;
            }
            unpaid++;
            s.principal = s.principal.add(i.principal);
            boolean late = periodStatus(i, today) == 4;
            if (late || !current) {
                s.interest = s.interest.add(i.interest);
                s.service = s.service.add(i.service);
                s.penalty = s.penalty.add(penalty(i, today));
            }
            overdue |= late;
            current |= !late;
        }
        s.clear = overdue ? "0" : unpaid <= 1 ? "2" : "1";
        return s;
    }

    private Loan repayable(User u, String id) {
        Loan l = loan(u, id);
        int s = status(l);
        failIf(s != 2 && s != 3, s == 1 ? "该借款已结清" : "该借款尚未放款");
        return l;
    }

    Object settle(User u, Map<String, String> p, String base) {
        Settle s = settleOf(repayable(u, p.get("loanOrderId")));
        return map("repaymentAmount", money(s.total()), "principalAmount", money(s.principal),
                "interestAmount", money(s.interest), "penaltyAmount", money(s.penalty),
                "comprehensiveCost", money(s.service), "clear", s.clear);
    }

    Object currentPeriods(User u, Map<String, String> p, String base) {
        Loan l = repayable(u, p.get("loanOrderId"));
        LocalDate today = today();
        List<Object> list = new ArrayList<>();
        for (Instalment i : l.plan) {
            int s = periodStatus(i, today);
            if (s == 2 || s == 4) {
                list.add(map("repaymentPeriod", String.valueOf(i.no), "dueTime", i.due.format(DAY),
                        "repaymentPlanStatus", s == 4 ? "OVERDUE" : "EXPIRED",
                        "repaymentAmount", money(i.total().add(penalty(i, today))), "penaltyAmount", money(penalty(i, today))));
            }
        }
        return map("curPeriods", list);
    }

    /** Type "1" pays every period now due (overdue or due within a week), "2" settles the loan. */
    Object repay(User u, Map<String, String> p, String base) {
        Loan l = repayable(u, p.get("loanOrderId"));
        Card card = card(u, p.get("signNo"));
        failIf(card == null, "还款银行卡信息错误");
        LocalDate today = today();
        List<Instalment> paying = new ArrayList<>();
        BigDecimal amount = BigDecimal.ZERO;
        String type = p.get("manualRepaymentType");
        if ("2".equals(type)) {
            Settle s = settleOf(l);
            failIf("0".equals(s.clear), "借款逾期中，不可提前结清");
            failIf("2".equals(s.clear), "最后一期账单，不可提前结清");
            for (Instalment i : l.plan) {
                if (!i.paid) {
                    paying.add(i);
                }
            }
            amount = s.total();
        } else if ("1".equals(type)) {
            for (Instalment i : l.plan) {
                int s = periodStatus(i, today);
                if (s == 2 || s == 4) {
                    paying.add(i);
                    amount = amount.add(i.total()).add(penalty(i, today));
                }
            }
            failIf(paying.isEmpty(), "暂无应还账单，请在还款日前" + DUE_SOON_DAYS + "天内还款");
        } else {
            throw fail("还款类型错误");
        }
        Repayment r = new Repayment();
        r.tradeId = "RP" + randomHex(8);
        r.loanId = l.id;
        r.signNo = card.signNo;
        r.time = now();
        r.amount = amount;
        BigDecimal paidToday = BigDecimal.ZERO;
        for (Repayment before : u.repayments) {
            if (before.status == 1 && before.signNo.equals(card.signNo) && day(before.time).equals(day(r.time))) {
                paidToday = paidToday.add(before.amount);
            }
        }
        String[] bank = bank(card.bankCode);
        String refusal = amount.compareTo(new BigDecimal(bank[3])) > 0 ? "超出该银行卡单笔限额" + bank[3] + "元"
                : paidToday.add(amount).compareTo(new BigDecimal(bank[4])) > 0 ? "超出该银行卡单日限额" + bank[4] + "元" : null;
        r.status = refusal == null ? 1 : 2;
        u.repayments.add(r);
        if (refusal != null) {
            message(u, 3, "还款失败", "您的" + money(amount) + "元还款未成功：" + refusal + "。");
            throw fail("还款失败：" + refusal);
        }
        for (Instalment i : paying) {
            i.early = periodStatus(i, today) == 1;
            i.paid = true;
            i.paidOn = today;
        }
        message(u, 3, "还款成功", "您已成功还款" + money(amount) + "元（" + cardName(card) + "）。");
        if (status(l) == 1) {
            message(u, 3, "借款已结清", "您的" + money(l.amount) + "元借款（" + l.id + "）已全部结清。");
        }
        return r.tradeId;
    }

    Object repaymentRecords(User u, Map<String, String> p, String base) {
        String loanId = p.get("loanOrderId");
        List<Object> list = new ArrayList<>();
        for (int k = u.repayments.size() - 1; k >= 0; k--) {
            Repayment r = u.repayments.get(k);
            if (isEmpty(loanId) || r.loanId.equals(loanId)) {
                list.add(map("repaymentTime", time(r.time), "repayAmount", money(r.amount), "status", r.status,
                        "productName", PRODUCT_NAME));
            }
        }
        return list;
    }

    // ---- messages, feedback ----

    private void message(User u, int type, String title, String detail) {
        Msg m = new Msg();
        m.type = type;
        m.title = title;
        m.detail = detail;
        m.time = now();
        u.messages.add(m);
    }

    Object unreadCount(User u, Map<String, String> p, String base) {
        int unread = 0;
        for (Msg m : u.messages) {
            unread += m.read ? 0 : 1;
        }
        return map("unreadCount", unread);
    }

    /** Without msgType: one group per type that has messages. With it: that group, now read. */
    Object messages(User u, Map<String, String> p, String base) {
        String only = p.get("msgType");
        failIf(only != null && !only.matches("[123]"), "消息类型错误");
        List<Object> groups = new ArrayList<>();
        for (int type = 1; type <= 3; type++) {
            if (only != null && !only.equals(String.valueOf(type))) {
                continue;
            }
            List<Object> list = new ArrayList<>();
            int fresh = 0;
            for (int k = u.messages.size() - 1; k >= 0; k--) {
                Msg m = u.messages.get(k);
                if (m.type == type) {
                    list.add(map("msgType", type, "title", m.title, "detail", m.detail, "createTime", time(m.time)));
                    fresh += m.read ? 0 : 1;
                    m.read |= only != null;
                }
            }
            if (only != null || !list.isEmpty()) {
                groups.add(map("msgType", type, "hadNewMsg", fresh > 0 ? 1 : 0, "msgList", list));
            }
        }
        return groups;
    }

    Object feedback(User u, Map<String, String> p, String base) {
        String detail = p.get("detail") == null ? "" : p.get("detail").trim();
        failIf(detail.isEmpty(), "请输入反馈内容");
        failIf(detail.length() > 500, "反馈内容不能超过500字");
        u.feedback.add(detail);
        return Boolean.TRUE;
    }

    // ---- helpers ----

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                m.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return m;
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal decimal(String text, String what) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            throw fail("请输入正确的" + what);
        }
    }

    private static String phone(String text, String message) {
        failIf(text == null || !text.trim().matches("1\\d{10}"), message);
        return text.trim();
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int decodedLength(String base64) {
        try {
            return base64 == null ? 0 : Base64.getMimeDecoder().decode(base64).length;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    static char idCheckDigit(String first17) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    private boolean validIdNo(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]") || Character.toUpperCase(id.charAt(17)) != idCheckDigit(id)) {
            return false;
        }
        try {
            return !birth(id).isAfter(today());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static LocalDate birth(String idNo) {
        return LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
    }

    private int age(String idNo) {
        return (int) ChronoUnit.YEARS.between(birth(idNo), today());
    }

    private static String sex(String idNo) {
        return (idNo.charAt(16) - '0') % 2 == 1 ? "M" : "F";
    }

    private static String maskName(String name) {
        return name.length() <= 1 ? name : name.charAt(0) + "**";
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
