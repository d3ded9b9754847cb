/*
 * Walks the store handover through the app's activities under Robolectric, with the rule's server
 * as backend. Tests log in as store or driver through AppCalls.login and drive task-1 out with
 * TMSCase. They open screens with open(), tap their views, hand scan results back with
 * receiveResult and wait with await for replies to land. Finally server() reads the server's own
 * record to see what was sent. window() and awayFromWindowEdge() keep the store's QR and the
 * driver's check in one ten-minute window, and deviceAt() fixes the device position before a
 * location handover.
 */
package com.hd123.tms.zjlh.ui;

import static com.hd123.tms.zjlh.StandInServerRule.await;
import static com.hd123.tms.zjlh.AppCalls.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.AppCalls;
import com.hd123.tms.zjlh.StandInServerRule;
import com.hd123.tms.zjlh.app.push.PushJobsTest;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskHandover;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.ui.main.MainVehicle;
import com.hd123.tms.zjlh.ui.store.StoreEvaluateActivity;
import com.hd123.tms.zjlh.ui.store.StoreQrCodeActivity;
import com.hd123.tms.zjlh.ui.vehicle.ExceptionHandover;
import com.hd123.tms.zjlh.ui.vehicle.VehicleDistributingRecovery;
import com.hd123.tms.zjlh.ui.vehicle.VehicleDistributionInfo;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskInfoOngoing;
import com.hd123.tms.zjlh.util.LocationUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

/**
 * The handover at a store, each job from the screen it starts on, against the stand-in server:
 * the store's QR, the driver's scan, location and exception handovers, the recovered goods, the
 * store's receipt and rating, and the stop's details.
 */
