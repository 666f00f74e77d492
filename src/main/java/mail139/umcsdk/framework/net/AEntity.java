package mail139.umcsdk.framework.net;

/**
 * A request to the gateway: its URL and who takes the answer.
 */
public abstract class AEntity {
    protected String url;
    protected final IReceiverListener listener;

    protected AEntity(IReceiverListener listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public IReceiverListener getListener() {
        return listener;
    }
}
