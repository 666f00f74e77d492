/*
 * Shows a web page full-screen in a WebView, either the intent's "URL" extra or the server's
 * lottery page, and records when it was opened.
 */
package cn.evledex.automail.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evledex.automail.prefs.PreferenceStore;
import cn.evledex.automail.util.ApiUrls;

/**
 * 活动页面：显示intent中"URL"指定的页面，没有时显示抽奖活动页
 */
public class LotteryActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LotteryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        // A missing or empty extra falls back to baseUrl() plus "lottery", i.e. the server's
        // .../automail/lottery page.
        if (TextUtils.isEmpty(url)) {
            url = ApiUrls.baseUrl() + "lottery";
        }
        WebView webView = new WebView(this);
        // With its own WebViewClient set, links open inside this WebView instead of in an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setContentView(webView);
        // the user joins the activity by opening its page; PushController waits 23 hours from here
        PreferenceStore.getInstance().putLong(this, "KEY_LOTTERY_JOIN_TIME", System.currentTimeMillis());
    }
}
