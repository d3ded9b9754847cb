/*
 * Feedback form with a message field, a live count of characters left out of 300, an optional
 * email checked for format, a phone field and at most one attached picture. The picture comes from
 * the system picker, is decoded, replaces the add button and is written by ImageUtil to a fixed
 * feedback path. A picture already at that path when the screen starts is shown again. While a
 * picture is attached, tapping the add area opens a bottom popup to view it, remove it or close.
 * The file at the feedback path is deleted when the activity is destroyed.
 */
package com.hd123.tms.zjlh.ui.settings;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;
import com.hd123.tms.zjlh.util.FileUtil;
import com.hd123.tms.zjlh.util.ImageUtil;
import com.hd123.tms.zjlh.util.StringUtil;
import com.hd123.tms.zjlh.util.UIUtil;
import com.hd123.tms.zjlh.widget.ClearEditText;
import com.hd123.tms.zjlh.widget.EmailTextView;

import java.io.File;
import java.io.IOException;

public class SubmitSuggestActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private String email;
    private String msg;
    private ImageView img;
    private EmailTextView edt_email;
    private EditText edt_msg, edt_tel;
    private TextView txt_num;
    private final String IMAGE_TYPE = "image/*";
    private final int IMAGE_CODE = 0; //这里的IMAGE_CODE是自己任意定义的
    /**
     * Upper bound for the remaining-characters label; afterTextChanged counts down from it.
     */
    private final int maxLength = 300;
    /**
     * Decides what addImg does: true opens the view/delete popup, false opens the picker.
     */
    private boolean hasImg = false;
    private PopupWindow pop;
    private TextView txt_review;
    private TextView txt_delete;
    private TextView txt_dissmiss;
    /**
     * Path of the feedback picture file; set to null when the picture is removed.
     */
    private String imgPath;
    private Uri bitmapUri = null;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_submit_suggest);
        edt_msg = (ClearEditText) findViewById(R.id.et_content);
        edt_tel = (ClearEditText) findViewById(R.id.edt_tel);
        edt_email = (EmailTextView) findViewById(R.id.edt_email);
        img = (ImageView) findViewById(R.id.img);
        txt_num = (TextView) findViewById(R.id.txt_num);
        // The counter starts at the full 300 before any text is typed.
        txt_num.setText(maxLength + "");
        // The activity itself watches the message field; only afterTextChanged does any work.
        edt_msg.addTextChangedListener(this);

    }

    private void initPopupWindow() {
        // Dismisses a popup left from an earlier tap so only one is on screen.
        closePopupWindow();
        View view = getLayoutInflater().inflate(R.layout.popup_window, null);
        pop = new PopupWindow(this);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is set so the outside-touch and back-key dismissal enabled below
        // take effect.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        View parent = getLayoutInflater().inflate(R.layout.activity_submit_suggest, null);
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // Each popup entry is routed to this activity's onClick.
        txt_review = (TextView) view.findViewById(R.id.txt_review);
        txt_delete = (TextView) view.findViewById(R.id.txt_delete);
        txt_dissmiss = (TextView) view.findViewById(R.id.txt_dissmiss);

        txt_review.setOnClickListener(this);
        txt_delete.setOnClickListener(this);
        txt_dissmiss.setOnClickListener(this);
    }

    private void closePopupWindow() {
        if (pop != null) {
            pop.dismiss();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mTitleBar.setTitle(R.string.feedback);

        imgPath = ImageUtil.getFeedBackPath();
        // Restores a picture already saved at the feedback path, marking it attached and showing
        // it.
        if (FileUtil.exists(imgPath)) {
            File file = new File(ImageUtil.getFeedBackPath());
            bitmapUri = Uri.fromFile(file);
            hasImg = true;
            setAddImg(hasImg);
        }
    }

    /**
     * Validates the form and fills email. An empty message fails with a toast. An empty email
     * falls back to a fixed address, and a non-empty one must pass isEmail or the check fails.
     */
    private boolean check() {
        if (StringUtil.isNull(edt_msg)) {
            UIUtil.toastShort(this, getString(R.string.please_input_proposal_content));
            return false;
        }
        if (StringUtil.isNull(edt_email)) {
            email = "feedback@mail.example";
        } else {
            if (!edt_email.isEmail()) {
                UIUtil.toastShort(this, getString(R.string.mailbox_format_is_not_correct));
                return false;
            }
            email = edt_email.getText().toString();
        }
        return true;
    }

    public void commit(View view) {
    }

    public void dissmiss(View view) {
        closePopupWindow();
    }

    public void addImg(View view) {
        if (hasImg) {
            initPopupWindow();
        } else {
            boolean isKitKatO;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isKitKatO = true; // 4.4以上版本
            } else {
                isKitKatO = false;
            }
            Intent getAlbum;
            // On API 19 and later ACTION_OPEN_DOCUMENT is used; below that, ACTION_GET_CONTENT.
            if (isKitKatO) {
                getAlbum = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
            }
            getAlbum.setType(IMAGE_TYPE);
            startActivityForResult(getAlbum, IMAGE_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the saved feedback picture so the next start of this screen does not restore it.
        ImageUtil.deleteFeedBackImg();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Shows maxLength minus the text length, e.g. 120 characters give 180. Past 300 characters
        // the label keeps its last value, and an empty field resets it to 300.
        msg = edt_msg.getText().toString();
        if (msg.length() > 0) {
            if (maxLength >= msg.length()) {
                txt_num.setText("" + (maxLength - msg.length()));
            }
        } else {
            txt_num.setText(maxLength + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_review:
                File file = new File(imgPath);
                bitmapUri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(bitmapUri, "image/*");
                startActivity(intent);
                break;
            case R.id.txt_delete:
                // Only the view state and imgPath are reset here; the file on disk stays until
                // onDestroy.
                hasImg = false;
                setAddImg(hasImg);
                break;
            case R.id.txt_dissmiss:
                pop.dismiss();
                break;
        }
        // Runs after every case, so any popup choice closes it.
        closePopupWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current picture and flags unchanged.
        if (resultCode != RESULT_OK) {//此处的 RESULT_OK 是系统自定义得一个常量
            return;
        }
        ContentResolver resolver = getContentResolver();
        if (requestCode == IMAGE_CODE) {
            try {
                Uri uri = data.getData();
                // Decodes the whole picture from the content URI. A read failure goes to the
                // catch, shows a toast and leaves the state as it was.
                Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, uri);
                img.setImageBitmap(bm);

                // 选中的图片保存在意见反馈的路径下，查看时打开它，离开页面时删除
                ImageUtil.saveFeedBackImg(bm);
                imgPath = ImageUtil.getFeedBackPath();
                // Marks a picture as attached, so the next tap on the add area opens the popup.
                hasImg = true;
            } catch (IOException e) {
                UIUtil.toastShort(this, getString(R.string.failed_to_get_the_picture));
            }
        }
    }

    /**
     * true loads the bitmap from imgPath into the image view; false puts back the add-picture
     * drawable and clears imgPath.
     */
    private void setAddImg(boolean show) {
        if (show) {
            img.setImageBitmap(ImageUtil.getLocalBitmap(imgPath));
        } else {
            img.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_img));
            imgPath = null;
        }
    }

}
