package cn.evledex.automail.push.interfaces;

/**
 * 自定义消息处理
 */
public interface MsgCallback {
    /**
     * @return true when the message is handled here, so that the SDK does not dispatch it
     */
    boolean onHandleMessage(String type, String body);
}
