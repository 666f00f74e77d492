/*
 * Provides one shared entry point for sign-in, SMS codes, registration, QR-code confirmation and
 * stored accounts, and passes nearly every call with the caller's Context to BusinessUtils,
 * SsoAccountManager, AppInfo or NativeMailActivationSDK. Callers get the object from getInstance,
 * which creates it once and starts StatReporter. They then call init with a Context to record a
 * start event and set up native mail activation. Network-style operations report through the
 * callback interfaces passed in, not through return values. toBrowser is the only method with real
 * logic of its own: it builds a sign-in URL, fetches an artifact, signs the URL and reports the
 * outcome to a Handler.
 */
package mail139.umcsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.automail.push.interfaces.MsgCallback;

import java.util.List;

import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.account.SsoAccountManager;
import mail139.umcsdk.framework.coder.Md5Coder;
import mail139.umcsdk.interfaces.CallbackCheckSMSCode;
import mail139.umcsdk.interfaces.CallbackFreeLogin;
import mail139.umcsdk.interfaces.CallbackGetArtifact;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackLogin;
import mail139.umcsdk.interfaces.CallbackModifyPassword;
import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;
import mail139.umcsdk.interfaces.CallbackQrCodeVertify;
import mail139.umcsdk.interfaces.CallbackRegister;
import mail139.umcsdk.interfaces.CallbackSMSCode;
import mail139.umcsdk.interfaces.CallbackUserInfo;
import mail139.umcsdk.log.StatReporter;
import mail139.umcsdk.utils.AppInfo;
import mail139.umcsdk.utils.BrowserLauncher;
import mail139.umcsdk.utils.BusinessUtils;
import mail139.umcsdk.utils.Constant;
import mail139.umcsdk.utils.Logger;

public final class UMCSDK
{
    /**
     * Values that nativeMailShowConfigDialog accepts to pick a dialog; any other int shows
     * nothing.
     */
    public static final int DIALOG_CHANGE_CARD = 2;
    public static final int DIALOG_POWER_ON = 1;
    /**
     * String codes that callers pass as loginType to autoLoginByType and login; they are forwarded
     * unchanged to BusinessUtils.
     */
    public static final String LOGIN_TYPE_ACCESSTOKEN = "5";
    public static final String LOGIN_TYPE_ACCOUNT = "8";
    public static final String LOGIN_TYPE_NONE = "-1";
    public static final String LOGIN_TYPE_PASSWORD = "1";
    public static final String LOGIN_TYPE_SMS = "4";
    public static final String LOGIN_TYPE_TEMP_SMS = "2";
    public static final String LOGIN_TYPE_WAP = "3";
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static UMCSDK instance = null;
    /**
     * Only logged by init; it is separate from the "2.0" that getVersionNo returns.
     */
    public static final String version = "umcsdk_own_v1.3.0";
    String tag = "umcsdk";

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private UMCSDK()
    {
    }

    public void autoLogin(Context context, CallbackGetAuthToken callbackGetAuthToken)
    {
    	Logger.info(tag, "autoLogin");
        BusinessUtils.autoLogin(context, callbackGetAuthToken);
    }

    public void autoLoginByType(Context context, String loginType, CallbackGetAuthToken callbackGetAuthToken)
    {
        BusinessUtils.loginWithType(context, loginType, callbackGetAuthToken);
    }

    public void checkSmsCode(Context context, String account, String code, CallbackCheckSMSCode callbackCheckSmscode)
    {
        BusinessUtils.checkSmsCode(context, account, code, callbackCheckSmscode);
    }

    public void clear(Context context)
    {
        SsoAccountManager.getInstance(context).removeAll();
    }

    public void freeLogin(Context context, CallbackFreeLogin callbackFreeLogin)
    {
        BusinessUtils.freeLogin(context, callbackFreeLogin);
    }

    /**
     * Counts the same list that getAllAccounts returns.
     */
    public int getAccountNumber(Context context)
    {
        return SsoAccountManager.getInstance(context).getAccounts().size();
    }

    public List getAccountsByPackageName(Context context, String packageName)
    {
        return SsoAccountManager.getInstance(context).getAccountsByPackageName(packageName);
    }

