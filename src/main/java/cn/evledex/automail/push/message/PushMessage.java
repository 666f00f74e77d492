package cn.evledex.automail.push.message;

/**
 * 推送消息基类，仅包含消息id，消息类型，消息内容字段
 */
public abstract class PushMessage {
    /**
     * 消息id
     */
    private String poolId;
    /**
     * 消息类型
     */
    private String type;
    /**
     * 消息主体
     */
    private String body;

    /**
     * 构造消息实体
     *
     * @param poolId  消息id
     * @param type    消息类型
     * @param msgBody 消息主体
     */
    protected PushMessage(String poolId, String type, String msgBody) {
        super();
        this.poolId = poolId;
        this.type = type;
        this.body = msgBody;

        // parseBody runs before any subclass field initializers. A subclass field that is set
        // during parsing must have no initializer, or the initializer would reset the parsed
        // value.
        parseBody(msgBody);
    }

    public String getPoolId() {
        return poolId;
    }

    /**
     * 解析消息主体
     *
     * @param msgBody 消息主体
     */
    public abstract void parseBody(String msgBody);

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }
}
