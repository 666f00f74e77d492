/*
 * Maps one JSON entry of the fetched array to a typed PushMessage by its type field. The chosen
 * constructor receives the poolId, the type and the raw msg string.
 */
package cn.evledex.automail.push;

import android.util.Log;

import cn.evledex.automail.push.message.ActivityMessage;
import cn.evledex.automail.push.message.ClearMessage;
import cn.evledex.automail.push.message.ConfigMessage;
import cn.evledex.automail.push.message.ControlMessage;
import cn.evledex.automail.push.message.PushMessage;

import org.json.JSONObject;

/**
 * 根据json创建推送消息对象的工厂类
 */
public class PushMessageFactory {
    private static PushMessageFactory instance;

    public static PushMessageFactory getInstance() {
        if (instance == null) {
            instance = new PushMessageFactory();
        }
        return instance;
    }

    /**
     * 解析创建消息对象
     *
     * @param jsonObject 消息json对象
     * @return 消息对象，jsonObject为null时返回null
     */
    public PushMessage createMessage(JSONObject jsonObject) {
        PushMessage msg = null;
        if (jsonObject != null) {
            String poolId = jsonObject.optString("poolId");
            String type = jsonObject.optString("type");
            String msgBody = jsonObject.optString("msg");
            Log.i("MsgFactory", "poolid is " + poolId + ", type is " + type + ", msg is " + msgBody);
            if ("config".equals(type)) { // 配置信息类型消息
                msg = new ConfigMessage(poolId, type, msgBody);
            } else if ("control".equals(type)) { // 控制信息类型消息
                msg = new ControlMessage(poolId, type, msgBody);
            } else if ("activity".equals(type)) { // 活动信息类型消息
                msg = new ActivityMessage(poolId, type, msgBody);
            } else if ("clear".equals(type)) { // 清除类型消息
                msg = new ClearMessage(poolId, type, msgBody);
            } else {
                // 其他类型消息，不解析消息主体
                msg = new PushMessage(poolId, type, msgBody) {

                    @Override
                    public void parseBody(String body) {

                    }
                };

            }
        }
        return msg;
    }
}
