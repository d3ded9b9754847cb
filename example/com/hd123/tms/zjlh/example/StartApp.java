/*
 * Launches the app's manifest launcher activity under Robolectric and accepts the dialog it opens.
 * When a login property is set, it fills the login form and follows whatever activity the click
 * starts. Each screen goes through show. show first advances the main looper so queued work and
 * replies land, then draws the window into a bitmap, saves a PNG and prints the texts that texts
 * collects. The order matters: the dialog is accepted before the login screen is captured, and the
 * reply is awaited before the started intent is read.
 */
package com.hd123.tms.zjlh.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app from its launcher activity as a user does, under Robolectric, against the
 * stand-in server, and accepts the agreement; given a login and password it types them and presses
 * Login. Each screen goes to target/screens/ as a PNG and its visible texts to the output:
 * mvn -B test -Dtest=StartApp -Dlogin=driver1 -Dpassword=123456
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so any dialog the activity opens during startup
        // already exists by the next line.
        Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Precondition: the last dialog shown during setup is an AlertDialog, otherwise the cast
        // throws.
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        show("agreement", agreement.getWindow().getDecorView());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        show("login", login.getWindow().getDecorView());

        // Without -Dlogin the test ends after the login screen; the password defaults to an empty
        // string when only the login is given.
        String code = System.getProperty("login");
        if (code == null) return;
        ((EditText) login.findViewById(R.id.edt_login)).setText(code);
        ((EditText) login.findViewById(R.id.edt_password)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.btn_login).performClick();
        StandInServerRule.await(ShadowToast::getTextOfLatestToast);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Robolectric records the started intent but does not launch it; null means the click
        // opened nothing, so the refused login screen is captured instead.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            show("login-refused", login.getWindow().getDecorView());
            return;
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // The greedy regex strips everything up to the last dot, so a short name .ui.MainActivity
        // with login driver1 gives the file MainActivity-driver1.png.
        show(next.getComponent().getShortClassName().replaceAll(".*\\.", "") + "-" + code,
                main.getWindow().getDecorView());
    }

    /**
     * Lets the server's replies and animations arrive, then writes the screen's picture and prints
     * its visible texts.
     */
    private static void show(String name, View root) throws Exception {
        // 50 rounds of 40 ms move the main looper 2 s of simulated time, and the 10 ms real sleeps
        // give background threads 0.5 s to post their replies.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(10);
        }
        // The root must already be laid out: createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // as on a device, a first frame ends the scrolls and animations that wait for one
        root.draw(new Canvas(bitmap));
        // Runs the tasks the first draw posted, so the second draw shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, which is the module directory under Maven.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println("== " + name + " (" + file + ")" + texts);
    }

    private static void texts(View view, StringBuilder out) {
        // isShown checks this view and all its ancestors; a false visible rect means clipped or
        // off screen, and returning here skips the whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint; otherwise the transformation method is applied, so a
            // password field prints the masked text seen on screen, not what was typed.
            CharSequence shown = text.getText().length() == 0 ? text.getHint()
                    : text.getTransformationMethod() == null ? text.getText()
                    : text.getTransformationMethod().getTransformation(text.getText(), text);
            if (shown != null && shown.length() > 0) out.append("\n  ").append(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
