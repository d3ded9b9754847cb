/*
 * Login screen that fills in and submits stored credentials, and opens the vehicle main screen on
 * success. initData first runs initParams, which takes the user from the "ACCOUNT" extra or the
 * session. If no installation log is stored yet it shows the agreement dialog, and accepting
 * records the log before auto-login; otherwise it auto-logs in at once. login() copies the fields
 * into the shared user and session and calls UserCase; on an accepted result it saves the account,
 * starts MainVehicle with the user and finishes. Text watchers keep the login button enabled only
 * while both fields hold text.
 */
package com.hd123.tms.zjlh.ui;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;
import com.hd123.tms.zjlh.cmp.SessionMgr;
import com.hd123.tms.zjlh.cmp.StorageMgr;
import com.hd123.tms.zjlh.cmp.TokenMgr;
import com.hd123.tms.zjlh.constant.ConstValues;
import com.hd123.tms.zjlh.http.rest.Cases.UserCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.Account.AccountResponse;
import com.hd123.tms.zjlh.model.User;
import com.hd123.tms.zjlh.ui.main.MainVehicle;
import com.hd123.tms.zjlh.ui.main.UserFragment;
import com.hd123.tms.zjlh.util.UIUtil;
import com.hd123.tms.zjlh.widget.ClearEditText;

