/*
 * Receives VerifyCodeTask's result: the agent id and picture, or a message.
 */
package cn.evledex.maillauncher.api;

import android.graphics.Bitmap;

public interface VerifyCodeCallback {
    void onSuccess(String agentid, Bitmap verifyPic);

    void onError(String errorMsg);
}
