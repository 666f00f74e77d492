/*
 * Fetches a verify-code picture on a fresh background thread. It opens "verifycode" through
 * MailLoginManager, decodes the body as a bitmap and takes the "agentid" response header. It then
 * calls back with both or with an error, still on that background thread, so the callback must
 * move any UI work itself.
 */
package cn.evledex.maillauncher.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.HttpURLConnection;

/**
 * Fetches a picture verify code and the agent id that the login must send back with it.
 */
public class VerifyCodeTask {
    private final VerifyCodeCallback callback;

    private VerifyCodeTask(VerifyCodeCallback callback) {
        this.callback = callback;
    }

    public static VerifyCodeTask create(VerifyCodeCallback callback) {
        return new VerifyCodeTask(callback);
    }

    public void execute() {
        // Each execute starts a new thread, and nothing stops or de-duplicates earlier ones.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = MailLoginManager.open("verifycode");
                    byte[] picture = MailLoginManager.read(connection);
                    // decodeByteArray returns null when the bytes are not an image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                    String agentId = connection.getHeaderField("agentid");
                    // Both are needed, so a missing header is reported the same way as a bad
                    // picture.
                    if (bitmap == null || agentId == null) {
                        callback.onError("图片验证码获取失败");
                    } else {
                        callback.onSuccess(agentId, bitmap);
                    }
                } catch (Exception e) {
                    // Any failure, network or otherwise, reaches the callback as the exception's
                    // toString text.
                    callback.onError(e.toString());
                }
            }
        }).start();
    }
}