@RunWith(RobolectricTestRunner.class)
public class HandoverJobsTest {
    /**
     * JUnit applies the rule around each test; server() reads the server's address from the
     * tms.server system property.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void storeOpensItsQrCodeOfCodeWindowAndUserAndTapRefreshesIt() throws Exception {
        // The expected text below is computed from the clock separately from the screen's, so both
        // must fall in the same ten-minute window.
        awayFromWindowEdge();
        login("store1");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        // With a store logged in, the left title button of the main screen starts the QR screen,
        // which is taken here from the intents the main screen started.
        main.findViewById(R.id.title_left).performClick();
        StoreQrCodeActivity qr = open(shadowOf(main).getNextStartedActivity(), StoreQrCodeActivity.class);
        ImageView image = qr.findViewById(R.id.img_qr_code);
        Bitmap shown = bitmap(image);
        // The text expected in the QR: store code, two ampersands, the current window and the
        // store user's id, joined with no other separator.
        String code = "S001&&" + window(System.currentTimeMillis()) + "userUuidu-store1";
        assertEquals(code, decode(shown));

        image.performClick();
        // A tap must replace the bitmap object and yet, within the same window, encode the same
        // text.
        assertNotSame(shown, bitmap(image));
        assertEquals(code, decode(bitmap(image)));
    }

    @Test
    public void driverScansTheStoreQrAndTheRecoveryScreenOpens() throws Exception {
        // The store's QR is made before the driver logs in and is checked afterwards, so the
        // window must not change in between.
        awayFromWindowEdge();
        login("store1");
        // The QR bitmap is taken while store1 is logged in, so it carries store1's user; the
        // driver then logs in and drives task-1 out.
        Bitmap storeQr = bitmap(Robolectric.buildActivity(StoreQrCodeActivity.class).setup().get()
                .findViewById(R.id.img_qr_code));
        login("driver1");
        driveOut();
        VehicleTaskInfoOngoing ongoing = open(new Intent().putExtra("taskId", "task-1"), VehicleTaskInfoOngoing.class);
        LinearLayout stores = ongoing.findViewById(R.id.ll_stores);
        // The first stop row appears only when the task's reply arrives, so await polls for it
        // before its handover button is pressed.
        await(() -> stores.getChildAt(0)).findViewById(R.id.btn_handover).performClick();

        Intent scan = shadowOf(ongoing).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The intent the handover button started is opened as the scanner, and a frame made from
        // the store's bitmap is fed to it as a preview.
        BarcodeActivity scanner = open(scan, BarcodeActivity.class);
        Camera camera = Camera.open();
        scanner.onPreviewFrame(BarcodeActivityTest.frame(storeQr, camera.getParameters().getPreviewSize()), camera);
        // Robolectric does not pass results between activities on its own, so the scanner's result
        // code and intent are handed to the task screen by hand, under the same request intent.
        shadowOf(ongoing).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The recovery screen starts only after the scanned code has been checked and the server
        // has replied, hence the await.
        Intent recovery = await(() -> shadowOf(ongoing).getNextStartedActivity());
        assertEquals(VehicleDistributingRecovery.class.getName(), recovery.getComponent().getClassName());
        assertEquals("item-1-1", recovery.getSerializableExtra("taskItemUuid"));
        // The server's own record shows that the item moved to Handovering and took the user from
        // the code as its store user.
        String item = server("taskitem/item-1-1");
        assertTrue(item, item.contains("\"state\":\"Handovering\"") && item.contains("\"storeUserUuid\":\"u-store1\""));
    }

    @Test
    public void qrOfAnotherStoreOrOfAnOldWindowIsRefusedOnTheDevice() throws Exception {
        // No awayFromWindowEdge here: both codes are wrong whatever the window, one for its store
        // and one for its time.
        login("driver1");
        driveOut();
        VehicleDistributionInfo info = open(new Intent().putExtra("taskItemId", "item-1-1")
                .putExtra("taskDriverUuid", "u-driver1"), VehicleDistributionInfo.class);
        View execute = info.findViewById(R.id.btn_excute);
        // The execute button becomes visible only when the stop's reply has arrived.
        await(() -> execute.getVisibility() == View.VISIBLE ? execute : null).performClick();
        Intent scan = shadowOf(info).getNextStartedActivity();
        long now = System.currentTimeMillis();
        // One code names store2 and its user; the other names store1 with the window ten minutes
        // earlier, which always differs from the current one.
        for (String code : new String[]{"S002&&" + window(now) + "userUuidu-store2",
                "S001&&" + window(now - 10 * 60 * 1000L) + "userUuidu-store1"}) {
            // Keeping the dialog that was showing before each result lets assertNotSame prove that
            // each code brought up a new refusal dialog; if no dialog ever shows, both are null
            // and the check fails.
            AlertDialog before = dialog("交接门店错误！");
            shadowOf(info).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ScanResult", code));
            assertNotSame(before, dialog("交接门店错误！"));
        }
        // Queued main-looper tasks run before the server's record is read, and the record must
        // still say Deliverying because nothing was sent.
        ShadowLooper.idleMainLooper();
        assertTrue(server("taskitem/item-1-1").contains("\"state\":\"Deliverying\""));
    }

    @Test
    public void locationHandoverNearTheStoreOpensRecoveryWithThePoint() throws Exception {
        login("driver1");
        driveOut();
        // The point the recovery screen receives below differs from this fix, so the assertion
        // checks the value the screen passes on, not the device's raw reading.
        deviceAt(30.2960, 120.0960);
        VehicleDistributionInfo info = chooseLocationHandover();
        // Recovery opens after a server reply, so await waits for the started intent.
        Intent recovery = await(() -> shadowOf(info).getNextStartedActivity());
        assertEquals(VehicleDistributingRecovery.class.getName(), recovery.getComponent().getClassName());
        assertEquals("item-1-2", recovery.getSerializableExtra("taskItemUuid"));
        assertEquals("30.295,120.0955", recovery.getSerializableExtra("point"));
    }

    @Test
    public void farFromTheStoreTheDriverHandsOverWithAReason() throws Exception {
        login("driver1");
        driveOut();
        // A fix further from the stop, so the location handover fails and the app offers the
        // exception handover instead.
        deviceAt(30.2500, 120.0955);
        VehicleDistributionInfo info = chooseLocationHandover();
        AlertDialog offer = await(() -> dialog("定位交接失败，是否异常交接？"));
        // Accepting the offer makes the details screen start the exception handover screen.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExceptionHandover exception = open(shadowOf(info).getNextStartedActivity(), ExceptionHandover.class);
        ((EditText) exception.findViewById(R.id.tv_reason)).setText("门店未开门 ");
        // The typed reason ends in a space, but the record checked at the end holds it without
        // one, so it is trimmed on its way to the server.
        exception.findViewById(R.id.title_right).performClick();

        VehicleDistributingRecovery recovery = open(shadowOf(exception).getNextStartedActivity(), VehicleDistributingRecovery.class);
        LinearLayout back = recovery.findViewById(R.id.back);
        // Confirm is pressed only once the back section has a child beyond its first, that is,
        // once the recovery lists have loaded.
        await(() -> back.getChildCount() > 1 ? back : null);
        recovery.findViewById(R.id.btn_handover_confirm).performClick();
        assertEquals("交接成功。", await(ShadowToast::getTextOfLatestToast));
        // After an exception handover the app goes back to the ongoing task screen.
        assertEquals(VehicleTaskInfoOngoing.class.getName(), shadowOf(recovery).getNextStartedActivity().getComponent().getClassName());
        String item = server("taskitem/item-1-2");
        assertTrue(item, item.contains("\"state\":\"ExceptionFinished\"") && item.contains("\"exceptionReason\":\"门店未开门\""));
    }

    @Test
    public void driverSendsEveryRecoveredRowEnteredAndTheStopIsHandedOver() throws Exception {
        login("driver1");
        driveOut();
        // Recovery is opened directly, with the item and point that the location handover passes.
        VehicleDistributingRecovery recovery = open(new Intent().putExtra("taskItemUuid", "item-1-2")
                .putExtra("point", "30.295,120.0955"), VehicleDistributingRecovery.class);
        LinearLayout returnWrh = recovery.findViewById(R.id.returnWrh);
        LinearLayout back = recovery.findViewById(R.id.back);
        LinearLayout transfer = recovery.findViewById(R.id.transfer);
        // Only the transfer section is awaited: three children means child 0 plus two rows, and
        // the other two sections are read as already filled by then.
        await(() -> transfer.getChildCount() == 3 ? transfer : null);
        // names() skips child 0 of a section, so these are the rows' names in screen order.
        assertEquals("周转箱 托盘", names(returnWrh));
        assertEquals("退货商品 破损商品", names(back));
        assertEquals("调拨商品 调拨周转箱", names(transfer));

        ((EditText) returnWrh.getChildAt(1).findViewById(R.id.tv_count)).setText("3");
        // One tap of plus on the first back row and two on the second transfer row; together with
        // the typed 3 on the first returnWrh row, these give the three counts checked below.
        back.getChildAt(1).findViewById(R.id.btn_add).performClick();
        transfer.getChildAt(2).findViewById(R.id.btn_add).performClick();
        transfer.getChildAt(2).findViewById(R.id.btn_add).performClick();
        recovery.findViewById(R.id.btn_handover_confirm).performClick();

        assertEquals("交接成功!", await(ShadowToast::getTextOfLatestToast));
        assertTrue(recovery.isFinishing());
        // As the recovery screen closes, it starts the task screen again for task-1.
        assertEquals("task-1", shadowOf(recovery).getNextStartedActivity().getSerializableExtra("taskId"));
        String task = server("task/task-1");
        // Untouched rows are absent from the list. The match is on exact text, so the order
        // ReturnWrh, Transfer, Return, which is not the order on screen, is part of what is
        // checked.
        assertTrue(task.contains("\"items\":[{\"name\":\"周转箱\",\"qty\":3,\"type\":\"ReturnWrh\"},"
                + "{\"name\":\"调拨周转箱\",\"qty\":2,\"type\":\"Transfer\"},{\"name\":\"退货商品\",\"qty\":1,\"type\":\"Return\"}]"));
        assertTrue(server("taskitem/item-1-2").contains("\"state\":\"Handovering\""));
    }

    @Test
    public void pushedItemOpensTheStoreReceiptAndTheReceivedQuantitiesReachTheServer() throws Exception {
        handedOverToStore2();
        StoreQrCodeActivity qr = Robolectric.buildActivity(StoreQrCodeActivity.class).setup().get();
        // A pushed message whose content is the item id arrives while the QR screen is showing;
        // that screen must close and start the receipt screen.
        PushJobsTest.push(new Intent().putExtra(MessageReceiver.EXTRA_KIND, MessageReceiver.KIND_MESSAGE)
                .putExtra(MessageReceiver.EXTRA_CONTENT, "item-1-2"));
        assertTrue(qr.isFinishing());

        VehicleDistributingRecovery receipt = open(shadowOf(qr).getNextStartedActivity(), VehicleDistributingRecovery.class);
        LinearLayout goods = receipt.findViewById(R.id.ll_distribution_info);
        // One tap of minus on the first goods row: the item was sent with 12 and must be received
        // as 11.
        await(() -> goods.getChildAt(0)).findViewById(R.id.btn_subtract).performClick();
        assertEquals("确认收货", ((TextView) receipt.findViewById(R.id.btn_handover_confirm)).getText().toString());
        receipt.findViewById(R.id.btn_handover_confirm).performClick();

        assertEquals("收货成功!", await(ShadowToast::getTextOfLatestToast));
        // After the receipt, the details screen for item-1-2 is started.
        assertEquals("item-1-2", shadowOf(receipt).getNextStartedActivity().getSerializableExtra("taskItemId"));
        String item = server("taskitem/item-1-2");
        assertTrue(item, item.contains("\"state\":\"Finished\"") && item.contains("\"qty\":12,\"realQty\":11"));
    }

    @Test
    public void storeRatesAFinishedStopAndTheRatingShowsInItsDetails() throws Exception {
        login("store1");
        // Built through a kept controller rather than open(), so that the same details screen can
        // be paused and resumed after the rating.
        ActivityController<VehicleDistributionInfo> details = Robolectric.buildActivity(VehicleDistributionInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), VehicleDistributionInfo.class).putExtra("taskItemId", "item-2-1")).setup();
        View evaluate = details.get().findViewById(R.id.btn_evaluate);
        // The rate button shows only once the stop's reply has arrived and allows a rating.
        await(() -> evaluate.getVisibility() == View.VISIBLE ? evaluate : null).performClick();
        StoreEvaluateActivity rating = open(shadowOf(details.get()).getNextStartedActivity(), StoreEvaluateActivity.class);
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rating.findViewById(R.id.eva_content)).setText("送货及时");
        rating.findViewById(R.id.btn_evaluate_submit).performClick();
        assertEquals("评价成功！", await(ShadowToast::getTextOfLatestToast));
        assertTrue(rating.isFinishing());

        // Pausing and resuming must bring the new rating into the details.
        details.pause().resume();
        LinearLayout evaluates = details.get().findViewById(R.id.ll_evaluate_detail);
        TextView row = await(() -> (TextView) evaluates.findViewById(R.id.evaluate_content));
        // The rating 4 shows in its float form 4.0, then 分, three spaces and the text.
        assertEquals("4.0分   送货及时", row.getText().toString());
    }

    @Test
    public void refusedRatingShowsTheServerMessageAndTheScreenStays() throws Exception {
        login("store1");
        // item-1-1 is not finished, so the server refuses the rating; the toast joins a fixed
        // prefix with the server's message.
        StoreEvaluateActivity rating = open(new Intent().putExtra("taskItemId", "item-1-1"), StoreEvaluateActivity.class);
        rating.findViewById(R.id.btn_evaluate_submit).performClick();
        assertEquals("评价失败！配送未完成，不能评价", await(ShadowToast::getTextOfLatestToast));
        assertFalse(rating.isFinishing());
    }

    @Test
    public void stopDetailsShowStoreTimesGoodsAndRecoveredGoods() throws Exception {
        login("store2");
        VehicleDistributionInfo info = open(new Intent().putExtra("taskItemId", "item-3-1"), VehicleDistributionInfo.class);
        LinearLayout returnWrh = info.findViewById(R.id.returnWrh);
        // The store's details and the recovered rows come in separately, so both are waited for
        // before any text is read.
        await(() -> returnWrh.getChildCount() > 1 && !text(info, R.id.tv_code).isEmpty() ? returnWrh : null);
        assertEquals("S002 古墩路店 李店长 13800000012", text(info, R.id.tv_code) + " " + text(info, R.id.tv_name)
                + " " + text(info, R.id.tv_contact) + " " + text(info, R.id.tv_phone));
        assertEquals("2025-06-08 08:10", text(info, R.id.tv_time));
        // The second time line shows a time, two spaces and a label.
        assertEquals("2025-06-08 07:30  早到", text(info, R.id.tv_time2));
        assertEquals("2025-06-08 07:50", text(info, R.id.recevice_time));
        LinearLayout goods = info.findViewById(R.id.ll_distribution_detail);
        assertEquals("常温箱: 10 实收：10", text(goods, R.id.tv_goodsname) + " " + text(goods, R.id.tv_goodscount)
                + " " + text(goods, R.id.tv_count));
        assertEquals("周转箱 8", text(returnWrh.getChildAt(1), R.id.tv_goodsname) + " " + text(returnWrh.getChildAt(1), R.id.tv_count));
        LinearLayout back = info.findViewById(R.id.back);
        assertEquals("退货商品 2", text(back.getChildAt(1), R.id.tv_goodsname) + " " + text(back.getChildAt(1), R.id.tv_count));
        assertEquals(View.GONE, info.findViewById(R.id.transfer).getVisibility());
    }

    /**
     * The driver presses 交接 on the stop that allows location handover, as soon as the stop is
     * shown (the store's details, when they arrive, switch location handover off), and picks
     * 定位交接.
     */
    private static VehicleDistributionInfo chooseLocationHandover() throws Exception {
        // The screen is created, started and resumed by hand, and its main looper is then run one
        // task at a time.
        VehicleDistributionInfo info = Robolectric.buildActivity(VehicleDistributionInfo.class, new Intent(RuntimeEnvironment.getApplication(),
                VehicleDistributionInfo.class).putExtra("taskItemId", "item-1-2").putExtra("taskDriverUuid", "u-driver1")).create().start().resume().get();
        View execute = info.findViewById(R.id.btn_excute);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs queued main-looper tasks one by one, sleeping 5 ms when nothing is queued, and
        // stops as soon as the execute button is visible. Running the looper to idle could also
        // run the later details reply that switches location handover off. The loop fails after 10
        // seconds.
        for (long end = System.currentTimeMillis() + 10000; execute.getVisibility() != View.VISIBLE; Thread.sleep(main.isIdle() ? 5 : 0)) {
            assertTrue("no reply from the server", System.currentTimeMillis() < end);
            if (!main.isIdle()) main.runOneTask();
        }
        execute.performClick();
        AlertDialog choice = dialog("选择交接方式");
        // Item 1 is the second entry of the choice list; the positive button confirms it.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the confirm posted on the main looper before returning.
        ShadowLooper.idleMainLooper();
        return info;
    }

