/*
 * Shows the installed version and the agreement links, and checks for a newer app version when the
 * update row is tapped. The tap asks UserCase for the newest version. If the result differs from
 * the installed version name, a confirm dialog offers a download. The download button first checks
 * storage write permission, and without it offers either the system settings or closing this
 * screen. apkName passes the file name from the success callback to download().
 */
package com.hd123.tms.zjlh.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;
import com.hd123.tms.zjlh.http.rest.Cases.UserCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.Account.AppInfo;
import com.hd123.tms.zjlh.util.DownloadUtil;
import com.hd123.tms.zjlh.util.SystemUtil;
import com.hd123.tms.zjlh.util.UIUtil;

public class About extends BaseActivity implements View.OnClickListener {

    /**
     * Request code sent with the system settings intent.
     */
    private static final int SETTING_NETWORK = 0xA;

    /**
     * Set in the success callback before the dialog opens, and read by download() when the user
     * confirms.
     */
    private String apkName;

    private RelativeLayout llUpdate;
    private TextView tvVersion;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_about);
        llUpdate = (RelativeLayout) findViewById(R.id.rl_version_update);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        llUpdate.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mTitleBar.setTitle("关于");
        String version = SystemUtil.getVersionName(this);
        tvVersion.setText(String.format(getString(R.string.version_number), version));
        TextView userAgreementView = (TextView) findViewById(R.id.tv_user_agreement);
        String html0 = "<a href='http://tms-files.example/prod/app/APP用户协议和法律协议.txt'>用户协议</a>";
        String html1 = "<a href='http://tms-files.example/prod/app/隐私政策.txt'>隐私政策</a>";
        // The two anchors become link spans joined by "和". The movement method set below is what
        // makes taps on them open the links; without it they show but do nothing.
        CharSequence htmlAll = Html.fromHtml(html0 + "和" + html1);
        userAgreementView.setText(htmlAll);
        userAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (v == llUpdate) {
            new UserCase().fetchNewestVersion(new HttpSubscriber<AppInfo>(this) {
                @Override
                public void onFailure(String errorMsg, AppInfo response) {
                    // A failed version check is only logged; the user sees nothing from this
                    // callback.
                    Log.d("DEBUG_LOG_TAG", errorMsg);
                }

                @Override
                public void onSuccess(AppInfo response) {
                    try {

                        String newVersion = response.getVersion();
                        // Versions are compared only for inequality, not for order. Installed
                        // "1.2" against server "1.10" prompts, and so would an older server
                        // version. getVersionName returns "" when the lookup fails, so any server
                        // version then prompts too.
                        if (!getVersionName().equals(newVersion)) {
                            apkName = response.getAppName();
                            UIUtil.showConfirm(About.this, "版本号" + newVersion, String.format(
                                    "更新内容:\n\n%s", response.getContent()),
                                    "立即下载", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The permission is checked when the user taps
                                            // download, not when the dialog opens. If it is
                                            // missing, a second dialog is shown instead of a
                                            // runtime permission request.
                                            if (ContextCompat.checkSelfPermission(About.this,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                UIUtil.showConfirm(true, About.this, getString(R.string.kindly_reminder), "无法获取存储权限,请查看应用权限设置",
                                                        getString(R.string.title_settings), new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Opens the general system settings, where the user
                                                                // can grant storage permission.
                                                                startActivityForResult(
                                                                        new Intent(android.provider.Settings.ACTION_SETTINGS), SETTING_NETWORK);
                                                            }
                                                        }, getString(R.string.sign_out), new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // The second button closes this screen.
                                                                finish();
                                                            }
                                                        });
                                                // Returning here stops the download when write
                                                // permission is missing.
                                                return;
                                            }
                                            download();
                                        }
                                    }, "取消", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                        }
                    } catch (Throwable e) {
                    }

                }
            });
        }
    }

    /**
     * Uses the apkName stored by the latest successful version check.
     */
    private void download() {
        new DownloadUtil(this).downloadAPK(apkName);
    }

    /**
     * Reads the installed versionName from PackageManager. Any exception is swallowed and "" is
     * returned.
     */
    private String getVersionName() {
        String version = "";
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }
}
