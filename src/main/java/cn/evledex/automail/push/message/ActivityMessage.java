/*
 * Holds the fields of an activity push. parseJson reads activityType, title, content and url from
 * a JSON object, and the getters expose them to the dispatcher, which acts only on type 2.
 */
package cn.evledex.automail.push.message;

import android.util.Log;

import org.json.JSONObject;

/**
 * 活动类型消息实体
 */
public class ActivityMessage extends JsonMessage {
    /**
     * 活动类型
     */
    private int activityType;
    /**
     * 标题
     */
    private String title;
    /**
     * 内容
     */
    private String content;

    private String url;

    public ActivityMessage(String poolId, String type, String msgBody) {
        super(poolId, type, msgBody);
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            activityType = json.optInt("activityType");
            title = json.optString("title");
            content = json.optString("content");
            url = json.optString("url");
            Log.d("IReceiverGetMessage", "activityType = " + activityType + "  title = " + title + " \ncontent " + content + "\n url " + url);
        }

    }

    /**
     * 活动类型<br>
     * <li>2 触发活动通知栏</li>
     */
    public int getActivityType() {
        return activityType;
    }

    /**
     * 活动标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 活动内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 活动url
     */
    public String getUrl() {
        return url;
    }

}
