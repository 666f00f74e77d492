package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the back-end services the app talks to, which can't be had here: the mail login server
 * ({@code /mail/}), the UMC sign-in gateway ({@code /umc/}) and the automail server ({@code /automail/}).
 * One in-process HTTP server on loopback, on a free port; {@link #start()} points the {@code mail139.server}
 * setting at it. It knows the accounts it is given, issues random session ids, tokens and codes (it prints the
 * codes, as a phone would receive them) and checks them later; pull messages are queued by whoever runs it.
 * The mailbox and lottery pages are plain HTML naming the session's account and the newest activity.
 */
public final class StandInServer {

    public static final class Account {
        public final String phone;
        public final String alias;
        public volatile String password;
        public final String imsi;
        public volatile boolean configured;
        volatile int failures;

        Account(String phone, String alias, String password, String imsi) {
            this.phone = phone;
            this.alias = alias;
            this.password = password;
            this.imsi = imsi;
        }

        boolean is(String name) {
            return name != null && (name.equals(phone) || name.equals(alias) || name.equals(phone + "@139.com"));
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final String previousServer = System.getProperty("mail139.server");
    private final KeyPair keys;
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Map<String, String> nonces = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, List<Long>> smsSent = new HashMap<String, List<Long>>();
    private final Map<String, String> pictureCodes = new HashMap<String, String>();
    private final Map<String, String> qrCodes = new HashMap<String, String>();
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private String activityTitle;
    private final List<Map<String, String>> calls = new ArrayList<Map<String, String>>();

    /** The automail switches that a sync hands out. */
    public volatile boolean notifySwitch = true;
    public volatile boolean powerOnSwitch = true;
    public volatile boolean changeCardSwitch = true;
    /** Whether the carrier's WAP gateway identifies the phone; without it a WAP login answers 113. */
    public volatile boolean wapGateway;
    /** How many of the next public-key requests answer 212 (busy). */
    public volatile int busyAnswers;

    private StandInServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        System.setProperty("mail139.server", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Stops, and points the setting back where it was. */
    public void stop() {
        if (previousServer == null) {
            System.clearProperty("mail139.server");
        } else {
            System.setProperty("mail139.server", previousServer);
        }
        http.stop(0);
    }

    public synchronized Account addAccount(String phone, String alias, String password, String imsi) {
        Account account = new Account(phone, alias, password, imsi);
        accounts.add(account);
        return account;
    }

    /** Queues a message for the next pull. */
    public synchronized void queueMessage(String poolId, String type, JSONObject body) throws Exception {
        messages.add(new JSONObject().put("poolId", poolId).put("type", type).put("msg", body.toString()));
        if (type.equals("activity")) {
            activityTitle = body.optString("title");
        }
    }

    /** A new QR login code, as a web page would show it. */
    public synchronized String newQrCode() {
        String code = token();
        qrCodes.put(code, "waiting");
        return code;
    }

    public synchronized String qrCodeState(String code) {
        return qrCodes.get(code);
    }

    /** Ends every session, as a password change or an expiry would. */
    public synchronized void endSessions() {
        sessions.clear();
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String pictureCode(String agentId) {
        return pictureCodes.get(agentId);
    }

    /** The requests made of one call ("automail/report", "mail/login", "umc/UAGetKs", ...), oldest first. */
    public synchronized List<Map<String, String>> calls(String name) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> call : calls) {
            if (name.equals(call.get("call"))) {
                found.add(call);
            }
        }
        return found;
    }

    private static String token() {
        return new BigInteger(80, RANDOM).toString(36);
    }

    private static String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    private Account find(String name) {
        for (Account account : accounts) {
            if (account.is(name)) {
                return account;
            }
        }
        return null;
    }

    private Account byImsi(String imsi) {
        for (Account account : accounts) {
            if (imsi != null && imsi.equals(account.imsi)) {
                return account;
            }
        }
        return null;
    }

    private String newSession(Account account) {
        String sid = token();
        sessions.put(sid, account);
        return sid;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
                }
            }
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        String call = path.startsWith("umc/") ? "umc/" + params.get("func") : path;
        params.put("call", call);
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                calls.add(params);
                if (call.equals("mail/verifycode")) {
                    String agentId = token();
                    String code = digits(4);
                    pictureCodes.put(agentId, code);
                    params.put("agentid", agentId);
                    System.out.println("stand-in server: picture code " + code + " for agent " + agentId);
                    exchange.getResponseHeaders().add("agentid", agentId);
                    body = picture(code);
                    type = "image/png";
                } else if (call.equals("mail/box") || call.equals("automail/lottery")) {
                    body = page(call, params).getBytes("utf-8");
                    type = "text/html; charset=utf-8";
                } else {
                    body = answer(call, params).toString().getBytes("utf-8");
                }
            }
        } catch (Exception e) {
            body = ("{\"code\":\"500\",\"resultcode\":\"500\",\"desc\":\"" + e + "\"}").getBytes("utf-8");
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** One bar a digit, as tall as the digit: a picture of the code that needs no fonts. */
    private static byte[] picture(String code) throws IOException {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < code.length(); i++) {
            int height = 3 + 2 * (code.charAt(i) - '0');
            for (int x = 8 + 18 * i; x < 18 + 18 * i; x++) {
                for (int y = 30 - height; y < 30; y++) {
                    image.setRGB(x, y, 0xe40177);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The mailbox page of a session, and the lottery page of the newest activity. */
    private String page(String call, Map<String, String> p) {
        String text;
        if (call.equals("automail/lottery")) {
            text = activityTitle == null ? "当前没有进行中的活动" : activityTitle;
        } else {
            Account account = sessions.get(p.get("sid"));
            text = account == null ? "会话已结束，请重新登录" : (account.alias == null ? "" : account.alias + " ") + account.phone + "@139.com";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body><h1>" + text + "</h1></body></html>";
    }

    private JSONObject answer(String call, Map<String, String> p) throws Exception {
        if (call.startsWith("automail/")) {
            return automail(call.substring(9), p);
        } else if (call.startsWith("mail/")) {
            return mail(call.substring(5), p);
        } else if (call.startsWith("umc/")) {
            return umc(call.substring(4), p);
        }
        return new JSONObject().put("code", "404").put("desc", "no such call: " + call);
    }

    private JSONObject automail(String call, Map<String, String> p) throws Exception {
        JSONObject ok = new JSONObject().put("code", "0");
        if (call.equals("status")) {
            Account account = byImsi(p.get("imsi"));
            if (account == null) {
                return new JSONObject().put("code", "210").put("desc", "该SIM卡没有139邮箱用户");
            }
            return ok.put("isLogin", sessions.containsValue(account)).put("isConfig", account.configured);
        } else if (call.equals("sync")) {
            Account account = byImsi(p.get("imsi"));
            if (account != null) {
                account.configured = "true".equals(p.get("configured"));
            }
            return ok.put("notify", notifySwitch).put("powerOn", powerOnSwitch).put("changeCard", changeCardSwitch);
        } else if (call.equals("messages")) {
            JSONArray pending = new JSONArray(messages);
            messages.clear();
            return ok.put("messages", pending);
        } else if (call.equals("report") || call.equals("bind")) {
            return ok;
        }
        return new JSONObject().put("code", "404").put("desc", "no such call: automail/" + call);
    }

    private JSONObject mail(String call, Map<String, String> p) throws Exception {
        if (call.equals("login")) {
            Account account = find(p.get("account"));
            String agentId = p.get("agentid");
            if (account != null && account.failures >= 5 && agentId == null) {
                return error("VERIFY_CODE_REQUIRED", "请输入图片验证码");
            }
            if (agentId != null && !p.get("vcode").equals(pictureCodes.remove(agentId))) {
                return error("VERIFY_CODE_ERROR", "图片验证码错误，请重新输入");
            }
            String password = p.get("password");
            if (account == null) {
                return error("USER_NOT_EXIST", "用户名或密码错误");
            }
            if (!password.equals(account.password) && !password.equals(smsCodes.get(account.phone))) {
                account.failures++;
                return error("PWD_ERROR", "用户名或密码错误");
            }
            smsCodes.remove(account.phone);
            account.failures = 0;
            String sid = newSession(account);
            String target = p.get("target");
            return new JSONObject().put("code", "S_OK").put("sid", sid).put("uid", account.phone)
                    .put("url", target != null && target.length() > 0 ? target : url() + "/mail/box?sid=" + sid);
        } else if (call.equals("smscode")) {
            String failure = sendSms(p.get("phone"));
            return failure == null ? new JSONObject().put("code", "S_OK") : error(failure, "短信验证码发送失败");
        }
        return error("404", "no such call");
    }

    private static JSONObject error(String code, String summary) throws Exception {
        return new JSONObject().put("code", code).put("summary", summary);
    }

    /** Makes up and prints an SMS code; the error code when it is not sent. */
    private String sendSms(String phone) {
        if (find(phone) == null) {
            return "SMS_PHONE_ERROR";
        }
        long now = System.currentTimeMillis();
        List<Long> sent = smsSent.get(phone);
        if (sent == null) {
            sent = new ArrayList<Long>();
            smsSent.put(phone, sent);
        }
        if (!sent.isEmpty() && now - sent.get(sent.size() - 1) < 60000L) {
            return "SMS_TOO_FREQUENT";
        }
        int today = 0;
        for (long time : sent) {
            if (now - time < 86400000L) {
                today++;
            }
        }
        if (today >= 5) {
            return "SMS_DAY_LIMIT";
        }
        sent.add(now);
        String code = digits(6);
        smsCodes.put(phone, code);
        System.out.println("stand-in server: SMS code " + code + " to " + phone);
        return null;
    }

    private static JSONObject result(String code, String desc) throws Exception {
        return new JSONObject().put("resultcode", code).put("desc", desc)
                .put("traceid", token()).put("responsetime", String.valueOf(System.currentTimeMillis()));
    }

    private JSONObject umc(String func, Map<String, String> p) throws Exception {
        JSONObject ok = result("000", "成功");
        Account session = sessions.get(p.get("passid"));
        if (func.equals("UAGetPubKey")) {
            if (busyAnswers > 0) {
                busyAnswers--;
                return result("212", "系统繁忙，请稍后再试");
            }
            String nonce = token();
            nonces.put(nonce, p.get("account"));
            RSAPublicKey key = (RSAPublicKey) keys.getPublic();
            return ok.put("cid", key.getModulus().toString(16)).put("key", key.getPublicExponent().toString(16))
                    .put("nonce", nonce).put("errtype", "");
        } else if (func.equals("UAGetKs")) {
            String name = nonces.remove(p.get("sessionid"));
            if (name == null) {
                return result("102", "会话已过期");
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            String password = new String(cipher.doFinal(java.util.Base64.getDecoder().decode(p.get("password"))), "utf-8");
            String authType = p.get("authtype");
            Account account;
            if (java.util.Arrays.asList("2", "3", "4", "5", "8").contains(authType)) {
                if ("3".equals(authType) && !wapGateway) {
                    return result("113", "WAP网关未能识别本机号码");
                }
                account = byImsi(name);
                if (account == null || !password.equals(name)) {
                    return result("104", "本机号码不是139邮箱用户");
                }
            } else {
                account = find(name);
                if (account == null || !password.equals(account.password)) {
                    return result("103", "用户名或密码错误");
                }
            }
            return ok.put("msisdn", account.phone).put("sessionid", newSession(account)).put("authtoken", token())
                    .put("sptoken", token()).put("rskey", token()).put("rstime", String.valueOf(System.currentTimeMillis()))
                    .put("cauthtoken", token()).put("unisdk_api2", "");
        } else if (func.equals("UALogin")) {
            Account account = find(p.get("account"));
            if (account == null || !account.password.equals(p.get("password"))) {
                return result("103", "用户名或密码错误");
            }
            return ok.put("sessionid", newSession(account)).put("authtoken", token());
        } else if (func.equals("UASendSmsCode")) {
            String failure = sendSms(p.get("mobile"));
            return failure == null ? ok : result("105", failure);
        } else if (func.equals("UACheckSmsCode")) {
            String code = smsCodes.get(p.get("mobile"));
            return code != null && code.equals(p.get("smscode")) ? ok : result("106", "短信验证码错误");
        } else if (func.equals("UAUserOperLogNotify")) {
            return ok;
        }
        if (func.equals("UAVerifyToken")) {
            session = sessions.get(p.get("sessionid"));
        }
        if (session == null) {
            return result("103", "登录已失效，请重新登录");
        }
        if ((func.equals("UARegister") || func.equals("UAModifyPassword")) && !session.is(p.get("account"))) {
            return result("107", "账号与登录用户不符");
        }
        if (func.equals("UAVerifyToken") || func.equals("UARegister")) {
            return ok;
        } else if (func.equals("UAModifyPassword")) {
            session.password = p.get("newpassword");
            return ok;
        } else if (func.equals("UAGetArtifact")) {
            return ok.put("userid", session.phone).put("phoneflg", "1").put("artifact", token());
        } else if (func.equals("UAQrCodeVertify") || func.equals("UAQrCodeConfirm")) {
            String code = p.get("barcode");
            if (!"waiting".equals(qrCodes.get(code))) {
                return result("108", "二维码已失效");
            }
            if (func.equals("UAQrCodeConfirm")) {
                qrCodes.put(code, "1".equals(p.get("status")) ? "allowed:" + session.phone : "denied");
            }
            return ok;
        } else if (func.equals("UAUserInfo")) {
            return ok.put("msisdn", session.phone).put("alias", session.alias == null ? "" : session.alias)
                    .put("email", session.phone + "@139.com");
        }
        return result("404", "no such call");
    }
}