import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

    private RelativeLayout rootLayout;
    private ImageView ivIcon;
    private ImageView ivIcon1;
    private LinearLayout llLoginLayout;
    private ClearEditText etLoginID;
    private ClearEditText etPassword;
    private TextView tvTips;
    private TextView tvView;
    private Button btnLogin;
    private TextView tvRegister;
    private TextView tvSetting;
    private TextView tv_user_agreement;
    private AccountManager accountManager;
    private String mLoginID;
    private String mPassword;
    /**
     * Set when the password field loses focus; the next edit then replaces the whole password with
     * its last character, and the flag is cleared.
     */
    private boolean clearPwd;
    /**
     * Mirrors the password field's focus, so the text watcher shows the clear icon only while the
     * field is focused.
     */
    private boolean etPwdHasFocus;
    /**
     * Replaced in initParams by the passed or session user; login() writes the typed credentials
     * into it.
     */
    private User user = new User();
    private String authPhone;

    @Override
    protected boolean useSwipeBackLayout() {
        return false;
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected boolean isShowTintStatusBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarDarkMode() {
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_login);
        etLoginID = (ClearEditText) findViewById(R.id.edt_login);
        etPassword = (ClearEditText) findViewById(R.id.edt_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
        // The HTML anchors become clickable only because of the LinkMovementMethod set below.
        String text = "  登录即表示您已阅读并同意<a href='http://docs.example/prod/app/APP用户协议和法律协议.txt'>《APP用户协议和法律协议》</a>";
        Spanned spanned = Html.fromHtml(text + "和<a href='http://docs.example/prod/app/隐私政策.txt'>《隐私政策》</a>");
        tv_user_agreement.setText(spanned);
        tv_user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        registerListener();
    }

    private void registerListener() {
        // Only the login button gets a click listener, so onClick handles just that id.
        btnLogin.setOnClickListener(this);
    }

    private void showRegister() {
        Intent intent = new Intent(this, Register.class); // 跳转注册
        startActivity(intent);
    }

    //用户协议对话框
    private void showAgreementDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.user_agreement_view, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.text_agreement);

        String text1 = "请您务必审慎阅读、充分理解“APP用户协议和法律协议”、“隐私协议”各条款，您可阅读";
        String text2 = "<a href='http://docs.example/prod/app/APP用户协议和法律协议.txt'>《APP用户协议和法律协议》</a>";
        String text3 = "、<a href='http://docs.example/prod/app/隐私政策.txt'>《隐私政策》</a>";
        String text4 = "了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";
        CharSequence text = Html.fromHtml(text1 + text2 + text3 + text4);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("欢迎使用示例应用");
        builder.setView(dialogView);

        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Records the installation log that initParams checks before showing this dialog,
                // then fills and submits stored credentials as the other branch does.
                SessionMgr.setInstallationLog();
                autoLoginByLastUser();
                updateEnablement();
            }
        });

        builder.setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Declining closes the login screen without logging in.
                finish();
            }
        });

        builder.show();
    }

    private void initParams() {
        clearPwd = false;
        accountManager = AccountManager.get(this);
        // Replaces the default User with the one passed as "ACCOUNT", or without it with the
        // session user stored by the last login, when there is one.
        user = (User) getIntent().getSerializableExtra("ACCOUNT");
        if (user == null) {
            user = SessionMgr.getUser() != null ? SessionMgr.getUser() : new User();
        }
        // From here on the session holds a non-null user, the same object that login() later
        // writes to.
        SessionMgr.setUser(user);

        String log = SessionMgr.getInstallationLog();
        // A null or empty log means the agreement was not yet accepted, so auto-login waits for
        // the dialog's "同意" button.
        if (log == null || "".equals(log)) {
            showAgreementDialog();
        } else {
            autoLoginByLastUser();
            // Called explicitly because the text watchers are attached only after initParams
            // returns, so auto-filled text does not update the button by itself.
            updateEnablement();
        }
    }

    /**
     * 上次登陆后自动登录
     */
    private void autoLoginByLastUser() {
        // With no stored login id nothing is filled. With an id but no password, only the id is
        // filled and no request is sent.
        if (user.getLoginId() == null || "".equals(user.getLoginId())) {
            return;
        }
        etLoginID.setText(user.getLoginId());

        if (user.getPassword() == null || "".equals(user.getPassword())) {
            return;
        }
        etPassword.setText(user.getPassword());
        // Auto-login goes through the same login() as the button, so a stored password is
        // submitted again on each start.
        login();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initParams writes into etLoginID and etPassword, so the views found in initViews must
        // already be bound here.
        initParams();

        TextWatcher emptyWatcher = new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable s) {
                updateEnablement();
            }
        };
        etLoginID.addTextChangedListener(emptyWatcher);
        etPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etPwdHasFocus) {
                    etPassword.setClearIconVisible(s.length() > 0);
                }

                // Example: the password is "abc" and focus moves away, which sets clearPwd. The
                // user comes back and types "d" at the end, giving "abcd", and the text becomes
                // "d". The nested afterTextChanged caused by setText sees length 1 and skips this
                // block. A deletion also triggers it: "abc" becoming "ab" turns into "b".
                if (clearPwd && etPassword.getText().toString().trim().length() > 1) {
                    CharSequence lastChar = s.subSequence(s.length() - 1, s.length());
                    etPassword.setText(lastChar);
                    // lastChar is never empty here, since length > 1, so the cursor goes after the
                    // single character.
                    etPassword.setSelection(TextUtils.isEmpty(lastChar) ? 0 : lastChar.length());
                    clearPwd = false;
                }
                updateEnablement();
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etPwdHasFocus = hasFocus;
                // Leaving the field sets clearPwd; regaining focus does not reset it, so the first
                // edit after returning triggers the replacement.
                if (!hasFocus) {
                    clearPwd = true;
                }
                if (hasFocus) {
                    etPassword.setClearIconVisible(etPassword.getText().length() > 0);
                } else {
                    etPassword.setClearIconVisible(false);
                }
            }
        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                // Done on the keyboard submits only when both fields have text; otherwise
                // returning false lets the editor apply its default action.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    if (loginEnabled()) {
                        login();
                        return true;
                    }
                }
                return false;
            }
        });

        // mLoginID is set only if login() has already run through auto-login. In that case the
        // cursor goes to the end of the id, otherwise to 0; TextUtils.isEmpty also covers null.
        etLoginID.setSelection(TextUtils.isEmpty(mLoginID) ? 0 : mLoginID.length());

    }

    /**
     * Both fields only need to be non-empty. Nothing is trimmed, so a password made only of spaces
     * counts.
     */
    private boolean loginEnabled() {
        return !TextUtils.isEmpty(etLoginID.getText()) &&
                !TextUtils.isEmpty(etPassword.getText());
    }

    private void updateEnablement() {
        if (null != btnLogin) {
            btnLogin.setEnabled(loginEnabled());
        }

    }

    /**
     * No-op TextWatcher, so emptyWatcher needs to override only afterTextChanged.
     */
    private class TextWatcherAdapter implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
        }
    }

    private void login() {
        TokenMgr.clear();
        mLoginID = etLoginID.getText().toString();
        mPassword = etPassword.getText().toString();

        // The typed credentials go into the shared user and the session before the response
        // arrives, so they stay there even if the login fails.
        user.setLoginId(mLoginID);
        user.setPassword(mPassword);

        SessionMgr.setUser(user);
        new UserCase().login(mLoginID, mPassword, true, new HttpSubscriber<Response<AccountResponse>>(this) {

            @Override
            public void onFailure(String error, Response<AccountResponse> response) {
                // A request failure is only logged: no toast is shown, and the fields and button
                // stay as they are.
                Log.d("DEBUG_LOG_TAG", error);
            }

            @Override
            public void onSuccess(Response<AccountResponse> response) {
                String msg = "";
                // A missing body is treated as a server error and selects the login id for
                // re-entry.
                if (response.body() == null) {
                    etLoginID.requestFocus();
                    etLoginID.selectAll();
                    msg = "登录失败，服务器错误，请稍后尝试。";
                } else if (response.body().getResult() == ConstValues.LOGIN_ACCEPTED) {
                    msg = "登录成功";
                    // The fields are read again here, so edits made while the request was in
                    // flight replace the submitted values.
                    user.setLoginId(etLoginID.getText().toString());
                    user.setPassword(etPassword.getText().toString());
                    // Saving happens before MainVehicle starts, so the session already holds the
                    // logged-in user.
                    saveUserInfo2LocalAccount();
                    Intent intent = new Intent(LoginActivity.this, MainVehicle.class);
                    intent.putExtra("User", user);
                    startActivity(intent);
                    finish();
                } else if (response.body().getResult() == ConstValues.LOGIN_INEXISTENT) {
                    // An inexistent account focuses the login id; a rejected login below focuses
                    // the password instead. Each shows the server's message.
                    msg = "登录失败：" + response.body().getMessage();
                    etLoginID.requestFocus();
                    etLoginID.selectAll();
                } else if (response.body().getResult() == ConstValues.LOGIN_REJECTED) {
                    msg = "登录失败：" + response.body().getMessage();
                    etPassword.requestFocus();
                    etPassword.selectAll();
                }
                UIUtil.toastShort(LoginActivity.this, msg);

            }
        });
    }

    private void saveUserInfo2LocalAccount() {
        if (user == null)
            return;

        // Stores authPhone under "auth.phone" at the global storage level before the account is
        // bound.
        StorageMgr.set("auth.phone", authPhone, StorageMgr.LEVEL_GLOBAL);
        SessionMgr.setUser(user);
        UserFragment.bindAccount();
    }

    //监听键盘显示和消失
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // Bottom shrinking by more than keyHeight is taken as the keyboard opening. For example,
        // oldBottom 1800, bottom 1000 and keyHeight 600 give 800 > 600, so the small icon replaces
        // the large one and settings hide. Zero bottoms are skipped, and changes of keyHeight or
        // less are ignored.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            ivIcon.setVisibility(View.GONE);
            ivIcon1.setVisibility(View.VISIBLE);
            tvSetting.setVisibility(View.GONE);
            // While clearPwd is set, the password's clear icon follows whether the field has text
            // when the keyboard opens.
            if (clearPwd) {
                etPassword.setClearIconVisible(etPassword.getText().length() > 0);
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon1.setVisibility(View.GONE);
            tvSetting.setVisibility(View.VISIBLE);
        }
    }
}
