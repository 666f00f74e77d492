package cn.evledex.pns.data.message;

/**
 * Stand-in for the push SDK (not served anywhere): a pushed message.
 */
public class PNSMessage {
    private final String messageId;
    private final String content;

    public PNSMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }
}
