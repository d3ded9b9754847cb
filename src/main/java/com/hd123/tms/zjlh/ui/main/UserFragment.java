/*
 * Screen for the logged-in user: it shows the user name from the JWT login info and routes taps on
 * four entries to the about screen, the password screen, a logout confirmation or an organization
 * switch. Switching fetches the user's organizations and offers them in a single-choice dialog.
 * After a pick it unbinds this device from the current user and org, asks the server to switch,
 * then rebinds and restarts MainVehicle in a fresh task. The static bindAccount and unBindAccount
 * read userUuid, orgUuid and the globally stored deviceId each time they are called, so what they
 * send depends on the login info current at that moment.
 */
package com.hd123.tms.zjlh.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseFragment;
import com.hd123.tms.zjlh.cmp.SessionMgr;
import com.hd123.tms.zjlh.cmp.StorageMgr;
import com.hd123.tms.zjlh.cmp.TokenMgr;
import com.hd123.tms.zjlh.http.rest.Cases.UserCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.Account.AccountResponse;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.OrgInfo;
import com.hd123.tms.zjlh.model.User;
import com.hd123.tms.zjlh.model.Vehicle.OrgInfos;
import com.hd123.tms.zjlh.ui.LoginActivity;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

import java.util.List;

import retrofit2.Response;

