/*
 * Opens a URL in whatever app handles ACTION_VIEW; NEW_TASK lets the start succeed from a
 * non-activity Context.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserLauncher {
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
