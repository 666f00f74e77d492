/*
 * Runs the login screen, which offers three ways to sign in: a password form, an SMS-code form
 * that slides up from below, and a one-tap local-number login. Taps reach onClick, and doLogin
 * checks the fields chosen by loginType before calling MailLoginManager with loginCallback. The
 * callbacks post Message codes to handler, which updates the views on the looper thread, writes
 * AccountPrefs and hands the result to LoginStateStore. The shared fields account, password,
 * phoneNumberAccount and smsCode are kept current by the nested text and focus listeners, and
 * isSmsViewShow decides which form those listeners update. initParam must run before initView,
 * because the views are filled from the values it loads.
 */
package cn.evledex.maillauncher.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.common.util.StringUtil;
import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.api.AccountInfo;
import cn.evledex.maillauncher.api.MailLoginManager;
import cn.evledex.maillauncher.api.PushObserverCallback;
import cn.evledex.maillauncher.api.SmsCodeSender;
import cn.evledex.maillauncher.api.UmcAutoLoginUtils;
import cn.evledex.maillauncher.api.VerifyCodeCallback;
import cn.evledex.maillauncher.api.VerifyCodeTask;
import cn.evledex.maillauncher.callback.AuthCallback;
import cn.evledex.maillauncher.util.AccountPrefs;
import cn.evledex.maillauncher.util.AccountValidator;
import cn.evledex.maillauncher.util.CountDownListener;
import cn.evledex.maillauncher.util.LoginStateStore;
import mail139.umcsdk.utils.Logger;
import cn.evledex.maillauncher.util.NetworkUtil;
import cn.evledex.maillauncher.util.NotificationHelper;
import cn.evledex.maillauncher.util.SmsCountDownTimer;
import cn.evledex.maillauncher.util.StatsLogger;
import cn.evledex.maillauncher.util.StringChecker;
import cn.evledex.maillauncher.util.VersionInfo;
import cn.evledex.maillauncher.widget.LoadingDialog;
import cn.evledex.maillauncher.fragment.ConfirmDialogFragment;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.pns.sdk.PushManager;

import com.chinaMobile.MobileAgent;

import mail139.launcher.R;
import mail139.umcsdk.UMCSDK;

import org.apache.http.cookie.Cookie;

