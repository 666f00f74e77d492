package mail139.umcsdk.framework.net;

/**
 * Takes the gateway's answer to an entity.
 */
public interface IReceiverListener {
    void onReceive(String body);

    void onError(String code, String desc);
}
