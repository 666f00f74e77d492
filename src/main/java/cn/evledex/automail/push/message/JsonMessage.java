package cn.evledex.automail.push.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息主体为json对象的推送消息
 */
public abstract class JsonMessage extends PushMessage {

    protected JsonMessage(String poolId, String type, String msgBody) {
        super(poolId, type, msgBody);
    }

    /**
     * Runs inside PushMessage's constructor: a body that is not a JSON object is handed on as null.
     */
    @Override
    public void parseBody(String msgBody) {
        JSONObject json = null;
        try {
            json = new JSONObject(msgBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parseJson(json);
    }

    public abstract void parseJson(JSONObject json);
}