/**
 * 139邮箱启动界面
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Values of loginType; they are saved through AccountPrefs.saveLoginType and always compared
     * with equals, so a stored copy matches too.
     */
    public static final String LOGIN_WAY_BY_PHONENUMBER = "PHONENUMBER";
    public static final String LOGIN_WAY_BY_PWD = "PWD";
    public static final String LOGIN_WAY_BY_SMSPWD = "SMSPWD";

    public static Cookie cookie;

    //验证码
    String accountVerifycode;
    /**
     * Typed picture-verification answers, one per form; they are read from their EditText in
     * isAccountInfoComplete or isSmsComplete and by EditAccountChangedListener.
     */
    String smsVerifyCode;

    // sessionid,用于图形验证码
    String accountAgentid;
    /**
     * Session ids that arrive with each picture from VerifyCodeTask; each is sent as autoSID
     * together with the matching typed answer in doLoginWithVerifycode.
     */
    String smsAgentId;

    // 用户名
    String account;
    /**
     * Loaded from AccountPrefs in initParam, then overwritten by the text listeners and
     * completeness checks each time the matching field changes.
     */
    String phoneNumberAccount;

    // 密码
    String password;

    // 短信验证码
    String smsCode;

    // 图形验证码
    Bitmap smsVerifyPic;
    /**
     * Set in the VerifyCodeTask callback and shown later by refreshVerifycode from the handler, so
     * the bitmap crosses from the callback to the UI through these fields.
     */
    Bitmap accountVerifyPic;

    /**
     * Null until the first SMS send; each MSG_START_TIMER_CODE cancels the old timer before it
     * replaces this field, so only one timer ever drives getSmsCode.
     */
    SmsCountDownTimer mCountDownTimer;

    /**
     * Built in initParam with handler and this activity; the handler calls onLoginSuccess,
     * finishLogin and finishUmcLogin on it.
     */
    LoginStateStore mLoginUtilDisp;
    /**
     * Also built with handler; the local-number button calls start() on it.
     */
    private UmcAutoLoginUtils mUMCAutoLoginUtils;

    EditText verifycodeEditText;
    EditText smsVerifycodeEditText;

    EditText accountEditText;
    EditText phoneNumberEditText;
    EditText smsCodeEditText;
    EditText passwordEditText;

    private ImageView verifyPicture;
    private ImageView smsVerifyPicture;

    TextView getSmsCode;

    private ScrollView main_view;
    /**
     * Covers the password form while the SMS panel is up; no case in onClick matches its id, so a
     * tap on it is taken and does nothing.
     */
    private View transparent_view;
    private View smsLoginView;
    private ImageView savePassword;
    private ImageView seePassword;
    ImageView img_phone_number_clear;
    ImageView img_sms_code_clear;
    ImageView img_account_clear;
    ImageView img_password_clear;
    private Button umcAutoLogin;
    private Button smsLoginType;
    private Button smsLogin;
    private TextView mailType;
    private TextView register;
    private TextView version;
    private Button loginButton;
    private TextView smsLoginCancle;
    private TextView forgetPassword;
    private TextView refreshVerifycode;
    private TextView smsRefreshVerifycode;

    private RelativeLayout rl_verifycode;
    private RelativeLayout rl_sms_verifycode;
    private TextView sms_txt_prompt;

    private LinearLayout llyt_savepassword;

    // 是否已经保存密码
    private boolean isSavePassword = true, isSeePassword = false;
    // 自动登录
    boolean isAutoLogin = true;

    /**
     * Chooses the form that doLogin, the handler, refreshVerifycode and saveLoginSuccessInfo work
     * on; initParam sets it from prefs and falls back to LOGIN_WAY_BY_PWD when the stored value is
     * empty.
     */
    String loginType = null;

    private boolean isFromNotification = false;

    // 是否需要图形验证码登录
    boolean accountLoginWithVerifycode = false;
    /**
     * True once the server asked for a picture on that form; hideAllVerifyPic clears both flags on
     * every onResume, so login goes back to plain credentials until a picture is asked for again.
     */
    boolean smsLoginWithVerifycode = false;

    /**
     * Created on first use in showLoginProgressDialog and reused after that.
     */
    LoadingDialog progressDialog;
    /**
     * Set up in initPush from onCreate before any click can reach unbindPush.
     */
    public PushManager pushManager;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0L;
    /**
     * 3,000,000 ms is 50 minutes; loginFromNotification logs in again only when the last login is
     * older than this.
     */
    private long expireTime = 3000000L;

    /**
     * True only between onResume and onPause; showErrorMsg drops messages while it is false,
     * because showing a fragment dialog after the state is saved throws.
     */
    private Boolean isActivityResume = false;

    /**
     * Tells the shared listeners which pair of fields to read; it is set by showSmsLoginView and
     * the SMS-type button and cleared by hideSmsLoginView.
     */
    boolean isSmsViewShow = false;

    public Context mContext;

    /* 短信验证码发送 */
    private static final int MSG_SEND_AUTH_CODE_SUCCESS = 131075;
    /**
     * Message.what codes that handler dispatches on; they only need to differ from each other, and
     * the public ones can be sent from outside this class.
     */
    private static final int MSG_SEND_AUTH_CODE_FAILED = 131076;
    private static final int MSG_START_TIMER_CODE = 131078;

    /* 显示登录进度框 */
    public static final int MSG_SHOW_LOGINDIALOG = 65537;
    /* 获取验证码 */
    private static final int MSG_GETVERIFYCODE_SUCCESS = 9437185;
    private static final int MSG_GETVERIFYCODE_FAIL = 9437186;
    /* 手机号或邮箱号登录失败 */
    private static final int MSG_DISMISS_LOGINDIALOG = 65538;
    /* 含有验证码登录失败 */
    private static final int MSG_DISMISS_LOGINDIALOG_VERIFYCODE = 65539;
    /* 手机号或邮箱号登录成功 */
    private static final int MSG_LOGINDIALOG_ON_SUCCESS = 65540;
    public static final int MSG_DISMISS_LOGINDIALOG_ON_SUCCESS = 65541;
    private static final int MSG_DIMISS_VERIFYCODEDIALOG = 65544;
    // 本机号码校验操作
    public static final int MSG_UMC_AUTO_LOGIN_SUCCESS = 131080;
    public static final int MSG_UMC_AUTO_LOGIN_FAILED = 131081;
    public static final int MSG_UMC_AUTO_LOGIN_INFO_ERROR = 196617;

    private static final int MSG_SCAN_LOGINDIALOG_ON_SUCCESS = 131077;
    private static final int NO_FIND_DEFAULT_BROWSER = 131074;

    /**
     * Screen height in pixels, taken in onCreate; it is the off-screen translationY for the SMS
     * panel, so at 1920 the panel slides from 1920 to 0 when shown.
     */
    private int windowHeight = 0;
    /**
     * 处理消息
     */
    Handler handler = new Handler() {
        // Created in a field initializer on the main thread, so it runs on that looper; callbacks
        // post here instead of touching views, whichever thread they run on.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SHOW_LOGINDIALOG:
                    showLoginProgressDialog();
                    break;
                // The error text travels in msg.obj; the logged-in flag is cleared before the
                // dialog closes and the error is shown.
                case MSG_DISMISS_LOGINDIALOG:// 登录失败
                    Logger.debug("test", "loginType: " + loginType);
                    AccountPrefs.setLoggedIn(false);
                    dismissLoginProgressDialog();
                    showLoginError(msg);
                    break;
                // The order matters: showVerifyPic sets the form flag and clears the answer field,
                // then a new picture is requested for the current loginType, and the server's
                // message is shown last.
                case MSG_DISMISS_LOGINDIALOG_VERIFYCODE:// 登录需要验证码

                    dismissLoginProgressDialog();
                    showVerifyPic(loginType);
                    getVerifyCode(loginType);
                    showLoginError(msg);

                    break;
                // The first step of success: the credentials chosen by loginType go to
                // LoginStateStore and the progress dialog stays up; it closes under
                // MSG_DISMISS_LOGINDIALOG_ON_SUCCESS.
                case MSG_LOGINDIALOG_ON_SUCCESS:
                    stopLightService();
                    if (LOGIN_WAY_BY_SMSPWD.equals(loginType)) {
                        mLoginUtilDisp.onLoginSuccess(phoneNumberAccount, smsCode);
                    } else {
                        mLoginUtilDisp.onLoginSuccess(account, password);
                    }
                    break;
                case MSG_GETVERIFYCODE_SUCCESS:
                    // Shows the bitmap that the VerifyCodeTask callback stored, picked by the
                    // current loginType.
                    refreshVerifycode();
                    break;
                case MSG_GETVERIFYCODE_FAIL:
                    Logger.info("test", "getPicture is failed");
                    // On a failed fetch the picture for the current form goes back to the
                    // placeholder drawable.
                    setToDefault();
                    break;
                case MSG_DISMISS_LOGINDIALOG_ON_SUCCESS:
                    // The prefs are written before finishLogin, so whatever runs next sees the
                    // saved account and login type.
                    saveLoginSuccessInfo();
                    clearNotification();// 清除通知栏中相关内容
                    dismissLoginProgressDialog();
                    mLoginUtilDisp.finishLogin(MainActivity.this);
                    break;

                case MSG_SEND_AUTH_CODE_SUCCESS:
                    Toast.makeText(
                            MainActivity.this,
                            getResources().getString(R.string.cx_top_sms_msg),
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SEND_AUTH_CODE_FAILED:
                    // msg.obj holds the server code; positions 0, 1 and 2 of
                    // SmsCodeSender.ERROR_CODES each map to their own text, and any other code
                    // gets the generic limit text.
                    String code = msg.obj.toString();
                    Logger.debug("test", "短信验证码返回code： " + code);
                    if (code.equals(SmsCodeSender.ERROR_CODES.get(0))) {
                        showErrorMsg(getResources().getString(
                                R.string.cx_top_sms_limit2));
                    } else if (code.equals(SmsCodeSender.ERROR_CODES.get(1))) {
                        showErrorMsg(getResources().getString(
                                R.string.cx_top_sms_error));
                    } else if (code.equals(SmsCodeSender.ERROR_CODES.get(2))) {
                        showErrorMsg(getResources().getString(
                                R.string.cx_top_sms_limit));
                    } else {
                        showErrorMsg(getResources().getString(
                                R.string.cx_top_sms_limit1));
                    }
                    break;

                case MSG_START_TIMER_CODE:
                    // A new 60,000 ms timer with 1,000 ms ticks; cancelling first stops an older
                    // timer from writing to the same button.
                    cancelCountDown();
                    mCountDownTimer = new SmsCountDownTimer(60 * 1000, 1000,
                            mCountDownTimerListener);
                    mCountDownTimer.start();
                    break;

                case MSG_UMC_AUTO_LOGIN_FAILED:
                    // Even on failure the local-number type is saved, the logged-in flag is
                    // cleared and auto login is switched off for this screen before the error is
                    // shown.
                    AccountPrefs.saveLoginType(loginType);
                    AccountPrefs.setLoggedIn(false);
                    isAutoLogin = false;
                    dismissLoginProgressDialog();
                    String errorCode = msg.obj.toString();
                    showErrorMsg(errorCode);
                    break;

                case MSG_UMC_AUTO_LOGIN_SUCCESS:
                    Logger.debug("test", "success mLoginWay: " + loginType);
                    // Stops the auto-login service and clears the notification, then marks the
                    // login and session valid before LoginStateStore finishes.
                    stopLightService();
                    clearNotification();
                    AccountPrefs.saveLoginType(loginType);
                    AccountPrefs.setLoggedIn(true);
                    AccountPrefs.setSessionValid(true);
                    dismissLoginProgressDialog();
                    mLoginUtilDisp.finishUmcLogin();
                    break;
                case MSG_UMC_AUTO_LOGIN_INFO_ERROR:
                    // Logs the stored token out of UMCSDK only when one exists, then takes the
                    // same steps as the failure case.
                    String token = AccountPrefs.getUmcToken();
                    if (token != null) {
                        UMCSDK.getInstance().logOut(MainActivity.this, token);
                    }
                    AccountPrefs.saveLoginType(loginType);
                    AccountPrefs.setLoggedIn(false);
                    isAutoLogin = false;
                    dismissLoginProgressDialog();
                    String error = msg.obj.toString();
                    showErrorMsg(error);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 通过别名密码方式获取sid监听
     */
    AuthCallback loginCallback = new AuthCallback() {
        // isNeedVerifyCode both sorts errorCode and counts it; errorMsg rides in msg.obj, where
        // showLoginError reads it.
        @Override
        public void onError(String errorCode, String errorMsg) {
            Logger.debug("test", "errorCode: " + errorCode);
            Logger.debug("test", "errorMsg: " + errorMsg);
            Message msg = Message.obtain();
            msg.obj = errorMsg;
            if (isNeedVerifyCode(errorCode)) {
                msg.what = MSG_DISMISS_LOGINDIALOG_VERIFYCODE;
                handler.sendMessage(msg);
            } else {
                msg.what = MSG_DISMISS_LOGINDIALOG;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onSuccess(String responseData) {
            Log.i("test", "responseData received");
            Logger.info("test", "LoginSuccess");

            handler.sendEmptyMessage(MSG_LOGINDIALOG_ON_SUCCESS);
            MailLoginManager.failCount = 0;
        }
    };

    // 特定错误码或累计失败5次后需要图形验证码
    final boolean isNeedVerifyCode(String errorCode) {
        // Side effect: each counted error code raises the static MailLoginManager.failCount.
        // Example: four counted failures give 4, and the fifth gives 5, which returns true; every
        // later error also returns true until onSuccess sets the count back to 0.
        if (MailLoginManager.countedErrorCodes.contains(errorCode)) {
            MailLoginManager.failCount++;
        }
        return MailLoginManager.immediateVerifyCodes.contains(errorCode)
                || MailLoginManager.failCount >= 5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: isAutoLogin is read before initParam, and initParam loads
        // account, password and isSavePassword before initView copies them into the fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        MailLauncherApplication.getInstance().register(this);

        mContext = this;
        initUmeng();
        startPEService();
        initPush();
        isAutoLogin = AccountPrefs.isAutoLogin();

        initParam();
        initView();
        initVersionInfo();

        // Runs after initView, because autoLogin goes through doLogin, which reads the EditTexts.
        if (AccountPrefs.isFromNotification()) {
            loginFromNotification();

        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowHeight = dm.heightPixels;
        Logger.debug("test", "height: " + windowHeight);


    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so it no longer calls into this activity's views.
        cancelCountDown();
        super.onDestroy();
    }

    /**
     * Only the password way logs in by itself, and only when the password is remembered and both
     * values are non-empty; doLogin reads the fields again, and initAccountView filled them from
     * these values.
     */
    private void autoLogin() {
        Logger.debug("test", "autoLogin");
        if (loginType.equals(LOGIN_WAY_BY_PWD)) {
            if (isSavePassword) {
                if (!StringUtil.isEmpty(account)
                        && !StringUtil.isEmpty(password)) {
                    doLogin();
                }
            }
        }
    }

    /**
     * Resets the button only when a timer was ever made; the field is not nulled, so later calls
     * restyle the button again, which does no harm.
     */
    final void cancelCountDown() {
        /* 取消短信验证码计时器：开始 */
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            getSmsCode.setTextColor(ContextCompat.getColor(this, R.color.login_title_color));
            getSmsCode.setBackgroundResource(R.drawable.cx_qrcode_btn_selector);
            getSmsCode.setText(getResources().getString(
                    R.string.cx_smscode_text));
            getSmsCode.setEnabled(true);
        }
		/* 取消短信验证码计时器：结束 */
    }

    /* 倒计时接口 */
    CountDownListener mCountDownTimerListener = new CountDownListener() {

        @Override
        public void onTick(long millisUntilFinished) {
            // Locks the button while the countdown runs and shows the remaining value as the timer
            // passes it.
            getSmsCode.setEnabled(false);
            getSmsCode.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.cx_smscode_wait_color));
            getSmsCode.setBackgroundResource(R.drawable.cx_smscode_bg);
            getSmsCode.setText(millisUntilFinished + "秒后重试");
        }

        @Override
        public void onFinish() {
            // Unlocks the button with the resend label; it uses a different background selector
            // from the one cancelCountDown sets.
            getSmsCode.setEnabled(true);
            getSmsCode.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.login_title_color));
            getSmsCode.setBackgroundResource(R.drawable.cx_selector_smscode);
            getSmsCode.setText(getResources().getString(
                    R.string.cx_smscode_again));
        }
    };

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_savepassword:
                // This only flips the in-memory flag and the icon; the choice is saved to prefs by
                // saveLoginSuccessInfo after a password login succeeds.
                isSavePassword = !isSavePassword;
                if (!isSavePassword) {
                    StatsLogger.logEvent(mContext,
                            "QLB_cancelrememberingpassword");
                } else {
                    StatsLogger.logEvent(mContext, "QLB_rememberingpassword");
                }
                changePasswordConfigImg(isSavePassword);
                break;
            case R.id.img_seepassword:
                isSeePassword = !isSeePassword;
                if (isSeePassword) {
                    StatsLogger.logEvent(mContext, "QLB_showenterpassword");
                } else {
                    StatsLogger.logEvent(mContext, "QLB_hideenterpassword");
                }
                // Switches the input type between visible and masked and keeps the cursor at the
                // end.
                changePasswordInputConfig(isSeePassword);
                break;
            case R.id.txt_toforgetpasswordpage:// 点击“忘记密码？”
                // The web page opens only with a network connection; without one an error dialog
                // is shown.
                if (!NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                    showErrorMsg(getString(R.string.msg_net_invaliable));
                } else {
                    jumpToWebViewActivity("http://mail.10086.cn/s?func=umc:rdirectTo&optype=10&_fv=66");
                    StatsLogger.logEvent(mContext, "QLB_Forgetpassword");
                }

                break;
            case R.id.btn_login:// 邮箱登录
                // loginType must be set before doLogin, because doLogin decides by it which fields
                // to check and send.
                loginType = LOGIN_WAY_BY_PWD;
                doLogin();
                StatsLogger.logEvent(mContext, "QLB_Accountlogin");
                break;
            case R.id.btn_sms_login:// 短信登录
                loginType = LOGIN_WAY_BY_SMSPWD;
                // Turning auto login off makes empty-field prompts show during the SMS flow.
                isAutoLogin = false;
                doLogin();
                StatsLogger.logEvent(mContext, "QLB_SMSlogin");
                break;
            case R.id.btn_sms_login_type:
                showSmsLoginView();
                isSmsViewShow = true;
                Logger.debug("test", "height: " + smsLoginType.getHeight());
                // Opening the SMS form also stops the app's auto-login service.
                stopLightService();
                break;
            case R.id.text_login_cancle:
                hideSmsLoginView();
                break;
            case R.id.text_register:
                if (!NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                    showErrorMsg(getString(R.string.msg_net_invaliable));
                } else {
                    jumpToWebViewActivity("http://mail.10086.cn/s?func=umc:rdirectTo&optype=2&_fv=66");
                    StatsLogger.logEvent(mContext, "QLB_Registered");

                }
                break;
            case R.id.text_get_sms_code:
                // isAutoLogin=false makes doSendAuthCode report an empty number; the old code is
                // cleared so it can't be sent with the new request.
                isAutoLogin = false;
                smsCodeEditText.setText("");
                doSendAuthCode();
                StatsLogger.logEvent(mContext, "QLB_Getcode");
                break;
            case R.id.btn_umc_auto_login:
                // The session is cleared and the type saved before start(), so the handler's
                // MSG_UMC_* cases and the prefs agree on the way in use.
                AccountInfo.clearSession();
                loginType = LOGIN_WAY_BY_PHONENUMBER;
                AccountPrefs.saveLoginType(loginType);
                Logger.debug("test", "mLoginWay: " + loginType);
                mUMCAutoLoginUtils.start();
                StatsLogger.logEvent(this, "QLB_localphonenumberlogin");
                break;
            case R.id.img_account_clear:
                Logger.debug("test", "img_account_clear");
                accountEditText.setText("");
                break;
            case R.id.img_password_clear:
                Logger.debug("test", "img_password_clear");
                passwordEditText.setText("");
                break;
            case R.id.img_phone_number_clear:
                phoneNumberEditText.setText("");
                break;
            case R.id.img_sms_code_clear:
                smsCodeEditText.setText("");
                break;
            case R.id.txt_sms_refresh_valifycodepic:
                // The way is passed explicitly here; the result goes into that form's fields, but
                // refreshVerifycode shows the picture chosen by loginType.
                getVerifyCode(LOGIN_WAY_BY_SMSPWD);
                break;
            case R.id.txt_refresh_valifycodepic:
                getVerifyCode(LOGIN_WAY_BY_PWD);
                break;
        }
    }

    /**
     * 退出139邮箱
     */
    private void appExit() {
        // 如果处于短信登录的情况下,用户点击返回,则会让短信登录界面消失
        if (isSmsViewShow) {
            // Back closes the SMS panel first. Otherwise two presses within 2,000 ms exit: a press
            // at 10,000 shows the toast, one at 11,500 (1,500 later) exits, and one at 12,500
            // (2,500 later) shows the toast again.
            hideSmsLoginView();
        } else {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                AccountPrefs.setLoggedIn(false);
                MailLauncherApplication.getInstance().exit();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is consumed here and never reaches the default finish behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            appExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 改变密码显示或隐藏的图片
     */
    private void changePasswordInputConfig(Boolean isSeePsd) {
        if (isSeePsd) {
            seePassword.setImageResource(R.drawable.see_password);
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            seePassword.setImageResource(R.drawable.hide_password);
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type resets the cursor, so the selection is moved back to the end of
        // the typed password.
        CharSequence text = passwordEditText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * 改变 记住密码的图片
     *
     * @param isSavePwd 是否记住密码
     */
    private void changePasswordConfigImg(Boolean isSavePwd) {
        // Icon only; the flag itself lives in isSavePassword.
        if (isSavePwd) {
            savePassword.setImageResource(R.mipmap.cx_check_on);
        } else {
            savePassword.setImageResource(R.mipmap.cx_check_off);
        }
    }

    /**
     * 获取密码是否保存的配置
     */
    private Boolean getPasswordConfig() {
        // Read once in initParam; the value is written back only after a successful password
        // login.
        return AccountPrefs.isSavePassword();
    }

    /**
     * 检查账号是否正确
     **/
    private boolean checkAccount() {
        boolean suc = true;
        // The validator returns "0" for a valid account; any other string is the message to show.
        String errorMsg = AccountValidator.validateAccount(account);
        if ("0".equals(errorMsg)) {
            suc = true;
        } else {
            suc = false;
            showErrorMsg(errorMsg);
        }
        return suc;
    }

    /**
     * 检查密码是否正确
     **/
    private boolean checkPassWord() {
        Logger.debug("test", "checkPassWord");
        boolean suc = true;
        // The same contract as checkAccount; the password is checked against the account as well.
        String errorMsg = AccountValidator.validatePassword(password,
                account);
        if ("0".equals(errorMsg)) {
            suc = true;
        } else {
            suc = false;
            showErrorMsg(errorMsg);
        }
        return suc;
    }

    private boolean isSmsComplete() {
        Logger.debug("test", "isSmsComplete");
        // Copies both SMS fields from the views, then reports only the first missing one: number,
        // then code, then the picture answer when one is required. The number format is not
        // checked here.
        phoneNumberAccount = phoneNumberEditText.getText().toString();
        smsCode = smsCodeEditText.getText().toString();
        // 增加验证码验证
        if (StringUtil.isEmpty(phoneNumberAccount)) {
            showErrorMsg("请输入手机号码");
        } else if (StringUtil.isEmpty(smsCode)) {
            showErrorMsg("请输入短信验证码");
        } else {
            if (smsLoginWithVerifycode) {
                smsVerifyCode = smsVerifycodeEditText.getText().toString();
                if (StringUtil.isEmpty(smsVerifyCode)) {
                    showErrorMsg("请输入图片验证码");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 检查是否填写完整，不填写报错，不合法不报错
     */
    private boolean isAccountInfoComplete() {
        Logger.debug("test", "isAccountInfoComplete");
        // Reports missing fields only, in order: account, password, then the picture answer if
        // required; format rules are left to checkAccount and checkPassWord.
        account = accountEditText.getText().toString();
        password = passwordEditText.getText().toString();
        // 增加验证码验证
        if (StringUtil.isEmpty(account)) {
            showErrorMsg("请输入别名或手机号码");
        } else if (StringUtil.isEmpty(password)) {
            showErrorMsg("请输入邮箱密码");
        } else {
            if (accountLoginWithVerifycode) {
                accountVerifycode = verifycodeEditText.getText().toString();
                if (StringUtil.isEmpty(accountVerifycode)) {
                    showErrorMsg(getResources().getString(
                            R.string.title_getverifycode));
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 检查账号密码
     */
    private boolean checkAccountAndPassWord() {
        // 判断loginType,走到那个判断那个
        if (LOGIN_WAY_BY_SMSPWD.equals(loginType)) {
            // Any value other than the SMS way, including the local-number way, is checked as a
            // password login.
            return isSmsComplete();// 判断短信登录信息是否填写完整
        } else {
            // && stops at the first failing check, so at most one error dialog is shown.
            return isAccountInfoComplete() && checkAccount() && checkPassWord();
        }
    }

    /**
     * 系统回来调用的
     */
    @Override
    protected void onResume() {
        // Resets the screen on every return: stops the countdown, fills both forms again and hides
        // both picture rows, which clears the picture flags.
        super.onResume();
        isActivityResume = true;
        cancelCountDown();
        initAccountView();
        initSmsCodeView();
        MobileAgent.onResume(this);// 统计时长
        com.a.a.b_2.b(this); // 计算时长
        hideAllVerifyPic();
    }

    private void hideAllVerifyPic() {
        hideAccountVerifyPic();
        hideSmsVerifyPic();
    }

    private void hideAccountVerifyPic() {
        rl_verifycode.setVisibility(View.GONE);
        accountLoginWithVerifycode = false;
    }

    private void hideSmsVerifyPic() {
        rl_sms_verifycode.setVisibility(View.GONE);
        smsLoginWithVerifycode = false;
    }

    @Override
    protected void onPause() {
        // The flag is cleared first, so errors that arrive after pausing are dropped rather than
        // shown over a stopped screen.
        super.onPause();
        isActivityResume = false;
        dismissLoginProgressDialog();
        MobileAgent.onPause(this);// 统计时长
        com.a.a.b_2.a(this);// 计算时长
    }

    /**
     * 清除通知栏中的通知
     */
    final void clearNotification() {
        // Cancels through NotificationHelper, bound to this activity.
        NotificationHelper.getInstance().attach(this).cancel();
    }

    /**
     * 点击登录按钮
     */
    private void doLogin() {
        Logger.debug("test", "doLogin");
        Logger.debug("test", "logintype： " + loginType);
        // 网络测试 及邮箱 手机校验
        if (checkAccountAndPassWord()) {
            boolean netWorkIsOK = NetworkUtil.isNetworkAvailable(this);// true 代表网络可用,false代表不可用
            // Without a network the failure message goes through the handler, which also clears
            // the logged-in flag.
            if (!netWorkIsOK) {// net connection fail
                Message msg = Message.obtain();
                msg.obj = getString(R.string.msg_net_invaliable);
                msg.what = MSG_DISMISS_LOGINDIALOG;
                handler.sendMessage(msg);
                Logger.info("test", "network is failed");
            } else {
                // Queued, so the dialog shows once this method returns to the looper.
                handler.sendEmptyMessage(MSG_SHOW_LOGINDIALOG);
                Logger.debug("test", "pns check");
                // When the number or account logging in differs from the push uid stored in prefs,
                // the old push binding is removed first; a null stored uid also counts as
                // different.
                String pnsUid = AccountPrefs.getPushUid();
                if (LOGIN_WAY_BY_SMSPWD.equals(loginType)) {
                    if (!phoneNumberAccount.equals(pnsUid)) {
                        unbindPush();
                    }
                    // Once a picture was asked for, the login must carry the agent id and the
                    // typed answer.
                    if (smsLoginWithVerifycode) {
                        doLoginWithVerifycode(phoneNumberAccount, smsCode, smsAgentId, smsVerifyCode);
                    } else {
                        // targetMailLink is the intent data string from initParam; it is set as
                        // the target only when the launch carried one.
                        if (LoginStateStore.targetMailLink != null) {
                            MailLoginManager.create(loginCallback)
                                    .setAutoRedirect(false) // disable auto
                                    // redirect
                                    .setTarget(LoginStateStore.targetMailLink)
                                    .login(phoneNumberAccount, smsCode);
                        } else {
                            MailLoginManager.create(loginCallback)
                                    .setAutoRedirect(false)
                                    .login(phoneNumberAccount, smsCode);
                        }
                    }
                } else if (LOGIN_WAY_BY_PWD.equals(loginType)) { // 邮箱（139）登录
                    // The same push check as the SMS branch, using the account name.
                    if (!account.equals(pnsUid)) {
                        unbindPush();
                    }
                    if (accountLoginWithVerifycode) {
                        doLoginWithVerifycode(account, password, accountAgentid, accountVerifycode);
                    } else {
                        if (LoginStateStore.targetMailLink != null) {
                            MailLoginManager.create(loginCallback)
                                    .setAutoRedirect(false) // disable auto
                                    // redirect
                                    .setTarget(LoginStateStore.targetMailLink)
                                    .login(account, password);
                        } else {
                            MailLoginManager.create(loginCallback)
                                    .setAutoRedirect(false)
                                    .login(account, password);
                        }
                    }
                }

            }
        }
    }

    private void unbindPush() {
        // The alias comes from the account stored in prefs, not the one being typed; when it is
        // empty nothing is unbound. The application flag is set before the unbind call.
        String alias = AccountInfo.getUid(AccountPrefs.getAccount());
        if (!StringUtil.isEmpty(alias)) {
            MailLauncherApplication.unbindingPush = true;
            pushManager.unBindUid(alias);
        }
    }

    private void jumpToWebViewActivity(String url) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, WebViewActivity.class);
        // WebViewActivity reads the page to load from the "url" extra.
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 初始化View
     */
    private void initView() {

        main_view = findViewById(R.id.main_view);
        transparent_view = findViewById(R.id.transparent_view);

        savePassword = findViewById(R.id.img_savepassword);// 记住密码

        seePassword = findViewById(R.id.img_seepassword);// 显示密码

        loginButton = findViewById(R.id.btn_login);// 登录按钮

        smsLoginType = findViewById(R.id.btn_sms_login_type);// 短信登录（验证码登录）按钮

        loginButton.setOnClickListener(this);
        smsLoginType.setOnClickListener(this);

        mailType = findViewById(R.id.txt_mailType);// 邮箱后缀

        mailType.setText("@139.com");
        accountEditText = findViewById(R.id.edt_account);// 邮箱账号输入框

        passwordEditText = findViewById(R.id.edt_password);
        // One listener class serves the account, picture-answer and phone fields; it ignores which
        // field fired and reads the views again, so typing the answer also refreshes account.
        accountEditText.addTextChangedListener(new EditAccountChangedListener(
                this));
        accountEditText
                .setOnFocusChangeListener(new EditAccountFocusChangeListener(
                        this));
        passwordEditText.addTextChangedListener(new EditPwdChangedListener(this));
        passwordEditText
                .setOnFocusChangeListener(new EditPwdFocusChangeListener(this));

        img_account_clear = findViewById(R.id.img_account_clear);
        img_password_clear = findViewById(R.id.img_password_clear);

        umcAutoLogin = findViewById(R.id.btn_umc_auto_login);// 本机号码一键登陆按钮

        register = findViewById(R.id.text_register);

        forgetPassword = findViewById(R.id.txt_toforgetpasswordpage);

        version = findViewById(R.id.text_version);

        verifyPicture = findViewById(R.id.img_valifycodepic);
        verifycodeEditText = findViewById(R.id.edt_msgvalifycode);
        verifycodeEditText
                .addTextChangedListener(new EditAccountChangedListener(this));
        refreshVerifycode = findViewById(R.id.txt_refresh_valifycodepic);
        rl_verifycode = findViewById(R.id.rl_verifycode);

        llyt_savepassword = findViewById(R.id.llyt_savepassword);

        // Uses isSavePassword as loaded by initParam.
        changePasswordConfigImg(isSavePassword);

        refreshVerifycode.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        register.setOnClickListener(this);
        savePassword.setOnClickListener(this);
        seePassword.setOnClickListener(this);
        umcAutoLogin.setOnClickListener(this);
        img_account_clear.setOnClickListener(this);
        img_password_clear.setOnClickListener(this);
        transparent_view.setOnClickListener(this);
        // initSmsView must come first, because initSmsCodeView and
        // setLoginButtonPause(LOGIN_WAY_BY_SMSPWD) use smsLogin and the SMS views it looks up.
        initSmsView();
        initAccountView();
        initSmsCodeView();

    }

    /**
     * 初始化邮箱登陆界面
     */
    private void initAccountView() {

        // The button starts disabled and is enabled here only for a remembered, non-empty account
        // and password; each setText also fires the text listeners, which redo the same check.
        setLoginButtonPause(LOGIN_WAY_BY_PWD);
        if (isSavePassword) {// 已经保存过密码，显示账号及密码
            if (!StringUtil.isEmpty(account)) {// 账号不为空
                accountEditText.setText(account);
                if (!StringUtil.isEmpty(password)) {
                    // 登陆按钮可点击
                    passwordEditText.setText(password);
                    setLoginButtonResume(LOGIN_WAY_BY_PWD);
                } else {
                    passwordEditText.setText("");
                }
            } else {
                accountEditText.setText("");
                passwordEditText.setText("");
            }
        } else {// 没有保存过密码，仅显示账号

            if (!StringUtil.isEmpty(account)) {
                accountEditText.setText(account);
            } else {
                accountEditText.setText("");
            }
            // Without a remembered password the field is always emptied, even if a password was
            // loaded from prefs.
            passwordEditText.setText("");
        }
    }

    /**
     * 改变 登陆 按钮的状态
     */
    final void setLoginButtonPause(String type) {
        // Any other type, such as the local-number way, changes nothing.
        if (type.equals(LOGIN_WAY_BY_PWD)) {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.cx_login_unable);
        } else if (type.equals(LOGIN_WAY_BY_SMSPWD)) {
            smsLogin.setClickable(false);
            smsLogin.setBackgroundResource(R.drawable.cx_login_unable);
        }
    }

    /**
     * 恢复 登陆 按钮的可点击状态
     */
    final void setLoginButtonResume(String type) {
        // The counterpart of setLoginButtonPause; the listeners call it only when both fields of a
        // form are non-empty.
        if (type.equals(LOGIN_WAY_BY_PWD)) {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.drawable.selector_login);
        } else if (type.equals(LOGIN_WAY_BY_SMSPWD)) {
            smsLogin.setClickable(true);
            smsLogin.setBackgroundResource(R.drawable.selector_login);
        }
    }

    /**
     * 初始化短信登陆界面
     */
    private void initSmsCodeView() {

        setLoginButtonPause(LOGIN_WAY_BY_SMSPWD);
        // A null number becomes "", so the field shows its hint rather than text.
        if (phoneNumberAccount == null) {
            phoneNumberAccount = "";
        }
        phoneNumberEditText.setText(phoneNumberAccount);
        phoneNumberEditText.setHint(getResources().getString(
                R.string.hint_smscode_text));

        smsCodeEditText.setText("");
        smsCodeEditText.setHint(getResources().getString(R.string.hint_smscode));

        // All clear icons start hidden; the focus and text listeners show them again.
        img_password_clear.setVisibility(View.GONE);
        img_phone_number_clear.setVisibility(View.GONE);
        img_sms_code_clear.setVisibility(View.GONE);
    }

    private void initSmsView() {
        smsLogin = findViewById(R.id.btn_sms_login);
        smsLoginCancle = findViewById(R.id.text_login_cancle);
        smsLoginView = findViewById(R.id.view_sms_login);

        getSmsCode = findViewById(R.id.text_get_sms_code);

        img_phone_number_clear = findViewById(R.id.img_phone_number_clear);

        img_sms_code_clear = findViewById(R.id.img_sms_code_clear);

        phoneNumberEditText = findViewById(R.id.edit_phone_number);

        smsCodeEditText = findViewById(R.id.edit_sms_code);

        phoneNumberEditText.addTextChangedListener(new EditAccountChangedListener(
                this));
        phoneNumberEditText
                .setOnFocusChangeListener(new EditAccountFocusChangeListener(
                        this));
        smsCodeEditText.addTextChangedListener(new EditPwdChangedListener(this));
        smsCodeEditText
                .setOnFocusChangeListener(new EditPwdFocusChangeListener(this));

        rl_sms_verifycode = findViewById(R.id.rl_sms_verifycode);
        smsVerifyPicture = findViewById(R.id.img_sms_valifycodepic);
        smsVerifycodeEditText = findViewById(R.id.edt_sms_msgvalifycode);
        smsVerifycodeEditText
                .addTextChangedListener(new EditAccountChangedListener(this));
        smsRefreshVerifycode = findViewById(R.id.txt_sms_refresh_valifycodepic);
        sms_txt_prompt = findViewById(R.id.txt_sms_input_tip);
        // The prompt is rendered from HTML so part of it shows in a different colour.
        sms_txt_prompt.setText(Html.fromHtml("请输入正确答案前的<font color=\"#e40177\">字母或数字</font>:"));

        smsLogin.setOnClickListener(this);
        smsLoginCancle.setOnClickListener(this);
        getSmsCode.setOnClickListener(this);
        img_phone_number_clear.setOnClickListener(this);
        img_sms_code_clear.setOnClickListener(this);
        smsRefreshVerifycode.setOnClickListener(this);
        smsLoginView.setOnClickListener(this);
        // The panel starts hidden; showSmsLoginView makes it visible and slides it in.
        smsLoginView.setVisibility(View.GONE);
    }

    /**
     * The flow: a network check, then the number is checked for empty and for format, and only a
     * valid number leads to a send.
     */
    public void doSendAuthCode() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showErrorMsg(getString(R.string.msg_net_invaliable));
            return;
        }
        phoneNumberAccount = phoneNumberEditText.getText().toString();
        // 增加验证码验证
        if (StringUtil.isEmpty(phoneNumberAccount)) {
            // An empty number stops here with no request; the prompt shows only when auto login is
            // off.
            if (!isAutoLogin) {
                showErrorMsg("请输入手机号码");
            }
        } else if (!AccountValidator.isValidPhone(phoneNumberAccount)) {
            // 增加校验，如果输入的手机号格式不对，则不发送请求
            showErrorMsg(getResources().getString(
                    R.string.cx_mobile_sms_input_error));
            return;
        } else {
            SmsCodeSender shs = SmsCodeSender
                    .create(new PushObserverCallback() {
                        @Override
                        public void onError(String s) {
                            Logger.debug("test", "errorMsg: " + s);
                            Message msg = Message.obtain();
                            msg.obj = s;
                            msg.what = MSG_SEND_AUTH_CODE_FAILED;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(String s) {
                            handler.sendEmptyMessage(MSG_SEND_AUTH_CODE_SUCCESS);
                        }
                    });
            // The countdown starts right after send() without waiting for the result; a failure
            // shows a message but does not stop the timer.
            shs.setPhoneNumber(phoneNumberAccount);
            shs.send();
            // 启动验证码发送计时器
            handler.sendEmptyMessage(MSG_START_TIMER_CODE);
        }
    }

    /**
     * 初始化邮箱账号
     */
    private void initParam() {
        Intent intent = getIntent();
        if (intent != null) {

            // The intent data string, or null when there is none, becomes the target that the
            // login calls pass to setTarget.
            LoginStateStore.targetMailLink = intent.getDataString();
            Logger.info("test", "targetMailLink::"
                    + LoginStateStore.targetMailLink);
            LoginStateStore.comeFromNotification = intent.getBooleanExtra(
                    "cfn", false);
            LoginStateStore.notificationMid = intent.getStringExtra("nfmid");

            Logger.info("test", "comeFromNotification:"
                    + LoginStateStore.comeFromNotification);
            Logger.info("test", "notificationMID:"
                    + LoginStateStore.notificationMid);

            String from = intent.getStringExtra("cf");

            // Only when the "cf" extra equals "wd" is the clear action broadcast.
            if ("wd".equals(from)) {
                sendBroadcast(new Intent("cn.evledex.maillauncher.clear"));
            }
        }

        // 判断是否为第一次运行
        if (AccountPrefs.isFirstRun()) {
            Logger.debug("test", "first int clean");
            AccountPrefs.clearAccounts();
            AccountPrefs.clearLoginInfo();
            AccountPrefs.setFirstRun(false);
        }
        // 取出账号相关信息
        account = AccountPrefs.getAccount();
        password = AccountPrefs.getPassword();
        phoneNumberAccount = AccountPrefs.getPhoneNumber();
        Logger.debug("test", "phoneNumberAccount: " + phoneNumberAccount);
        loginType = AccountPrefs.getLoginType();
        if (StringUtil.isEmpty(loginType)) {
            loginType = LOGIN_WAY_BY_PWD;
        }
        // 取出用户是否保存密码的配置信息
        isSavePassword = getPasswordConfig();
        // 初始化账号登陆帮助类
        mLoginUtilDisp = new LoginStateStore(handler, this);
        mUMCAutoLoginUtils = new UmcAutoLoginUtils(handler, this);

    }

    /**
     * 保存配置
     */
    private void savePasswordConfig(Boolean isSavePwd) {
        AccountPrefs.setSavePassword(isSavePwd);
    }

    /**
     * 保存登陆后的各种标识
     */
    final void saveLoginSuccessInfo() {
        // After a password login the account, password and remember flag are saved; after an SMS
        // login only the number is saved. Both mark the session valid and store the login type.
        if (loginType.equals(LOGIN_WAY_BY_PWD)) {
            AccountPrefs.saveAccount(account, password);
            AccountPrefs.saveAccountName(account);
            AccountPrefs.setLoggedIn(true);
            savePasswordConfig(isSavePassword);
        } else if (loginType.equals(LOGIN_WAY_BY_SMSPWD)) {
            AccountPrefs.savePhoneNumber(phoneNumberAccount);
            AccountPrefs.saveAccountName(phoneNumberAccount);
        }
        AccountPrefs.setSessionValid(true);
        AccountPrefs.saveLoginType(loginType);
    }

    // 验证码图片恢复默认
    final void setToDefault() {
        // Chooses the picture view by loginType; the local-number way has no picture and changes
        // nothing.
        if (LOGIN_WAY_BY_PWD.equals(loginType)) {
            verifyPicture.setImageResource(R.drawable.verifycode);
        } else if (LOGIN_WAY_BY_SMSPWD.equals(loginType)) {
            smsVerifyPicture.setImageResource(R.drawable.verifycode);
        }
    }

    // 登陆过程的 ProgressDialog
    final void showLoginProgressDialog() {
        // The dialog is skipped while the activity is finishing; once built it is reused, and back
        // closes only the dialog while the login call goes on.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(MainActivity.this, "正在登录...");
            }
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        progressDialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            progressDialog.show();
        }

    }

    final void dismissLoginProgressDialog() {
        // Safe to call when no dialog exists or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 登陆后提示语
     *
     * @param msg ：消息
     */
    final void showLoginError(Message msg) {
        // For the SMS form a wrong-credentials server text becomes an SMS-code message and a null
        // text shows nothing; for the other forms a null text shows the timeout message.
        if (loginType == LOGIN_WAY_BY_SMSPWD) {
            if ((msg.obj != null)
                    && msg.obj.toString().contains("用户名或密码错误")) {
                showErrorMsg("短信验证码错误，请重新输入");
            } else if (msg.obj != null) {
                showErrorMsg(msg.obj.toString());
            }
        } else {
            if (msg.obj != null) {
                showErrorMsg(msg.obj.toString());
            } else {
                showErrorMsg(getString(R.string.msg_net_timeout));
            }
        }
    }

    public void getVerifyCode(final String loginWay) {
        // Without a network only a toast is shown and no task starts.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.msg_net_invaliable, Toast.LENGTH_SHORT).show();
            return;
        }
        VerifyCodeTask.create(new VerifyCodeCallback() {
            @Override
            public void onSuccess(String agentid, Bitmap verifyPic) {
                // Stores the id, picture and flag into the pair chosen by loginWay; the handler
                // then shows the picture chosen by loginType.
                if (LOGIN_WAY_BY_PWD.equals(loginWay)) {
                    accountAgentid = agentid;
                    accountVerifyPic = verifyPic;
                    accountLoginWithVerifycode = true;
                } else if (LOGIN_WAY_BY_SMSPWD.equals(loginWay)) {
                    smsAgentId = agentid;
                    smsVerifyPic = verifyPic;
                    smsLoginWithVerifycode = true;
                }
                handler.sendEmptyMessage(MSG_GETVERIFYCODE_SUCCESS);
                Logger.info("test", "agentid:" + agentid);
            }

            @Override
            public void onError(String errorMsg) {
                handler.sendEmptyMessage(MSG_GETVERIFYCODE_FAIL);
                Logger.info("test", "errorMsg:" + errorMsg);
            }
        }).execute();
    }

    /**
     * 有验证码进行登陆
     *
     * @param account  输入的账号
     * @param password 输入的密码
     * @param autoSID  图形验证码对应的agentid
     * @param vcode    输入的验证码
     */
    public void doLoginWithVerifycode(String account, String password,
                                      String autoSID, String vcode) {

        // Unlike the plain login calls in doLogin, setAutoRedirect(false) is not called on this
        // path.
        if (LoginStateStore.targetMailLink != null) {
            MailLoginManager.create(loginCallback)
                    .setTarget(LoginStateStore.targetMailLink)
                    .loginWithVerifyCode(account, password, autoSID, vcode);
        } else {
            MailLoginManager.create(loginCallback)
                    .loginWithVerifyCode(account, password, autoSID, vcode);
        }
    }

    private void initVersionInfo() {
        version.setText(getString(R.string.label_copyright) + "v"
                + VersionInfo.get(this).getVersionName());
    }

    /**
     * 通过通知登陆
     */
    private void loginFromNotification() {
        Logger.debug("test", "loginFromNotification");
        // 判断是否要自动登录
        long time = System.currentTimeMillis();
        // The stored time is parsed as milliseconds. Example: a login 60 minutes ago gives
        // 3,600,000 > 3,000,000, so autoLogin runs; 30 minutes ago gives 1,800,000, so it does
        // not.
        String lastLoginTime = AccountPrefs.getLastLoginTime();
        if (lastLoginTime == null) {// 如果以前没有登陆记录，则登陆一次
            if (isAutoLogin) {
                autoLogin();
            }
        } else {// 有登陆记录的时间
            if (lastLoginTime != null
                    && (time - Long.parseLong(lastLoginTime) > expireTime)) {
                if (isAutoLogin) {
                    autoLogin();
                }
            }
        }

        // Whether or not a login ran, a stored jump URL is opened in WebViewActivity.
        String jumpUrl = AccountPrefs.getJumpUrl();
        if (jumpUrl != null) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, WebViewActivity.class);
            intent.putExtra("url", jumpUrl);
            startActivity(intent);
        }
    }

    final void refreshVerifycode() {

        // Puts the fetched bitmap on the form chosen by loginType.
        if (LOGIN_WAY_BY_PWD.equals(loginType)) {
            // 把获取到的验证码图片给用户
            verifyPicture.setImageBitmap(accountVerifyPic);
        } else if (LOGIN_WAY_BY_SMSPWD.equals(loginType)) {
            smsVerifyPicture.setImageBitmap(smsVerifyPic);
        }
    }

    @SuppressLint("NewApi")
    public void showErrorMsg(String errorMsg) {
        Logger.info("test", "errorMsg:" + errorMsg);
        // Any earlier dialog with the same tag is removed first, so only one error dialog is on
        // screen at a time.
        if (isActivityResume) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("errorDialog");
            if (prev != null) {
                ft.remove(prev);
            }

            ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
            confirmDialogFragment.setMessage(errorMsg);
            confirmDialogFragment.show(ft, "errorDialog");
        }
    }

    public void showVerifyPic(String loginWay) {
        // Any way other than the password way shows the SMS picture row.
        if (LOGIN_WAY_BY_PWD.equals(loginWay)) {
            accountLoginWithVerifycode = true;
            rl_verifycode.setVisibility(View.VISIBLE);
            verifycodeEditText.setText("");
        } else {
            smsLoginWithVerifycode = true;
            rl_sms_verifycode.setVisibility(View.VISIBLE);
            smsVerifycodeEditText.setText("");
        }
    }

    /**
     * Sets the SMS state, puts the cover view in front of the main view and slides the panel up
     * from windowHeight to 0 over 500 ms.
     */
    private void showSmsLoginView() {
        isSmsViewShow = true;
        loginType = LOGIN_WAY_BY_SMSPWD;
        smsLoginView.setVisibility(View.VISIBLE);
        transparent_view.setClickable(true);
        transparent_view.setVisibility(View.VISIBLE);
        main_view.setClickable(false);
        ObjectAnimator mover = ObjectAnimator.ofFloat(smsLoginView, "translationY", windowHeight, 0.0F);
        mover.setDuration(500);
        mover.start();
    }

    /**
     * Puts the password way back and slides the panel down by windowHeight; the panel stays
     * VISIBLE and only moves off-screen.
     */
    private void hideSmsLoginView() {
        Logger.debug("test", "hideSmsLoginView");
        isSmsViewShow = false;
        loginType = LOGIN_WAY_BY_PWD;
        transparent_view.setClickable(false);
        transparent_view.setVisibility(View.GONE);
        ObjectAnimator mover = ObjectAnimator.ofFloat(smsLoginView, "translationY", 0.0F, windowHeight);
        mover.setDuration(500L);
        mover.start();
        mover.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.debug("test", "onAnimationEnd");
            }
        });

    }

    // 停止本应用的自动登录服务
    final void stopLightService() {
        // Stops the app's own auto-login service by its explicit component; any exception is
        // swallowed, so a missing service does not stop the login.
        ComponentName mCN = new ComponentName(
                "mail139.launcher",
                "cn.evledex.maillauncher.service.AutoLoginService");
        try {
            Intent s = new Intent();
            s.setComponent(mCN);
            stopService(s);
        } catch (Exception e) {

        }
    }

    /**
     * Initialises the push manager once in onCreate with debug mode off.
     */
    private void initPush() {
        pushManager = PushManager.getInstance(this);
        pushManager.init();
        pushManager.setDebugMode(false);
    }

    /**
     * 友盟初始化
     */
    private void initUmeng() {
        com.a.a.b_2.c(mContext);
    }

    private void startPEService() {
        // Starts a service by explicit component with the new-task flag; any exception is
        // swallowed.
        ComponentName mCN = new ComponentName("cn.cj.pe",
                "cn.cj.pe.service.AutoLoginService");
        try {
            Intent s = new Intent();
            s.setComponent(mCN);
            s.setPackage(getPackageName());
            s.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(s);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("test", "MainActivity onNewIntent");
        // The notification login runs again only when both the new intent's "cfn" extra and the
        // stored preference are true.
        boolean fromNotification = intent.getBooleanExtra("cfn", false);
        if (fromNotification && AccountPrefs.isFromNotification()) {
            loginFromNotification();
        }
    }

    /**
     * A static class holding the activity; it reads and writes the activity's fields directly and
     * does not use the edited text passed in.
     */
    public static class EditAccountChangedListener implements TextWatcher {

        final MainActivity activity;

        public EditAccountChangedListener(MainActivity activity) {
            this.activity = activity;
        }

        public void afterTextChanged(Editable s) {}

        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // While the SMS panel is up the same watcher feeds the phone number and SMS picture
            // answer; otherwise it feeds the account and the account answer.
            if (!activity.isSmsViewShow) {
                activity.account = activity.accountEditText.getText().toString();

                if (!StringChecker.isEmpty(activity.account)) {
                    activity.img_account_clear.setVisibility(View.VISIBLE);
                    // The button is enabled only when both fields are filled, and disabled as soon
                    // as this field is empty.
                    if (!StringChecker.isEmpty(activity.password)) {
                        activity.setLoginButtonResume(MainActivity.LOGIN_WAY_BY_PWD);
                    }
                } else {
                    activity.img_account_clear.setVisibility(View.GONE);
                    activity.setLoginButtonPause(MainActivity.LOGIN_WAY_BY_PWD);
                }
                if (activity.accountLoginWithVerifycode) {
                    activity.accountVerifycode = activity.verifycodeEditText.getText().toString();
                }
            } else {
                activity.phoneNumberAccount = activity.phoneNumberEditText.getText().toString();
                if (!StringChecker.isEmpty(activity.phoneNumberAccount)) {
                    activity.img_phone_number_clear.setVisibility(View.VISIBLE);
                    if (!StringChecker.isEmpty(activity.smsCode)) {
                        activity.setLoginButtonResume(MainActivity.LOGIN_WAY_BY_SMSPWD);
                    }
                } else {
                    activity.img_phone_number_clear.setVisibility(View.GONE);
                    activity.setLoginButtonPause(MainActivity.LOGIN_WAY_BY_SMSPWD);
                }

                if (activity.smsLoginWithVerifycode) {
                    activity.smsVerifyCode = activity.smsVerifycodeEditText.getText().toString();
                }
            }
        }

    }

    /**
     * Shows the clear icon only on the focused field, and only when that field has text; losing
     * focus always hides it.
     */
    public static class EditAccountFocusChangeListener implements View.OnFocusChangeListener {
        final MainActivity activity;

        public EditAccountFocusChangeListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (!activity.isSmsViewShow) {
                    String atext = activity.accountEditText.getText().toString();
                    if (atext != null && atext.length() > 0) {
                        activity.img_account_clear.setVisibility(View.VISIBLE);
                    } else {
                        activity.img_account_clear.setVisibility(View.GONE);
                    }
                } else {
                    String atext = activity.phoneNumberEditText.getText().toString();
                    if (atext != null && atext.length() > 0) {
                        activity.img_phone_number_clear.setVisibility(View.VISIBLE);
                    } else {
                        activity.img_phone_number_clear.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!activity.isSmsViewShow) {
                    activity.img_account_clear.setVisibility(View.GONE);
                } else {
                    activity.img_phone_number_clear.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Mirrors EditAccountChangedListener for the password and SMS-code fields, which complete the
     * same two-field enable rule.
     */
    public static class EditPwdChangedListener implements TextWatcher {

        final MainActivity activity;

        public EditPwdChangedListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!activity.isSmsViewShow) {
                activity.password = activity.passwordEditText.getText().toString();
                // The value itself is never logged; only a mask is written.
                Logger.debug("test", "password: ***");
                if (!StringChecker.isEmpty(activity.password)) {
                    activity.img_password_clear.setVisibility(View.VISIBLE);
                    if (!StringChecker.isEmpty(activity.account)) {
                        activity.setLoginButtonResume(MainActivity.LOGIN_WAY_BY_PWD);
                    }
                } else {
                    activity.img_password_clear.setVisibility(View.GONE);
                    activity.setLoginButtonPause(MainActivity.LOGIN_WAY_BY_PWD);
                }
            } else {
                activity.smsCode = activity.smsCodeEditText.getText().toString();
                Logger.debug("test", "smsCode: ***");
                if (!StringChecker.isEmpty(activity.smsCode)) {
                    activity.img_sms_code_clear.setVisibility(View.VISIBLE);
                    if (!StringChecker.isEmpty(activity.phoneNumberAccount)) {
                        activity.setLoginButtonResume(MainActivity.LOGIN_WAY_BY_SMSPWD);
                    }
                } else {
                    activity.img_sms_code_clear.setVisibility(View.GONE);
                    activity.setLoginButtonPause(MainActivity.LOGIN_WAY_BY_SMSPWD);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * On gaining focus it repeats the text-change check, so the clear icon and button state are
     * right before any typing; on losing focus it only hides the icon.
     */
    public static class EditPwdFocusChangeListener implements View.OnFocusChangeListener {
        final MainActivity activity;

        public EditPwdFocusChangeListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // 获取焦点时刷新密码或短信验证码输入状态
            if (hasFocus) {
                if (!activity.isSmsViewShow) {
                    activity.password = activity.passwordEditText.getText().toString();
                    Logger.debug("test", "password: ***");
                    if (!StringChecker.isEmpty(activity.password)) {
                        activity.img_password_clear.setVisibility(View.VISIBLE);
                        if (!StringChecker.isEmpty(activity.account)) {
                            activity.setLoginButtonResume(MainActivity.LOGIN_WAY_BY_PWD);
                        }
                    } else {
                        activity.img_password_clear.setVisibility(View.GONE);
                        activity.setLoginButtonPause(MainActivity.LOGIN_WAY_BY_PWD);
                    }
                } else {
                    activity.smsCode = activity.smsCodeEditText.getText().toString();
                    Logger.debug("test", "smsCode: ***");
                    if (!StringChecker.isEmpty(activity.smsCode)) {
                        activity.img_sms_code_clear.setVisibility(View.VISIBLE);
                        if (!StringChecker.isEmpty(activity.phoneNumberAccount)) {
                            activity.setLoginButtonResume(MainActivity.LOGIN_WAY_BY_SMSPWD);
                        }
                    } else {
                        activity.img_sms_code_clear.setVisibility(View.GONE);
                        activity.setLoginButtonPause(MainActivity.LOGIN_WAY_BY_SMSPWD);
                    }
                }
            } else {
                if (!activity.isSmsViewShow) {
                    activity.img_password_clear.setVisibility(View.GONE);
                } else {
                    activity.img_sms_code_clear.setVisibility(View.GONE);
                }
            }
        }

    }
}
