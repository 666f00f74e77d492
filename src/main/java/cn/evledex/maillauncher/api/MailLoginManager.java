package cn.evledex.maillauncher.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import cn.evledex.maillauncher.callback.AuthCallback;

import org.json.JSONObject;

/**
 * Signs in to the mail server with an account (alias or phone number) and a password or SMS code; the answer
 * comes on the request's own thread.
 */
public class MailLoginManager {
    /** The production server; the system property mail139.server points the app at another one. */
    private static final String SERVER = "http://mail-login.example";

    /** Failed logins counted towards the picture code. */
    public static int failCount = 0;
    /** Errors that count as a failed login. */
    public static final List<String> countedErrorCodes = Arrays.asList("PWD_ERROR", "USER_NOT_EXIST");
    /** Errors after which a picture code is needed at once. */
    public static final List<String> immediateVerifyCodes = Arrays.asList("VERIFY_CODE_REQUIRED", "VERIFY_CODE_ERROR");

    private final AuthCallback callback;
    private boolean autoRedirect = true;
    private String target = "";

    private MailLoginManager(AuthCallback callback) {
        this.callback = callback;
    }

    public static MailLoginManager create(AuthCallback callback) {
        return new MailLoginManager(callback);
    }

    public static String serverUrl() {
        return System.getProperty("mail139.server", SERVER);
    }

    /** Opens a GET of a mail server call with the given name/value pairs. */
    static HttpURLConnection open(String call, String... params) throws IOException {
        StringBuilder url = new StringBuilder(serverUrl()).append("/mail/").append(call).append('?');
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "utf-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    static byte[] read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public MailLoginManager setAutoRedirect(boolean autoRedirect) {
        this.autoRedirect = autoRedirect;
        return this;
    }

    public MailLoginManager setTarget(String target) {
        this.target = target;
        return this;
    }

    public void login(String account, String password) {
        request(account, "account", account, "password", password);
    }

    public void loginWithVerifyCode(String account, String password, String agentId, String vcode) {
        request(account, "account", account, "password", password, "agentid", agentId, "vcode", vcode);
    }

    private void request(final String account, final String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                JSONObject answer;
                try {
                    String[] all = Arrays.copyOf(params, params.length + 4);
                    all[params.length] = "autoredirect";
                    all[params.length + 1] = autoRedirect ? "1" : "0";
                    all[params.length + 2] = "target";
                    all[params.length + 3] = target;
                    body = new String(read(open("login", all)), "utf-8");
                    answer = new JSONObject(body);
                } catch (Exception e) {
                    // no answer: the screen shows its time-out message
                    callback.onError("NET_TIMEOUT", null);
                    return;
                }
                if ("S_OK".equals(answer.optString("code"))) {
                    AccountInfo.saveSession(account, answer.optString("uid"), answer.optString("url"));
                    callback.onSuccess(body);
                } else {
                    callback.onError(answer.optString("code"), answer.optString("summary"));
                }
            }
        }).start();
    }
}
