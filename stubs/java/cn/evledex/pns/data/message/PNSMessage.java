package cn.evledex.pns.data.message;

/**
 * Stand-in for the push SDK (not served anywhere): a pushed message.
 */
public class PNSMessage {
    private final String content;

    public PNSMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
