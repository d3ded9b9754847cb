/*
 * Static helpers that show toasts and dialogs from a given Context. The short showConfirm
 * overloads fill in the title, button texts and cancelability, then call the full one. That one
 * creates and shows the dialog, then replaces both buttons' click handling through onButton.
 * showAlert hands back its dialog so the caller can close it later.
 */
package com.hd123.tms.zjlh.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

/**
 * Toasts and dialogs shared by the screens.
 */
public class UIUtil {

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 确认对话框: "确定" runs the listener, "取消" only closes.
     */
    public static void showConfirm(Context context, String msg, View.OnClickListener okListener) {
        // Passes true, so Back and an outside touch also close this dialog, and neither runs a
        // listener.
        showConfirm(true, context, "提示", msg, "确定", okListener, "取消", null);
    }

    public static void showConfirm(Context context, String title, String msg, String okText,
            View.OnClickListener okListener, String cancelText, View.OnClickListener cancelListener) {
        showConfirm(true, context, title, msg, okText, okListener, cancelText, cancelListener);
    }

    /**
     * cancelable: whether Back and a touch outside close the dialog. Either button closes it, then
     * runs its listener (which may be null).
     */
    public static void showConfirm(boolean cancelable, Context context, String title, String msg,
            String okText, final View.OnClickListener okListener, String cancelText,
            final View.OnClickListener cancelListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, null)
                .setNegativeButton(cancelText, null)
                .create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        // Must follow show(). The replacing click listener also takes over closing, which is why
        // onButton dismisses the dialog itself.
        onButton(dialog, DialogInterface.BUTTON_POSITIVE, okListener);
        onButton(dialog, DialogInterface.BUTTON_NEGATIVE, cancelListener);
    }

    /**
     * Dismisses first and then calls the listener with the Button as its view, so anything the
     * listener opens appears after this dialog is gone.
     */
    private static void onButton(final AlertDialog dialog, int which, final View.OnClickListener listener) {
        Button button = dialog.getButton(which);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * 提示对话框 with one button that closes it.
     */
    public static void showMsgDialog(Context context, String title, String msg, String btnText) {
        // A button with a null listener still closes the dialog when pressed.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(btnText, null)
                .show();
    }

    public static void showMsgDialog(Context context, String msg) {
        showMsgDialog(context, "提示", msg, "确定");
    }

    /**
     * Shows the view in a dialog without title and returns the dialog.
     */
    public static Dialog showAlert(Context context, View view) {
        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * Dims the view while it is pressed.
     */
    public static void setTouchEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN dims and UP or CANCEL restore, so moves keep the 0.6 alpha.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still run.
                return false;
            }
        });
    }
}
