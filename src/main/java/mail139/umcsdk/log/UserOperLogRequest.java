/*
 * Builds the query for the UAUserOperLogNotify call from one LogInfo record plus device fields,
 * appends it to the inherited urlBuilder and copies the result into url. The constructor stores
 * the record and calls buildUrl once. buildUrl appends each parameter, DES-encrypts the account,
 * then hashes the concatenated values and appends that hash as the code parameter.
 */
package mail139.umcsdk.log;

import android.content.Context;
import android.os.Build;

import java.net.URLEncoder;

import mail139.umcsdk.framework.coder.Md5Coder;
import mail139.umcsdk.framework.net.IReceiverListener;
import mail139.umcsdk.net.BaseRequest;
import mail139.umcsdk.utils.DesEncryptor;

public class UserOperLogRequest extends BaseRequest{
	
	protected static final String TAG = UserOperLogRequest.class.getSimpleName();

	/**
	 * Device values are read once per instance; systemVersion becomes, for example, "android11"
	 * when the release is "11".
	 */
	private String brand = Build.BRAND;
	private String model = Build.MODEL;
	private String systemVersion = "android" + Build.VERSION.RELEASE;
	private String clientType = "0";
	private LogInfo logInfo;
	
	public UserOperLogRequest(Context context, IReceiverListener listener,LogInfo logInfo) {
		super(context, listener);
		this.logInfo = logInfo;
		// Runs after the field initializers and the logInfo assignment, so brand, model and
		// logInfo are already set when buildUrl reads them.
		buildUrl();
	}
	
	@Override
	protected void buildUrl () {
		try {
			urlBuilder.append("&func=").append("UAUserOperLogNotify");
			// Free-text values (operaction, mobilemodel, opdesc, smsdesc) are URL-encoded; the
			// others are appended in their plain string form.
			urlBuilder.append("&operaction=").append(URLEncoder.encode(logInfo.getOperAction(), "utf-8"));
			urlBuilder.append("&operactiontype=").append(logInfo.getOperActionType());
			urlBuilder.append("&imsi=").append(logInfo.getImsi());
			urlBuilder.append("&imei=").append(logInfo.getImei());
			urlBuilder.append("&pagetype=").append(logInfo.getPageType());
			urlBuilder.append("&loginType=").append(logInfo.getLoginType());
			urlBuilder.append("&authtype=").append(logInfo.getAuthType());
			urlBuilder.append("&networktype=").append(logInfo.getNetworkType());
			urlBuilder.append("&account=");
			// The encrypted account is reused in the signature below, so the hash covers the
			// ciphertext rather than the plain account.
			String account = DesEncryptor.encrypt("ACCOUNT_KEY_PLACEHOLDER", logInfo.getAccount());
			urlBuilder.append(URLEncoder.encode(account, "utf-8"));
			urlBuilder.append("&clientid=").append(logInfo.getClientId());
			urlBuilder.append("&status=").append(logInfo.getStatus());
			urlBuilder.append("&mobilebrand=").append(brand);
			urlBuilder.append("&mobilemodel=").append(URLEncoder.encode(model, "utf-8"));
			urlBuilder.append("&mobilesystem=");urlBuilder.append(systemVersion);
			urlBuilder.append("&clienttype=");urlBuilder.append(clientType);
			urlBuilder.append("&speed=").append(logInfo.getSpeed());
			urlBuilder.append("&authstarttime=").append(logInfo.getAuthStartTime());
			urlBuilder.append("&authendtime=").append(logInfo.getAuthEndTime());
			urlBuilder.append("&initstatus=").append(logInfo.getInitStatus());
			urlBuilder.append("&serviceid=");urlBuilder.append(logInfo.getServiceId());
			urlBuilder.append("&expertaccredit=");urlBuilder.append(logInfo.getExpertAccredit());
			urlBuilder.append("&servertime=");urlBuilder.append(logInfo.getServerTime());
			urlBuilder.append("&resultcode=");urlBuilder.append(logInfo.getResultCode());
			urlBuilder.append("&opdesc=").append(URLEncoder.encode(logInfo.getOpDesc(), "utf-8"));
			urlBuilder.append("&smsstatus=").append(logInfo.getSmsStatus());
			urlBuilder.append("&smsdesc="+URLEncoder.encode(logInfo.getSmsDesc(), "utf-8"));
			// The code parameter is appended with no value yet, because the hash computed below
			// supplies it.
			urlBuilder.append("&code=");
			
			// signature over all raw (unencoded) parameter values
			String rawStr = prefix + appKey + signSalt 
					+ logInfo.getOperAction() + logInfo.getOperActionType() + logInfo.getImsi() + logInfo.getImei() 
					+ logInfo.getPageType() + logInfo.getLoginType() + logInfo.getAuthType() + logInfo.getNetworkType()
					+ account + logInfo.getClientId() + logInfo.getStatus() + brand + model
					+ systemVersion + clientType + logInfo.getSpeed() + logInfo.getAuthStartTime()
					+ logInfo.getAuthEndTime() + logInfo.getInitStatus() + logInfo.getServiceId() + logInfo.getExpertAccredit() + logInfo.getServerTime()
					+ logInfo.getResultCode() + logInfo.getOpDesc() + logInfo.getSmsStatus() + logInfo.getSmsDesc() 
					+ suffix + "SIGN_KEY_PLACEHOLDER";

			// The hash depends on the exact order of rawStr, so a parameter added to or moved in
			// the query needs the matching change in rawStr.
			String code = Md5Coder.md5Upper(rawStr);
			urlBuilder.append(code);
		} catch (Exception e) {
			// If any step throws, the stack trace is printed and url still gets whatever was
			// appended before the failure.
			e.printStackTrace();
		}
		url = urlBuilder.toString();
	}
}
