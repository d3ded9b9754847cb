/*
 * Changes the logged-in user's password with old, new and confirm fields. When the new or confirm
 * field loses focus, the same checks the confirm button uses run early, so a toast can warn before
 * submitting. The button requires a non-empty old password and both checks to pass. It then sends
 * the user uuid from login info to UserCase.modifyPasswd. On a successful result it clears the
 * password on the session user and restarts at the login screen in a fresh task, passing that user
 * along.
 */
package com.hd123.tms.zjlh.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseDetailActivity;
import com.hd123.tms.zjlh.cmp.SessionMgr;
import com.hd123.tms.zjlh.http.rest.Cases.UserCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.User;
import com.hd123.tms.zjlh.ui.LoginActivity;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

/**
 * 修改密码
 */
public class ChangePassword extends BaseDetailActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText oldPwd;
    private EditText newPwd;
    private EditText newPwdComfirm;
    private Button btn_confirm;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_alter_password);

        oldPwd = (EditText) findViewById(R.id.oldPwd);
        newPwd = (EditText) findViewById(R.id.newPwd);
        newPwdComfirm = (EditText) findViewById(R.id.newPwdConfirm);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        mTitleBar.setTitle(R.string.title_modify_password);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only the new and confirm fields are checked on focus change; the old password is checked
        // only when the button is pressed.
        newPwd.setOnFocusChangeListener(this);
        newPwdComfirm.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checks run only when a field loses focus, not while the user is typing.
        if (hasFocus)
            return;

        if (v == newPwd) {
            verifyNewPasswd();
        } else if (v == newPwdComfirm) {
            verifyComfirmPasswd();
        }
    }

    private boolean verifyNewPasswd() {
        // An empty field fails silently with no toast, so pressing confirm with it empty does
        // nothing visible.
        if (TextUtils.isEmpty(newPwd.getText().toString()))
            return false;
        // Only characters 0x21 to 0x7E are allowed, which are printable ASCII without the space,
        // and the length must be 6 to 16. For example, "abc 123" fails because of the space and
        // "abc12" fails because it has only 5 characters.
        if (!newPwd.getText().toString().matches("^[\\x21-\\x7E]{6,16}$")) {//支持输入 数字、字母、标点、满足6-16位
            UIUtil.toastShort(this, R.string.msg_new_password_limit);
            newPwd.setFocusable(true);
            return false;
        }

        // A new password equal to the old one is rejected, using the same message as a confirm
        // mismatch.
        if (newPwd.getText().toString().equals(oldPwd.getText().toString())) {
            UIUtil.toastShort(this, R.string.msg_password_diff);
            newPwd.setFocusable(true);
            return false;
        }

        return true;
    }

    private boolean verifyComfirmPasswd() {
        // Either field being empty fails without a toast, which also keeps the mismatch toast from
        // firing while one field is still blank.
        if (TextUtils.isEmpty(newPwdComfirm.getText().toString()) || TextUtils.isEmpty(newPwd.getText().toString()))
            return false;

        // Exact, case-sensitive comparison of the two entries.
        if (!newPwd.getText().toString().equals(newPwdComfirm.getText().toString())) {
            UIUtil.toastShort(this, R.string.msg_password_diff);
            newPwdComfirm.setFocusable(true);
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_confirm) {
            // Checks run in order and stop at the first failure, so at most one toast is shown per
            // tap.
            if (TextUtils.isEmpty(oldPwd.getText().toString())) return;
            if (!verifyNewPasswd()) return;
            if (!verifyComfirmPasswd()) return;

            // The argument order is the new password first, then the old one, matching changePwd's
            // parameters.
            changePwd(JWTUtil.getLoginInfo("userUuid"), newPwd.getText().toString(), oldPwd.getText().toString());
        }
    }

    /**
     * 修改密码
     *
     * @param userId    用户id
     * @param newPasswd 新密码口令
     * @param oldPasswd 原密码口令
     */
    private void changePwd(String userId, String newPasswd, String oldPasswd) {

        new UserCase().modifyPasswd(userId, newPasswd, oldPasswd, new HttpSubscriber<ActionResult>(this) {
            @Override
            public void onFailure(String errorMsg, ActionResult response) {
            }

            @Override
            public void onSuccess(ActionResult response) {
                // A reply that arrives but reports failure is ignored here, and the user stays on
                // this screen.
                if (response.isSuccess()) {
                    User user = SessionMgr.getUser();
                    // The stored password on the shared session user is cleared before the user is
                    // handed to the login screen, so the old password is not reused.
                    user.setPassword("");

                    UIUtil.toastShort(ChangePassword.this, R.string.msg_modify_success);
                    Intent intent = new Intent(ChangePassword.this, LoginActivity.class);
                    intent.putExtra("ACCOUNT", user);
                    // Clearing the task removes the screens of the current session, so Back cannot
                    // return to them after the password change.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
    }
}
