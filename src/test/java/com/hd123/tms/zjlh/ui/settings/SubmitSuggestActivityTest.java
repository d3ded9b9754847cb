/*
 * Runs SubmitSuggestActivity under Robolectric and checks two behaviours: the remaining-character
 * counter as the message changes, and a gallery image followed through being shown, reviewed,
 * removed, picked again and cleared when the activity is destroyed. pickImage answers the
 * activity's pick request with a small PNG written to the cache directory. popupClick presses an
 * item in the most recently created popup window, so each image tap that opens the popup must come
 * before it.
 */
package com.hd123.tms.zjlh.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The feedback screen: the counter of characters left, and the image added from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitSuggestActivityTest {

    @Test
    public void counterShowsTheCharactersLeftAsTheMessageIsTyped() {
        // setup() takes the activity through create, start and resume, so the counter already
        // holds its first text.
        SubmitSuggestActivity activity = Robolectric.buildActivity(SubmitSuggestActivity.class).setup().get();
        EditText message = activity.findViewById(R.id.et_content);
        TextView counter = activity.findViewById(R.id.txt_num);
        // Starts at 300 with an empty message.
        assertEquals("300", counter.getText().toString());
        message.append("货物");
        message.append("破损严重");
        // "货物" is 2 characters and "破损严重" is 4, so 300 - 6 = 294; the counter follows each append,
        // not only the final text.
        assertEquals("294", counter.getText().toString());
        message.setText("");
        // Clearing the text brings the counter back to its full 300.
        assertEquals("300", counter.getText().toString());
    }

    @Test
    public void anAddedImageIsKeptShownReviewedRemovedAndDeletedOnClose() throws Exception {
        ActivityController<SubmitSuggestActivity> controller = Robolectric.buildActivity(SubmitSuggestActivity.class).setup();
        SubmitSuggestActivity activity = controller.get();
        ImageView img = activity.findViewById(R.id.img);
        // The file at the feedback path is where the activity keeps the picked image; the test
        // only checks that it exists or is gone.
        File feedback = new File(ImageUtil.getFeedBackPath());

        // After the pick, the feedback file exists and the ImageView shows a bitmap decoded from
        // the picked uri and written as PNG at quality 100.
        Uri picked = pickImage(activity, img);
        assertTrue(feedback.exists());
        // Robolectric's bitmaps tell what they were decoded from and how they were written
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertEquals("Bitmap for " + picked + " compressed as PNG with quality 100", shadowOf(shown).getDescription());

        // Tapping an image that is already set opens the popup rather than the gallery; the
        // popup's review item starts a VIEW intent on the feedback file.
        img.performClick();
        popupClick(R.id.txt_review);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(feedback), view.getData());

        img.performClick();
        popupClick(R.id.txt_delete);
        // Delete closes the popup and puts back the add-image drawable, so the next tap goes to
        // the gallery again.
        assertFalse(latestPopup().isShowing());
        assertEquals(R.drawable.btn_add_img, shadowOf(img.getDrawable()).getCreatedFromResId());
        // A second pick leaves a feedback file on disk, so the final assertion shows that
        // destroying the activity removes it.
        pickImage(activity, img);

        controller.pause().stop().destroy();
        assertFalse(feedback.exists());
    }

    /** Taps the image, which opens the gallery, and hands back a picture there. */
    private static Uri pickImage(Activity activity, ImageView img) throws Exception {
        img.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Reads the intent the activity started for a result; the result has to be delivered
        // against that same intent.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 bitmap is enough to give the activity a real file to decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(picture);
        // Delivers RESULT_OK with the file uri as data, the form a gallery pick result takes.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Fails at once if the latest popup is not showing, rather than clicking a view in a closed
     * window.
     */
    private static void popupClick(int id) {
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
    }
}