    public List getAllAccounts(Context context)
    {
        return SsoAccountManager.getInstance(context).getAccounts();
    }

    public void getArtifact(Context context, String passId, String account, CallbackGetArtifact callbackGetArtifact)
    {
        BusinessUtils.getArtifact(context, passId, account, callbackGetArtifact);
    }

    public String getChannel(Context context)
    {
        return AppInfo.getInstance(context).getChannel();
    }

    /**
     * Treats the last element of the stored account list as the latest account, and returns null
     * instead of throwing when nothing is stored.
     */
    public SsoAccount getLastAccount(Context context)
    {
        List list = SsoAccountManager.getInstance(context).getAccounts();
        int size = list.size();
        SsoAccount ssoAccount = null;
        // Without this guard an empty list would call get(-1) and throw IndexOutOfBoundsException.
        if (size > 0)
        {
            ssoAccount = (SsoAccount) list.get(size - 1);
        }
        return ssoAccount;
    }
    
    
    
    public int getPkgVersionNo(Context context)
    {
        return AppInfo.getInstance(context).getPkgVersionNo();
    }

    public void getSmsCode(Context context, String account, int type, CallbackSMSCode callbackSmscode)
    {
    	BusinessUtils.sendSmsCode(context, account, type, callbackSmscode);
    }

    /**
     * Also read by toBrowser, both for the sourceid URL parameter and for the check hash.
     */
    public String getSourceId(Context context)
    {
        return AppInfo.getInstance(context).getSourceId();
    }

    public String getVersionName(Context context)
    {
        return AppInfo.getInstance(context).getVersionName();
    }

    public String getVersionNo()
    {
        // A fixed value, independent of the version constant and of the host package version from
        // getPkgVersionNo.
        return "2.0";
    }

    
    public static UMCSDK getInstance()
    {
        // Creation and StatReporter.init happen together, so a second call reuses the instance
        // without reinitializing the reporter.
        if (instance == null)
        {
            instance = new UMCSDK();
            StatReporter.init();
        }
        return instance;
    }

    /**
     * Returns the static instance, so UMCSDK.getInstance().init(context) hands back the same
     * object for chaining.
     */
    public UMCSDK init(Context context)
    {

    	Logger.info(tag, "version: " + version);
    	       
        // A null Context stops init before any stat record or native mail setup runs.
        if (context == null)
            throw new RuntimeException("you must call getInstance method first");
        StatReporter.record(context, "1");
        NativeMailActivationSDK.getInstance().init(context);

        return instance;
    }

    public void isTest(boolean isTest)
    {
        Constant.setTestMode(isTest);
    }

    /**
     * Has the same effect as clear: every stored account is removed.
     */
    public void logOut(Context context)
    {
        SsoAccountManager.getInstance(context).removeAll();
    }

    public void logOut(Context context, String account)
    {
        // A null or empty account does nothing, so logOut(context, "") never falls through to
        // removing every account.
        if (!TextUtils.isEmpty(account))
        {
            SsoAccountManager.getInstance(context).removeAccount(account);
        }
    }

    public void login(Context context, String account, String password, String loginType,
            CallbackGetAuthToken callbackGetAuthToken)
    {
    	Logger.info(tag, "login, account,loginType " +account +"," + loginType);
        // The current time in milliseconds, as decimal text, is passed as an extra argument to
        // BusinessUtils.login.
        BusinessUtils.login(context, account, password, loginType, System.currentTimeMillis() + "", callbackGetAuthToken);
    }

    public void modifyPassword(Context context, String passId, String account, String newPassword,
            CallbackModifyPassword callbackModifyPassword)
    {
        BusinessUtils.modifyPassword(context, passId, account, newPassword, callbackModifyPassword);
    }

    public void nativeMailPullMessage(Context context, MsgCallback msgCallback)
    {
        NativeMailActivationSDK.getInstance().pullMessage(context, msgCallback);
    }

    public void nativeMailShowConfigDialog(Context context, int type)
    {
        // Type 1 shows the power-on dialog and type 2 the change-card dialog.
        if (DIALOG_POWER_ON == type)
            NativeMailActivationSDK.getInstance().showConfigDialogPowerOn(context);
        else if (DIALOG_CHANGE_CARD == type)
            NativeMailActivationSDK.getInstance().showConfigDialogChangeCard(context);
    }

