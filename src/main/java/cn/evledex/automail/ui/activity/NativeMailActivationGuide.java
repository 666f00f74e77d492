/*
 * Builds a small screen in code, an explanation and one button. The button marks the mailbox as
 * configured and opens the system's add-account screen.
 */
package cn.evledex.automail.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.automail.config.LocalConfigStore;

/**
 * 引导用户在系统邮件中配置139邮箱
 */
public class NativeMailActivationGuide extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NativeMailActivationGuide.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("在系统邮件中添加您的139邮箱账号（手机号@139.com），即可在手机上收发邮件。");
        Button configure = new Button(this);
        configure.setText("手机号配置邮箱");
        configure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set on the click itself, so configured reads true from here whatever the user
                // then does in the add-account screen; the next syncState sends that value.
                LocalConfigStore.getInstance().setConfigured(NativeMailActivationGuide.this, true);
                startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
                // Finishing here means back from the settings screen does not return to this
                // guide.
                finish();
            }
        });
        layout.addView(text);
        layout.addView(configure);
        setContentView(layout);
    }
}
