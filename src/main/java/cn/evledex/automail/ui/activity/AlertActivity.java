/*
 * Shows a dialog that offers one-step 139 mail setup; confirming opens NativeMailActivationGuide,
 * and every way out finishes the activity.
 */
package cn.evledex.automail.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 一键配置邮箱对话框
 */
public class AlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity has no layout of its own and only hosts this dialog. Each button and a
        // cancel by back or an outside touch must call finish, or an empty activity would stay on
        // screen.
        new AlertDialog.Builder(this)
                .setTitle("一键配置139邮箱")
                .setMessage("中国移动将自动为您配置139邮箱，系统通过短信验证，但不会产生额外费用。")
                .setPositiveButton("立即配置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(NativeMailActivationGuide.createIntent(AlertActivity.this));
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