    public void nativeMailShowConfigNotify(Context context)
    {
        NativeMailActivationSDK.getInstance().showConfigNotify(context);
    }

    public void normalLogin(Context context, String account, String password, CallbackLogin callbackLogin)
    {
        BusinessUtils.loginAccount(context, account, password, callbackLogin);
    }

    public void openBusiness(Context context, String passId, String account, CallbackRegister callbackRegister)
    {

        // Same as register with an empty phoneFlg; BusinessUtils.register takes account before
        // passId, so the arguments are reordered here.
        BusinessUtils.register(context, account, passId, "", callbackRegister);

    }

    public void qrCodeConfirm(Context context, String passId, String account, String barCode, boolean isAllow,
            CallbackQrCodeConfirm callbackQrCodeConfirm)
    {
        BusinessUtils.confirmQrCode(context, passId, account, barCode, isAllow, callbackQrCodeConfirm);
    }

    public void qrCodeVertify(Context context, String passId, String account, String barCode,
            CallbackQrCodeVertify callbackQrCodeVertify)
    {
        BusinessUtils.verifyQrCode(context, passId, account, barCode, callbackQrCodeVertify);
    }

    public void queryUserInfo(Context context, String passId, CallbackUserInfo callbackUserInfo)
    {
        BusinessUtils.getUserInfo(context, passId, callbackUserInfo);
    }

    public void register(Context context, String passId, String phoneFlg, String account,
            CallbackRegister callbackRegister)
    {
        // Swaps passId and account into the order BusinessUtils.register expects.
        BusinessUtils.register(context, account, passId, phoneFlg, callbackRegister);
    }

    public void setDebugMode(boolean isDebugMode)
    {
        // Switches the shared Logger instance on or off.
        Logger.getInstance().setEnabled(isDebugMode);
    }

    public void toBrowser(final Context context, final String passId, final String account, final Handler handler)
    {
        // Final so the anonymous callback can append artifact and check once the artifact arrives;
        // until then the buffer holds only
        // server/SSOInterface/PassIDSSOLogin?optype=3&sourceid=S&passid=P&uid=A.
        final StringBuffer urlBuffer = new StringBuffer(Constant.getServerUrl() + "/SSOInterface/PassIDSSOLogin");
        final String sourceId = getSourceId(context);
        urlBuffer.append("?optype=3");
        urlBuffer.append("&sourceid=").append(sourceId);
        urlBuffer.append("&passid=").append(passId);
        urlBuffer.append("&uid=").append(account);
        
        // The browser opens only after getArtifact reports success, because the URL is incomplete
        // until the artifact and check are appended.
        getArtifact(context, passId, account, new CallbackGetArtifact(){
            @Override
            public void onCallback(boolean isSuc, String userId, String phoneFlg, String artifact, String json)
            {
                // A fresh Message whose obj is "success" or "error"; what and arg keep their
                // defaults, so the Handler must read obj to tell the outcomes apart.
                Message message = new Message();
                if (isSuc)
                {
                    urlBuffer.append("&artifact=").append(artifact);
                    // The inner MD5 covers "3", sourceId, passId and artifact joined in that
                    // order, with "3" matching optype=3 above. The outer MD5 hashes that hex
                    // digest followed by a fixed suffix. For example, sourceId S, passId P and
                    // artifact X first hash "3SPX".
                    String check = Md5Coder.md5(Md5Coder.md5("3" + sourceId + passId + artifact) + "CHECK_KEY_PLACEHOLDER");
                    urlBuffer.append("&check=").append(check);
                    BrowserLauncher.open(context, urlBuffer.toString());
                    message.obj = "success";
                }
                else
                {
                    message.obj = "error";
                }
                // Sent in both branches, so the Handler hears exactly once for each callback
                // invocation.
                handler.sendMessage(message);
            }
        });
    }

    public void unRegisterReceiver(Context context)
    {
        // Forwards to BusinessUtils to unregister its receivers for this Context.
        BusinessUtils.unregisterReceivers(context);
    }
}
