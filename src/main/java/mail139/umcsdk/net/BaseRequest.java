package mail139.umcsdk.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.framework.coder.Md5Coder;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiverListener;
import mail139.umcsdk.utils.AppInfo;
import mail139.umcsdk.utils.Constant;

/**
 * A signed GET request to the gateway. The URL starts with the service address and the common parameters;
 * buildUrl, called from the subclass's constructor, appends the call's own and the signature.
 */
public abstract class BaseRequest extends AEntity {
    protected final Context context;
    protected final StringBuilder urlBuilder;
    protected final String prefix;
    protected final String appKey = "APP_KEY_PLACEHOLDER";
    protected final String signSalt = "SIGN_SALT_PLACEHOLDER";
    protected final String suffix = "SUFFIX_PLACEHOLDER";
    private final StringBuilder signed = new StringBuilder();

    protected BaseRequest(Context context, IReceiverListener listener) {
        super(listener);
        this.context = context;
        String sourceId = AppInfo.getInstance(context).getSourceId();
        prefix = sourceId;
        urlBuilder = new StringBuilder(Constant.getServerUrl()).append("/umc/service?sourceid=").append(sourceId)
                .append("&sdkversion=").append(UMCSDK.version);
    }

    protected abstract void buildUrl();

    /** Appends the call's name and its name/value pairs, then signs. */
    protected void build(String func, String... namesAndValues) {
        add("func", func);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            add(namesAndValues[i], namesAndValues[i + 1]);
        }
        sign();
    }

    /** Appends a parameter, URL-encoded, and signs its raw value. */
    protected void add(String name, String value) {
        String raw = value == null ? "" : value;
        try {
            urlBuilder.append('&').append(name).append('=').append(URLEncoder.encode(raw, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        signed.append(raw);
    }

    /** Appends the signature over the signed values and fixes the URL. */
    protected void sign() {
        urlBuilder.append("&code=").append(Md5Coder.md5Upper(prefix + appKey + signSalt + signed + suffix + "SIGN_KEY_PLACEHOLDER"));
        url = urlBuilder.toString();
    }
}
