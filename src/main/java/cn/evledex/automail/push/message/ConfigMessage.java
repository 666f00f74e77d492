/*
 * Carries a config push whose configType, read by parseJson, selects a dialog (1) or a
 * notification (2) in the dispatcher.
 */
package cn.evledex.automail.push.message;

import android.util.Log;

import org.json.JSONObject;

/**
 * 配置信息类型消息实体
 */
public class ConfigMessage extends JsonMessage {
    private int configType;
    private String value;

    public ConfigMessage(String poolId, String type, String msgBody) {
        super(poolId, type, msgBody);
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            configType = json.optInt("configType");
            value = json.optString("value");
        }
        Log.d("IReceiverGetMessage", "configType = " + configType + "  value = " + value);

    }

    /**
     * 配置类型<br>
     * <li>1 触发弹出框</li> <li>2 触发通知栏</li>
     */
    public int getConfigType() {
        return configType;
    }

}
