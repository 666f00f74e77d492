/*
 * Carries a clear push: parseJson reads clearType and value, and the dispatcher acts only on
 * clearType 1 or 2.
 */
package cn.evledex.automail.push.message;

import android.util.Log;

import org.json.JSONObject;

/**
 * 清除类型消息实体
 */
public class ClearMessage extends JsonMessage {
    private int clearType;
    private String value;

    public ClearMessage(String poolId, String type, String msgBody) {
        super(poolId, type, msgBody);
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            clearType = json.optInt("clearType");
            value = json.optString("value");
        }
        Log.d("IReceiverGetMessage", "clearType = " + clearType + "  value = " + value);

    }

    /**
     * 清除类型<br>
     * <li>1 清除账户密码消息</li> <li>2 清除本地不再提醒标记</li>
     */
    public int getClearType() {
        return clearType;
    }

}
