/*
 * Opens an HTTP connection to the entity's URL, reads the whole body as UTF-8 and passes it to the
 * listener's onReceive. Any exception, including a timeout or an HTTP error status raised by
 * getInputStream, goes to onError with code "801" instead.
 */
package mail139.umcsdk.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.utils.Logger;

/**
 * Sends an entity's request on the caller's thread and hands the answer, or the failure, to its listener.
 */
public class EntitySender {
    private final AEntity entity;

    public EntitySender(AEntity entity) {
        this.entity = entity;
    }

    public void sendEntity() {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
            // Allows 15 seconds to connect and 15 seconds per read, so a stalled gateway ends in
            // onError rather than blocking the thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            body = out.toString("utf-8");
        } catch (Exception e) {
            Logger.error("EntitySender", entity.getUrl() + " : " + e);
            entity.getListener().onError("801", "网络连接异常");
            return;
        }
        // onReceive is called outside the try, so an exception thrown by the listener does not
        // lead to a second call, this time to onError.
        entity.getListener().onReceive(body);
    }
}