public class UserFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvUserName;
    private TextView btnAlterPassword;
    private TextView btnSwitchOrg;
    private TextView btnExitLogin;
    private TextView btnAbout;
    /**
     * Filled only by logout(), from SessionMgr, to hand the account over to the login screen.
     */
    private User user;

    /**
     * Set back to -1 each time the org dialog opens and stays so until an item is tapped, so
     * confirming with the preselected item untouched sends no request.
     */
    private int yourChoice = -1;

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_user, null);
        tvUserName = (TextView) view.findViewById(R.id.tv_user);
        btnAbout = (TextView) view.findViewById(R.id.tv_about);
        btnAlterPassword = (TextView) view.findViewById(R.id.tv_alter_password);
        btnExitLogin = (TextView) view.findViewById(R.id.tv_exit_login);
        btnSwitchOrg = (TextView) view.findViewById(R.id.tv_switchOrg);
        // Must follow the findViewById calls above, because registListener() dereferences the four
        // entry views.
        registListener();

        return view;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // The name comes from the "userName" entry of the JWT login info, not from a server call.
        tvUserName.setText(JWTUtil.getLoginInfo("userName"));
    }

    private void changePhoto(String photoPath) {

    }

    @Override
    public void refreshData() {

    }

    private void registListener() {
        btnAbout.setOnClickListener(this);
        btnAlterPassword.setOnClickListener(this);
        btnExitLogin.setOnClickListener(this);
        btnSwitchOrg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Entries are told apart by identity against the stored views, so any other view is
        // ignored.
        if (v == btnAbout) {
            showAboutActivity();
        } else if (v == btnAlterPassword) {
            changePassword();
        } else if (v == btnExitLogin) {
            // Passing true lets the user back out by touching outside or pressing back; logout()
            // runs only from the dialog's right button.
            showConfirm(true, getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                }
            });
        } else if (v == btnSwitchOrg) {
            switchOrg();
        }
    }

    private void showAboutActivity() {
        Intent intent = new Intent(getActivity(), About.class);
        startActivity(intent);
    }

    /**
     * Static so other screens can reuse it. outsideDismiss sets both outside-touch and back-key
     * cancellation. The left button only dismisses; the right one dismisses and then calls
     * okListener with the button as its view, and does nothing more if okListener is null. The
     * returned dialog is the one UIUtil.showAlert built around the dialog_logout layout.
     */
    public static Dialog showConfirm(boolean outsideDismiss, Context context, final View.OnClickListener okListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_logout, null);
        final Dialog dialog = UIUtil.showAlert(context, view);
        dialog.setCanceledOnTouchOutside(outsideDismiss);
        dialog.setCancelable(outsideDismiss);

        Button leftBtn = (Button) view.findViewById(R.id.btn_confirm_left);
        Button rightBtn = (Button) view.findViewById(R.id.btn_confirm_right);
        UIUtil.setTouchEffect(leftBtn);
        UIUtil.setTouchEffect(rightBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (okListener != null)
                    okListener.onClick(view);
            }
        });
        return dialog;
    }

    private void logout() {
        // Started before TokenMgr.clear(); the request runs asynchronously and its outcome is only
        // logged.
        unBindAccount();
        TokenMgr.clear();
        user = SessionMgr.getUser();
        // The password is blanked before the user goes into the ACCOUNT extra, so the login screen
        // gets the account without it.
        user.setPassword("");
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("ACCOUNT", user);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from the login screen cannot
        // return to the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /*
     * 修改密码
     */
    private void changePassword() {
        Intent intent = new Intent(getContext(), ChangePassword.class);
        startActivity(intent);
    }

    /*
     * 切换组织
     */
    private void switchOrg() {
        // A failed fetch is ignored: no dialog opens and no message is shown.
        new UserCase().fetchOrgInfos(new HttpSubscriber<Response<OrgInfos>>(getActivity()) {
            @Override
            public void onFailure(String errorMsg, Response<OrgInfos> response) {

            }

            @Override
            public void onSuccess(Response<OrgInfos> response) {
                // A missing body or an empty list ends with a toast instead of an empty dialog.
                if (response != null && response.body() != null &&!response.body().getInfos().isEmpty()) {
                    choiceDialog(response.body().getInfos());
                } else {
                    UIUtil.toastShort(getContext(), "用户没有组织");
                }

            }
        });

    }

    private void choiceDialog(final List<OrgInfo> orgInfos) {
        yourChoice = -1;
        String[] messages = new String[orgInfos.size()];
        int currentOrgIndex = 0;
        for (int i = 0; i < orgInfos.size(); i++) {
            OrgInfo orgInfo = orgInfos.get(i);
            // Labels read type[code]name, e.g. type T, code 01 and name East give "T[01]East".
            messages[i] = orgInfo.getOrgType() + "[" + orgInfo.getOrgCode() + "]" + orgInfo.getOrgName();
            // Marks the org whose uuid equals the login info's "orgUuid"; if none match, the first
            // entry stays preselected.
            if (JWTUtil.getLoginInfo("orgUuid").equals(orgInfo.getOrgUuid())) {
                currentOrgIndex = i;
            }
        }
        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(getContext());
        singleChoiceDialog.setTitle("切换组织");
        singleChoiceDialog.setSingleChoiceItems(messages, currentOrgIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yourChoice = which;
            }
        });
        singleChoiceDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any tap counts, even one on the already-selected current org, which still leads
                // to an unbind and a switch request.
                if (yourChoice != -1) {
                    // The device is unbound under the current org before the switch is requested;
                    // confirmSwitchOrg rebinds it whether the switch succeeds or fails.
                    unBindAccount();
                    confirmSwitchOrg(orgInfos.get(yourChoice).getOrgUuid());
                }
            }
        });
        singleChoiceDialog.show();
    }

    private void confirmSwitchOrg(String orgId) {
        new UserCase().switchOrg(orgId, new HttpSubscriber<Response<AccountResponse>>() {
                    @Override
                    public void onFailure(String errorMsg, Response<AccountResponse> response) {
                        // The org stays as it was: the device, unbound before the request, is bound
                        // to it again.
                        UIUtil.toastShort(getContext(), errorMsg);
                        bindAccount();
                    }

                    @Override
                    public void onSuccess(Response<AccountResponse> response) {
                        UIUtil.toastShort(getContext(), "切换组织成功！");
                        // bindAccount reads orgUuid from the login info at this point, so the
                        // binding follows whatever org that info now holds.
                        bindAccount();
                        Intent intent = new Intent(getContext(), MainVehicle.class);
                        // Clearing the task restarts the main screen from scratch, dropping
                        // screens opened under the old org.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }

        );
    }

    /**
     * Binds the stored device to the current user and org on the server. Nothing is sent when
     * userUuid or deviceId is missing, but orgUuid is not checked and may be sent as null. Success
     * and failure are only logged.
     */
    public static void bindAccount() {
        Log.d("DEBUG_LOG_TAG", "bindAccount" + JWTUtil.getLoginInfo("userUuid") + "," + JWTUtil.getLoginInfo("orgUuid") + "," + StorageMgr.get("deviceId", StorageMgr.LEVEL_GLOBAL));
        if (JWTUtil.getLoginInfo("userUuid") == null || StorageMgr.get("deviceId", StorageMgr.LEVEL_GLOBAL) == null) {
            return;
        }
        new UserCase().bindUserDevice(
                JWTUtil.getLoginInfo("userUuid"),
                JWTUtil.getLoginInfo("orgUuid"),
                StorageMgr.get("deviceId", StorageMgr.LEVEL_GLOBAL),
                new HttpSubscriber<ActionResult>() {
                    @Override
                    public void onFailure(String errorMsg, ActionResult response) {
                        Log.d("DEBUG_LOG_TAG", "绑定设备失败:" + errorMsg);
                    }

                    @Override
                    public void onSuccess(ActionResult response) {
                        Log.d("DEBUG_LOG_TAG", "绑定设备成功");
                    }
                });
    }

    /**
     * Mirrors bindAccount with the same guard and arguments but calls the unbind endpoint. The
     * result is only logged, so callers go on without waiting for it.
     */
    public static void unBindAccount() {
        Log.d("DEBUG_LOG_TAG", "unBindAccount" + JWTUtil.getLoginInfo("userUuid") + "," + JWTUtil.getLoginInfo("orgUuid") + "," + StorageMgr.get("deviceId", StorageMgr.LEVEL_GLOBAL));
        if (JWTUtil.getLoginInfo("userUuid") == null || StorageMgr.get("deviceId", StorageMgr.LEVEL_GLOBAL) == null) {
            return;
        }
        new UserCase().unBindUserDevice(
                JWTUtil.getLoginInfo("userUuid"),
                JWTUtil.getLoginInfo("orgUuid"),
                StorageMgr.get("deviceId", StorageMgr.LEVEL_GLOBAL),
                new HttpSubscriber<ActionResult>() {
                    @Override
                    public void onFailure(String errorMsg, ActionResult response) {
                        Log.d("DEBUG_LOG_TAG", "解绑设备失败:" + errorMsg);

                    }

                    @Override
                    public void onSuccess(ActionResult response) {
                        Log.d("DEBUG_LOG_TAG", "解绑设备成功");

                    }
                });
    }
}
