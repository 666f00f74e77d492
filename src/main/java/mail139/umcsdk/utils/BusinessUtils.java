/*
 * Static entry points for the SDK's server calls: each builds a request entity around a receiver
 * that adapts the caller's callback, then runs it on a new thread. Password login is a callback
 * chain: login fetches a public key, PubKeyCallback requests the ks, KsCallback loads account data
 * and AuthTokenCallback answers the caller. autoLogin first checks the saved account through
 * VerifyThenRetryCallback and TokenVerifyCallback. If that fails, AutoLoginCallback falls back to
 * a WAP or SMS login keyed by the IMSI. The SMS receivers and the traffic baseline are static
 * state shared by all calls.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Handler;
import android.text.TextUtils;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.account.SsoAccountManager;
import mail139.umcsdk.broadcastreceiver.SmsReceiver;
import mail139.umcsdk.broadcastreceiver.SmsSendReceiver;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackCheckSMSCode;
import mail139.umcsdk.interfaces.CallbackFreeLogin;
import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackGetArtifact;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.interfaces.CallbackGetPubKey;
import mail139.umcsdk.interfaces.CallbackLogin;
import mail139.umcsdk.interfaces.CallbackModifyPassword;
import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;
import mail139.umcsdk.interfaces.CallbackQrCodeVertify;
import mail139.umcsdk.interfaces.CallbackRegister;
import mail139.umcsdk.interfaces.CallbackSMSCode;
import mail139.umcsdk.interfaces.CallbackUserInfo;
import mail139.umcsdk.interfaces.CallbackVerifyToken;
import mail139.umcsdk.net.CheckSMSCodeEntity;
import mail139.umcsdk.net.EntitySender;
import mail139.umcsdk.net.GetArtifactEntity;
import mail139.umcsdk.net.GetKsEntity;
import mail139.umcsdk.net.GetPubKeyEntity;
import mail139.umcsdk.net.LoginEntity;
import mail139.umcsdk.net.ModifyPasswordEntity;
import mail139.umcsdk.net.QrCodeConfirmEntity;
import mail139.umcsdk.net.QrCodeVertifyEntity;
import mail139.umcsdk.net.RegisterEntity;
import mail139.umcsdk.net.SmsCodeEntity;
import mail139.umcsdk.net.UserInfoEntity;
import mail139.umcsdk.net.VerifyTokenEntity;
import mail139.umcsdk.net.ireceiverimpl.IReceiverCheckSMSCode;
import mail139.umcsdk.net.ireceiverimpl.IReceiverGetArtifact;
import mail139.umcsdk.net.ireceiverimpl.IReceiverGetKs;
import mail139.umcsdk.net.ireceiverimpl.IReceiverGetPubKey;
import mail139.umcsdk.net.ireceiverimpl.IReceiverLogin;
import mail139.umcsdk.net.ireceiverimpl.IReceiverModifyPassword;
import mail139.umcsdk.net.ireceiverimpl.IReceiverQrCodeConfirm;
import mail139.umcsdk.net.ireceiverimpl.IReceiverQrCodeVertify;
import mail139.umcsdk.net.ireceiverimpl.IReceiverRegister;
import mail139.umcsdk.net.ireceiverimpl.IReceiverSMSCode;
import mail139.umcsdk.net.ireceiverimpl.IReceiverUserInfo;
import mail139.umcsdk.net.ireceiverimpl.IReceiverVerifyToken;

public class BusinessUtils {

	/**
	 * At most one send-status receiver is kept; freeLogin unregisters the previous one before it
	 * registers a new one.
	 */
	private static SmsSendReceiver smsSendReceiver = null;
	/**
	 * Public, so it can be assigned outside this class; unregisterReceivers clears it together
	 * with smsSendReceiver.
	 */
	public static SmsReceiver smsReceiver = null;

	/**
	 * Last entity built by getPubKey on this instance. RepeatCallback dispatches it again, so each
	 * login uses its own BusinessUtils instance to keep its resends separate.
	 */
	AEntity entity;

	/*
	 * 获取短信验证码接口
	 */	
	public static void sendSmsCode(Context context, String mobile, int direction, CallbackSMSCode callbackSMSCode) {
		SmsCodeEntity smsCode = new SmsCodeEntity(context, mobile, direction,
				new IReceiverSMSCode(callbackSMSCode));
		dispatch(smsCode);
	}

	/*
	 * 验证短信验证码 接口
	 */
	public static void checkSmsCode(Context context, String mobile, String smsCode, CallbackCheckSMSCode callbackCheckSMSCode) {
		CheckSMSCodeEntity checkEntity = new CheckSMSCodeEntity(context, mobile,
				smsCode, new IReceiverCheckSMSCode(callbackCheckSMSCode));
		dispatch(checkEntity);
	}

	/*			
	 * 验证token
	 */
	static void verifyToken(Context context, String sid, String authTokenExtern, 
							String authType, String deviceId, String ks, CallbackVerifyToken cb) {
		VerifyTokenEntity verifyEntity = new VerifyTokenEntity(context, sid, authTokenExtern, authType, deviceId, ks, new IReceiverVerifyToken(cb));
		dispatch(verifyEntity);
	}

	/*
	 * 注册接口
	 */
	public static void register(Context context, String mobile, String password, String smsCode, CallbackRegister callbackRegister) {
		RegisterEntity registerEntity = new RegisterEntity(context, mobile, password, smsCode,
				new IReceiverRegister(callbackRegister));
		dispatch(registerEntity);
	}

	/*
	 * 修改密码
	 */
	public static void modifyPassword(Context context, String userName, String password, String newPassword, CallbackModifyPassword callbackModifyPassword) {
		ModifyPasswordEntity modifyEntity = new ModifyPasswordEntity(context, userName, password, newPassword, new IReceiverModifyPassword(callbackModifyPassword));
		dispatch(modifyEntity);
	}

	/**
	 * An instance method rather than a static one because the entity must stay reachable for
	 * resending; the caller's callback is reached only through RepeatCallback.
	 */
	public void getPubKey(Context context, String mobile, String serverType, String noceTime, CallbackGetPubKey callbackGetPubKey) {
		entity = new GetPubKeyEntity(context, mobile,
				serverType, noceTime, new IReceiverGetPubKey(new RepeatCallback(this, callbackGetPubKey)));
		BusinessUtils.dispatch(entity);
	}

	public static void getKs(Context context, String sessionID, String password, String modulus, String exponent,String authType, CallbackGetKs callbackGetKs) {
		// GetKsEntity takes authType before exponent, unlike this method's own order;
		// IReceiverGetKs also gets the context and authType.
		GetKsEntity ksEntity = new GetKsEntity(context, sessionID,
				password, modulus, authType, exponent, new IReceiverGetKs(context, authType, callbackGetKs));
		BusinessUtils.dispatch(ksEntity);
	}
	
	//获取 artifact
	public static void getArtifact(Context context, String userName, String password, CallbackGetArtifact callbackGetArtifact) {
		GetArtifactEntity artifactEntity = new GetArtifactEntity(context, userName, password,
				new IReceiverGetArtifact(callbackGetArtifact));
		dispatch(artifactEntity);
	}

	public static void loginAccount(Context context, String token, String loginType, CallbackLogin callbackLogin) {
		LoginEntity loginEntity = new LoginEntity(context, token, loginType, new IReceiverLogin(callbackLogin));
		dispatch(loginEntity);
	}

	/**
	 * 自动登录，先尝试已保存的账号，失败后按当前网络选择登录方式
	 * 
	 * @param context
	 * @param cb
	 *            登录回调函数
	 */
	public static void autoLogin(Context context, CallbackGetAuthToken cb) {
		AutoLoginCallback alcb = new AutoLoginCallback(cb, context);
		// The current time in milliseconds, as a string, is passed as userKey, which
		// AccountUserDataCallback includes in its statistics event.
		autoLoginFromAccount(context, System.currentTimeMillis() + "", alcb);
	}
	
	static void autoLoginWithType(Context context, String loginType, CallbackGetAuthToken cb){
		// SMS login needs SEND_SMS first. When it is granted, initSendSms starts before the IMSI
		// check, and its outcome is only logged.
		if (loginType.equals(UMCSDK.LOGIN_TYPE_SMS)) {
			if (!PermissionUtils.getInstance(context).hasPermission("android.permission.SEND_SMS")) {
				cb.onCallback(false,
						"808",
						"PermissionException , 请添加android.permission.SEND_SMS 权限", null,
						null,null, null, null,null,null);
				return ;
			}else{
				BusinessUtils.initSendSms(context);
			}
		}
		
		String imsi = TelephonyUtils.getInstance(context).getImsi();

		if (TextUtils.isEmpty(imsi)) {
			cb.onCallback(false,
					"809",
					"未检测到SIM卡,请检查是否授予‘获取手机状态和身份权限’", null,
					null, null,null,null,null,null);
		} else {
			// The IMSI serves as both account and password, so login's empty-credential check
			// cannot trigger here; a fresh timestamp becomes the start time for statistics.
			login(context, imsi, imsi, loginType,
					System.currentTimeMillis() + "", cb);
		}
	}
	
	/**
	 * 带登录方式的自动登录
	 * 
	 * @param context
	 * @param cb
	 *            登录回调函数
	 *            
	 */
	public static void loginWithType(final Context context, final String loginType,
			CallbackGetAuthToken cb) {

		if (context == null) {
			throw new IllegalArgumentException("context mustn't be null");
		}

		// Wrapped here and not in autoLoginWithType, so the WAP-to-SMS fallback calls
		// autoLoginWithType with the caller's callback and cannot loop.
		cb = new AuthTokenRetryCallback(loginType, context, cb);
		
		autoLoginWithType(context, loginType, cb);
	}

	/**
	 * 从用户的邮箱账号中获取Token进行登录的接口.
	 * 
	 * @param context
	 * @param userKey
	 * @param cb
	 *            回调的方法
	 */
	public static void autoLoginFromAccount(final Context context, final String userKey, final CallbackGetAccountUserData cb) {

		// Checked before the account manager is used, so an offline device gets code 801 with no
		// report from AccountUserDataCallback.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			cb.onCallback(false, "801", "网络连接异常", null, null,null, null, null, null, null,null);
			return;
		}

		// 先尝试 获得邮箱账号
		SsoAccount account = SsoAccountManager.getInstance(context).getCurrentAccount();

		// Created even when no account is saved, but handed on only in the account branch; the 802
		// failure below goes straight to cb and is not reported.
		AccountUserDataCallback inner = new AccountUserDataCallback(cb, context,
				account, userKey);

		if (account != null) {
			verifyAndLoginAccount(context, account, inner);
		} else {
			cb.onCallback(false, "802",
					"not acount, please relogin", null, null,null, null, null, null,
					null,null);
		}
	}

	public static void verifyAndLoginAccount(final Context context, final SsoAccount account, final CallbackGetAccountUserData inner) {
		// Account data is loaded twice. VerifyThenRetryCallback uses the first load to verify the
		// token, and TokenVerifyCallback loads again for inner only when verification succeeds,
		// removing the account when it fails.
		CallbackVerifyToken t_cb = new TokenVerifyCallback(context, account,inner);
		CallbackGetAccountUserData outer = new VerifyThenRetryCallback(context, t_cb, inner);
		SsoAccountManager.getInstance(context).loadUserData(account, outer);
	}

	/**
	 * 免流分短信,仅需要在登录前提前调用
	 */
	public static void initSendSms(Context context) {
		freeLogin(context, new NoopFreeLoginCallback());
	}

	public static void freeLogin(final Context context, final CallbackFreeLogin callbackFreeLogin) {
		// Stays empty; the cached-token path below reports it as the value.
		String LBFreeCode = "";
		String imsi = "" + TelephonyUtils.getInstance(context).getImsi();
		Logger.verbose("doFreeLogin IMSI:", imsi);
		if ("".equals(imsi)) {
			callbackFreeLogin.onError("error");
			return;
		}
		// Cache keys are built from the IMSI text, so each SIM keeps its own token and time;
		// getImsiCacheState reads the same keys.
		String token = PreferenceUtils.getInstance().getString(context, "KEY_IMSI"+imsi);
		long time = PreferenceUtils.getInstance().getLong(context, "KEY_IMSI_TIME"+imsi);
		// a cached entry stays valid for 23 hours
		if (!"".equals(token) && System.currentTimeMillis() - time < 82800000L) {
			callbackFreeLogin.onSuccess(true, "000", LBFreeCode, imsi);
			return;
		}
		// getSmsAvailability returns 1 when data SMS is not available, so the send is skipped with
		// code 805.
		if (CommonUtils.getSmsAvailability(context) == 1) {
			callbackFreeLogin.onError("805");
		} else {
			if (!PermissionUtils.getInstance(context).hasPermission("android.permission.SEND_SMS")) {
				Logger.error("", "no permission SEND_SMS");
				callbackFreeLogin.onError("808");
				return;
			}
			// Drops any receiver left from an earlier call before registering, so the static field
			// holds only the newest callbackFreeLogin.
			unregisterReceivers(context);
			smsSendReceiver = new SmsSendReceiver(context, callbackFreeLogin);
			context.registerReceiver(smsSendReceiver, new IntentFilter("sent_sms_action"));
			// The receiver registered above listens for the sent_sms_action broadcast and was
			// given callbackFreeLogin.
			SmsSender.getInstance(context).sendSms();
		}
	}
	
	public static void verifyQrCode(Context context, String account, String qrCode, String uniKey, CallbackQrCodeVertify callbackQrCodeVertify){
		QrCodeVertifyEntity vertifyEntity = new QrCodeVertifyEntity(context, account, qrCode, uniKey, new IReceiverQrCodeVertify(callbackQrCodeVertify));
		dispatch(vertifyEntity);
	}
	
	public static void confirmQrCode(Context context, String account, String qrCode, String uniKey, boolean status, CallbackQrCodeConfirm callbackQrCodeConfirm){
		QrCodeConfirmEntity confirmEntity = new QrCodeConfirmEntity(context,account,qrCode,uniKey,status,new IReceiverQrCodeConfirm(callbackQrCodeConfirm));
		dispatch(confirmEntity);
	}
	/**
	 * 获取用户信息
	 * 
	 * @param context
	 * @param sid
	 * @param cb
	 */
	public static void getUserInfo(Context context, String sid, CallbackUserInfo cb) {
		UserInfoEntity userInfoEntity = new UserInfoEntity(context, sid, new IReceiverUserInfo(cb));
		dispatch(userInfoEntity);
	}
	
	public static void login(Context mContext, String account, String password, String authType,
			String startTime, CallbackGetAuthToken cb) {

		Logger.verbose("BusinessUtils", "doLogin () : authType : " + authType);


		// A null context throws instead of calling back, unlike the empty-credential case below,
		// which reports 807 through cb.
		if (mContext == null) {
			throw new IllegalArgumentException("context mustn't be null");
		}
		
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			cb.onCallback(false, "807", "用户名或密码为空，如果是本机号码登陆，请检查权限", null, null,null, null, null,null,null);
			return;
		}

		// The chain is built from its last step backwards, since each callback holds the next:
		// PubKeyCallback calls getKs with kscb, KsCallback loads data into gudcb, and every stage
		// also gets cb for early failures.
		CallbackGetAccountUserData gudcb = new AuthTokenCallback(cb, mContext, account, startTime, authType);
		CallbackGetKs kscb = new KsCallback(mContext, gudcb, cb, account,startTime, authType);
		CallbackGetPubKey pkcb = new PubKeyCallback(mContext, password, authType,kscb, cb, account, startTime);
		new BusinessUtils().getPubKey(mContext, account, authType,"999", pkcb);
	}

	static void dispatch(AEntity aEntity) {
		runInBackground(aEntity);

	}

	private static void runInBackground(AEntity aEntity) {
		EntitySender sender = new EntitySender(aEntity);
		// Each request gets its own plain thread, with no pool or limit, so the request is sent
		// off the calling thread.
		Thread thread = new Thread(new EntityRunnable(sender));
		thread.start();
	}

	public static void unregisterReceivers(Context context) {
		Logger.debug("umcsdk", "doUnRegisterReceiver : " + (smsSendReceiver != null));
		// Any exception from unregisterReceiver, such as for a receiver that is not registered, is
		// printed and swallowed. A field is cleared only after its unregister succeeds, and a
		// failure on the first receiver skips the second.
		try {
			if (BusinessUtils.smsSendReceiver != null) {
				context.unregisterReceiver(smsSendReceiver);
				BusinessUtils.smsSendReceiver = null;
			}
			if (BusinessUtils.smsReceiver != null) {
				context.unregisterReceiver(smsReceiver);
				BusinessUtils.smsReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created when the class loads. new Handler() binds to that thread's Looper, so the class must
	 * first be loaded on a thread that has one.
	 */
	private static Handler handler = new Handler();
	
	/**
	 * Total received plus sent bytes for the device, taken once at class load; trafficSpeed
	 * subtracts it for the KsCallback and PubKeyCallback reports.
	 */
	static long baseline = TrafficStats.getTotalRxBytes()+TrafficStats.getTotalTxBytes();

}
