/*
 * Carries a control push: parseJson reads controlType and a string value, which the dispatcher
 * parses as a new pull rate for type 1.
 */
package cn.evledex.automail.push.message;

import android.util.Log;

import org.json.JSONObject;

/**
 * 控制设置类型消息实体
 */
public class ControlMessage extends JsonMessage {
    private int controlType;
    private String value;

    public ControlMessage(String poolId, String type, String msgBody) {
        super(poolId, type, msgBody);
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            controlType = json.optInt("controlType");
            value = json.optString("value");
        }
        Log.d("IReceiverGetMessage", "controlType = " + controlType + "  value = " + value);

    }

    /**
     * 控制类型<br>
     * <li>1 更新拉取消息频率</li> <li>2 配置信息同步</li>
     */
    public int getControlType() {
        return controlType;
    }

    /**
     * Empty if the key was missing, or null if parseJson got no object; either makes
     * Integer.valueOf throw in the dispatcher.
     */
    public String getValue() {
        return value;
    }

}