    private static void driveOut() throws Exception {
        // Moves task-1 to Deliverying on the server as the driver who is logged in, before screens
        // that need an ongoing task are opened.
        AppCalls.<Task>call(s -> new TMSCase().driveOut("task-1", s));
    }

    /** The driver hands item-1-2 over; store2 is logged in to receive it. */
    private void handedOverToStore2() throws Exception {
        login("driver1");
        driveOut();
        // Hands item-1-2 over straight through TMSCase, with the same point the location handover
        // passes, so store2 can receive it without going through the driver's screens.
        DeliveryTaskHandover handover = new DeliveryTaskHandover();
        handover.setItemId("item-1-2");
        AppCalls.<ActionResult>call(s -> new TMSCase().driverHandoverConfirm(handover, "30.295,120.0955", s));
        login("store2");
    }

    private static <A extends Activity> A open(Intent intent, Class<A> type) {
        // setClass points both a bare intent and one taken from getNextStartedActivity at the
        // requested activity; setup then runs its lifecycle through to visible.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The device's position, as the location service hands it to the app.
     */
    public static void deviceAt(double latitude, double longitude) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the last known GPS fix are set on the shadow location manager before
        // LocationUtils is created again below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // the singleton of an earlier test reads an earlier application
        Field instance = LocationUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static field instance, so the next getInstance builds one for this
        // application and its location manager.
        instance.set(null, null);
        LocationUtils.getInstance(app);
        // Runs what the new instance posted on the main looper.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The time part of the store's QR: yyyyMMddHH:m, one value for ten minutes.
     */
    private static String window(long millis) {
        // Cutting the last digit of the minutes groups ten minutes together: 14:30 through 14:39
        // all end in 14:3. SimpleDateFormat uses the default time zone.
        String time = new SimpleDateFormat("yyyyMMddHH:mm").format(new Date(millis));
        return time.substring(0, time.length() - 1);
    }

    /**
     * Waits when the ten-minute window of the local clock is about to change, so that the store
     * and the driver see the same window.
     */
    private static void awayFromWindowEdge() throws InterruptedException {
        long now = System.currentTimeMillis();
        // Time left in the current ten-minute block of local time; the zone offset is added
        // because window() formats in local time. At 14:39:57 local the clock is 597000 ms into
        // the block, so 3000 ms remain; that is under 5000, so the test sleeps 3100 ms and starts
        // in the 14:4 window.
        long left = 10 * 60 * 1000L - (now + TimeZone.getDefault().getOffset(now)) % (10 * 60 * 1000L);
        if (left < 5000) Thread.sleep(left + 100);
    }

    /**
     * The last dialog shown with this title or message, or null.
     */
    private static AlertDialog dialog(String text) {
        // Checks every dialog shown so far and keeps the last match, so the newest dialog with
        // that text wins; null when none matches.
        AlertDialog found = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))
                    || text.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage())))) {
                found = (AlertDialog) shown;
            }
        }
        return found;
    }

    private static String server(String path) throws Exception {
        // The reply is read whole as UTF-8 text, so callers can check the JSON with contains.
        try (InputStream in = new URL(System.getProperty("tms.server") + "/task/taskservice/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static Bitmap bitmap(View image) {
        // The image view must hold a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    /** The text of a QR code image (the code alone, read as such: ZXing's finder misses a few codes). */
    public static String decode(Bitmap bitmap) throws Exception {
        // getPixels copies the whole bitmap as ARGB ints, row after row with the width as stride,
        // in the form RGBLuminanceSource takes. PURE_BARCODE makes the reader expect nothing but
        // the code on the image, and decode throws when no code is read.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static String names(LinearLayout section) {
        StringBuilder names = new StringBuilder();
        // Names are joined by single spaces; a section with only child 0 gives the empty string.
        for (int i = 1; i < section.getChildCount(); i++) {
            names.append(i > 1 ? " " : "").append(text(section.getChildAt(i), R.id.tv_itemName));
        }
        return names.toString();
    }

    private static String text(Object parent, int id) {
        // The parent is an Activity or a View; any other type, or a view that is not a TextView,
        // fails with a ClassCastException.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * A count cleared reads as 0, for the store's minus and receipt, the driver's plus and the
     * driver's handover; a tap before the stop is known does nothing; the exception handover
     * closes its screen.
     */
    @Test
    public void clearedCountsReadAsNoneAndTheExceptionHandoverClosesItsScreen() throws Exception {
        // Store2 receives item-1-2 after the driver has handed it over.
        handedOverToStore2();
        VehicleDistributingRecovery receipt = open(new Intent().putExtra("taskItemUuid", "item-1-2"), VehicleDistributingRecovery.class);
        LinearLayout goods = receipt.findViewById(R.id.ll_distribution_info);
        View row = await(() -> goods.getChildAt(0));
        ((EditText) row.findViewById(R.id.tv_count)).setText("");
        // Minus on a cleared count reads the count as 0, and the receipt then sends realQty 0.
        row.findViewById(R.id.btn_subtract).performClick();
        receipt.findViewById(R.id.btn_handover_confirm).performClick();
        assertEquals("收货成功!", await(ShadowToast::getTextOfLatestToast));
        assertTrue(server("taskitem/item-1-2").contains("\"realQty\":0"));

        login("driver1");
        // Confirm is pressed on a screen opened for item-0 before any stop has loaded; the test
        // only needs that tap to pass without error.
        open(new Intent().putExtra("taskItemUuid", "item-0"), VehicleDistributingRecovery.class)
                .findViewById(R.id.btn_handover_confirm).performClick();
        VehicleDistributingRecovery recovery = open(new Intent().putExtra("taskItemUuid", "item-1-1").putExtra("point", "")
                .putExtra("reason", "门店未开门").putExtra("ExceptionHandover", "isExceptionHandover"), VehicleDistributingRecovery.class);
        LinearLayout returnWrh = recovery.findViewById(R.id.returnWrh);
        LinearLayout back = recovery.findViewById(R.id.back);
        await(() -> back.getChildCount() > 1 ? back : null);
        EditText boxes = returnWrh.getChildAt(1).findViewById(R.id.tv_count);
        // Plus on a cleared count reads it as 0 and shows 1.
        boxes.setText("");
        returnWrh.getChildAt(1).findViewById(R.id.btn_add).performClick();
        assertEquals("1", boxes.getText().toString());
        ((EditText) back.getChildAt(1).findViewById(R.id.tv_count)).setText("");
        // The back row was cleared too, so only the 周转箱 row, with 1, goes to the server.
        recovery.findViewById(R.id.btn_handover_confirm).performClick();
        await(() -> "交接成功。".equals(ShadowToast.getTextOfLatestToast()) ? recovery : null);
        // An exception handover closes the recovery screen once its toast shows.
        assertTrue(recovery.isFinishing());
        String task = server("task/task-1");
        assertTrue(task, task.contains("\"items\":[{\"name\":\"周转箱\",\"qty\":1,\"type\":\"ReturnWrh\"}]"));
    }

    /** A scanned code with no store user in it is refused as the wrong store, on either screen. */
    @Test
    public void aCodeWithoutAStoreUserIsRefusedAsTheWrongStore() throws Exception {
        login("driver1");
        driveOut();
        // A scan result with no store user anywhere in its text.
        Intent notAStore = new Intent().putExtra("ScanResult", "https://example.com/");
        VehicleTaskInfoOngoing ongoing = open(new Intent().putExtra("taskId", "task-1"), VehicleTaskInfoOngoing.class);
        LinearLayout stores = ongoing.findViewById(R.id.ll_stores);
        await(() -> stores.getChildAt(0)).findViewById(R.id.btn_handover).performClick();
        // The result is handed back under the intent the handover button started.
        shadowOf(ongoing).receiveResult(shadowOf(ongoing).getNextStartedActivity(), Activity.RESULT_OK, notAStore);
        AlertDialog refused = dialog("交接门店错误！");
        assertTrue(refused != null && refused.isShowing());

        VehicleDistributionInfo info = open(new Intent().putExtra("taskItemId", "item-1-1")
                .putExtra("taskDriverUuid", "u-driver1"), VehicleDistributionInfo.class);
        View execute = info.findViewById(R.id.btn_excute);
        // The execute button of the details screen leads to the same check.
        await(() -> execute.getVisibility() == View.VISIBLE ? execute : null).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, notAStore);
        // A second refusal dialog must appear, distinct from the one shown over the task screen.
        assertNotSame(refused, dialog("交接门店错误！"));
    }
}
