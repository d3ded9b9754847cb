/*
 * Runs the app's start under Robolectric against StandInServerRule: the application's onCreate,
 * the agreement dialog, good and refused logins, the tabs each org type gets, and the 我的 tab's org
 * switch, password change, about and logout. The helpers log in through LoginActivity with the
 * agreement already stored, open activities from the intents clicks start, and use
 * StandInServerRule.await to wait for started activities, dialogs, toasts and DEBUG_LOG_TAG
 * messages. While they wait, they idle the main looper so replies from other threads are
 * delivered. The tests share process-wide state (SessionMgr, JWTUtil's login info, TokenMgr and
 * the statics of TMSMobileApplication and LocationUtils), so several tests and helpers reset it
 * first.
 */
package com.hd123.tms.zjlh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.hd123.tms.zjlh.AppCalls;
import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.StandInServerRule;
import com.hd123.tms.zjlh.app.TMSMobileApplication;
import com.hd123.tms.zjlh.cmp.SessionMgr;
import com.hd123.tms.zjlh.cmp.StorageMgr;
import com.hd123.tms.zjlh.cmp.TokenMgr;
import com.hd123.tms.zjlh.event.NewTaskNotify;
import com.hd123.tms.zjlh.http.rest.Cases.UserCase;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.User;
import com.hd123.tms.zjlh.ui.main.About;
import com.hd123.tms.zjlh.ui.main.ChangePassword;
import com.hd123.tms.zjlh.ui.main.DCHomePageFragment;
import com.hd123.tms.zjlh.ui.main.HomePageFragment;
import com.hd123.tms.zjlh.ui.main.MainVehicle;
import com.hd123.tms.zjlh.ui.main.QueryArticleFragment;
import com.hd123.tms.zjlh.ui.main.StoreHomePageFragment;
import com.hd123.tms.zjlh.ui.main.UserFragment;
import com.hd123.tms.zjlh.ui.vehicle.ReportInfoFragment;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskListFragment;
import com.hd123.tms.zjlh.ui.vendor.OrderListChildFragment;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.LocationUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starting the app: the agreement, the login, the main screen of each org type and its "我的" tab,
 * through the real screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void appStartsWithAllItsServices() {
        // The application Robolectric already created; onCreate is run again on it by hand.
        TMSMobileApplication app = (TMSMobileApplication) RuntimeEnvironment.getApplication();
        // the statics an earlier test's application left (its location client stopped by onTerminate)
        TMSMobileApplication.CLASS_URI = null;
        // Clears the singleton by reflection, so getInstance builds a new one bound to this app.
        ReflectionHelpers.setStaticField(LocationUtils.class, "instance", null);
        app.onCreate();
        assertSame(app, TMSMobileApplication.getInstance());
        // the last steps of onCreate: the main-process set-up and the location singleton
        assertNotNull(TMSMobileApplication.CLASS_URI);
        // The location client started by onCreate's last step must be running.
        assertTrue(LocationUtils.getInstance(app).mLocationClient.isStarted());
    }

    /** The screen LoginActivity.showRegister starts; nothing in the app calls that. */
    @Test
    public void registerOpensWithItsTitle() {
        Register register = open(Register.class, new Intent());
        assertEquals("注册", ((TextView) register.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void firstLaunchAsksForTheAgreementUntilItIsAccepted() {
        // No agreement is stored on a first start, so the dialog opens; declining finishes the
        // login screen.
        LoginActivity declined = open(LoginActivity.class, new Intent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(declined.isFinishing());

        // Declining stored nothing, so the next start asks again.
        LoginActivity login = open(LoginActivity.class, new Intent());
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("欢迎使用示例应用", shadowOf(agreement).getTitle());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(agreement.isShowing());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.edt_login).isShown());

        // A third start opens no new dialog: the latest is still the accepted agreement.
        open(LoginActivity.class, new Intent());
        assertSame(agreement, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginOpensTheMainScreenBindsTheDeviceAndComesBackAtTheNextStart() throws Exception {
        agreed();
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.edt_login, "driver1");
        // With only the ID typed, the login button stays disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.edt_password, "123456");
        login.findViewById(R.id.btn_login).performClick();

        assertEquals(MainVehicle.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // The bind is only seen in the log. Unbinding driver1 from car1 then succeeds, which shows
        // the server held that binding.
        awaitLog("绑定设备成功");
        assertTrue(unbind("u-driver1", "car1").isSuccess());

        // a cold start reads the stored user and logs in with it
        SessionMgr.cancel();
        SessionMgr.init();
        open(LoginActivity.class, new Intent());
        assertEquals(MainVehicle.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusedLoginsStayOnTheLoginScreen() throws Exception {
        agreed();
        LoginActivity login = open(LoginActivity.class, new Intent());
        // result 0: wrong password, which keeps the focus
        type(login, R.id.edt_login, "driver1");
        type(login, R.id.edt_password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("登录失败：密码错误", StandInServerRule.await(ShadowToast::getTextOfLatestToast));
        assertTrue(login.findViewById(R.id.edt_password).isFocused());
        // result 2: unknown user, the ID field takes the focus
        ShadowToast.reset();
        type(login, R.id.edt_login, "nobody");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("登录失败：用户不存在", StandInServerRule.await(ShadowToast::getTextOfLatestToast));
        assertTrue(login.findViewById(R.id.edt_login).isFocused());
        assertFalse(login.isFinishing());
        // Neither refusal started any screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void eachOrgTypeGetsItsTabsAndEachTabOpens() throws Exception {
        // Each call logs in the user and checks the class of the page behind each of the first
        // three tabs; the 我的 tab is checked for every user.
        assertTabs("store1", StoreHomePageFragment.class, VehicleTaskListFragment.class, QueryArticleFragment.class);
        assertTabs("driver1", HomePageFragment.class, VehicleTaskListFragment.class, ReportInfoFragment.class);
        assertTabs("dcadmin", DCHomePageFragment.class, VehicleTaskListFragment.class, ReportInfoFragment.class);
        assertTabs("vendor1", HomePageFragment.class, OrderListChildFragment.class, ReportInfoFragment.class);
        // a user of no organisation: only 我的
        assertTabs("guest");
    }

    @Test
    public void switchingOrgRestartsTheAppInTheChosenOrg() throws Exception {
        MainVehicle main = userTab("manager");
        // The user's name is shown on the 我的 tab.
        assertEquals("吴经理", ((TextView) main.findViewById(R.id.tv_user)).getText().toString());
        main.findViewById(R.id.tv_switchOrg).performClick();
        AlertDialog orgs = awaitDialog();
        // Each org is listed as type[code]name.
        assertEquals(Arrays.asList("DC[DC01]杭州配送中心", "CARRIER[CR01]顺达运输"),
                Arrays.asList(shadowOf(orgs).getItems()));
        // Picks the second org, then confirms.
        shadowOf(orgs).clickOnItem(1);
        orgs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent restart = nextStarted();
        assertEquals("切换组织成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(MainVehicle.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so the old main screen does not stay underneath it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The new token carries the chosen org's type.
        assertEquals("CARRIER", JWTUtil.getLoginInfo("orgType"));
    }

    @Test
    public void aUserWithoutOrgsHasNoneToSwitchTo() throws Exception {
        MainVehicle main = userTab("guest");
        main.findViewById(R.id.tv_switchOrg).performClick();
        assertEquals("用户没有组织", StandInServerRule.await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void changedPasswordLeadsBackToTheLogin() throws Exception {
        MainVehicle main = userTab("driver1");
        main.findViewById(R.id.tv_alter_password).performClick();
        // Opened from the intent the click started.
        ChangePassword change = open(ChangePassword.class, nextStarted());
        assertTrue(((EditText) change.findViewById(R.id.newPwd)).getHint().toString().contains("6-16位"));
        type(change, R.id.oldPwd, "123456");
        // A 5-character password is refused with the length message; the hint gives the 6-16
        // range.
        assertRefused(change, "12345", "12345", R.string.msg_new_password_limit);
        // A new password equal to the old 123456 is refused.
        assertRefused(change, "123456", "123456", R.string.msg_password_diff);
        // A confirmation that differs from the new password gets the same message.
        assertRefused(change, "abc12345", "abc12346", R.string.msg_password_diff);
        // newPwd still holds abc12345 from the last refusal; now the confirmation matches.
        type(change, R.id.newPwdConfirm, "abc12345");
        change.findViewById(R.id.btn_confirm).performClick();

        Intent back = nextStarted();
        assertEquals(change.getString(R.string.msg_modify_success), ShadowToast.getTextOfLatestToast());
        // The login screen comes back with the ID filled in and the password empty, and the new
        // password logs in.
        LoginActivity login = open(LoginActivity.class, back);
        assertEquals("driver1", text(login, R.id.edt_login));
        assertEquals("", text(login, R.id.edt_password));
        type(login, R.id.edt_password, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainVehicle.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndDownloadsTheNewestOne() throws Exception {
        // The write permission is granted before the update's download is asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainVehicle main = userTab("store1");
        main.findViewById(R.id.tv_about).performClick();
        About about = open(About.class, nextStarted());
        assertEquals("版本号：1.0.14-lh", text(about, R.id.tv_version));
        about.findViewById(R.id.rl_version_update).performClick();
        AlertDialog update = awaitDialog();
        assertEquals("版本号1.0.15-lh", shadowOf(update).getTitle());
        // Confirming the update queues exactly one request with the DownloadManager, named after
        // the new apk.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("正在下载 tms-1.0.15.apk", shadowOf(shadowOf(downloads).getRequest(0)).getDescription());
    }

    @Test
    public void logoutUnbindsTheDeviceAndKeepsTheLoginId() throws Exception {
        MainVehicle main = userTab("vendor1");
        main.findViewById(R.id.tv_exit_login).performClick();
        // The confirm button of the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_right).performClick();

        Intent back = nextStarted();
        // Logout drops the token at once; the unbinding is seen later, in the log.
        assertNull(TokenMgr.getToken());
        awaitLog("解绑设备成功");
        // The device is no longer bound, so a second unbind for vendor1 in ven1 fails.
        assertFalse(unbind("u-vendor1", "ven1").isSuccess());
        LoginActivity login = open(LoginActivity.class, back);
        assertEquals("vendor1", text(login, R.id.edt_login));
        assertEquals("", text(login, R.id.edt_password));
        // The login button stays disabled because the password is empty.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void backShowsTheHomeTabAndTwiceWithinThreeSecondsLeavesTheMainScreen() throws Exception {
        MainVehicle main = login("driver1");
        ViewPager pager = main.findViewById(R.id.main_vp);
        main.findViewById(R.id.ll_task_list).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back on tab 1 returns to the home tab and shows the "press again" toast.
        main.dispatchKeyEvent(back);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // 3.1 s of virtual time passes, longer than the three-second window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // The window has passed, so this back only arms it again; the next back within it finishes
        // the main screen.
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    /**
     * Logs in through the login screen, as after a logout, and opens the main screen it starts,
     * once the device is bound.
     */
    private static MainVehicle login(String code) throws Exception {
        // ACCOUNT carries the login ID with an empty password, so the screen opens with the ID
        // filled in, as after a logout.
        agreed();
        User account = new User();
        account.setLoginId(code);
        account.setPassword("");
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("ACCOUNT", account));
        type(login, R.id.edt_password, "123456");
        // Only log lines after the click are searched, so a bind message from an earlier login
        // cannot satisfy the wait.
        int logs = ShadowLog.getLogsForTag("DEBUG_LOG_TAG").size();
        login.findViewById(R.id.btn_login).performClick();
        MainVehicle main = open(MainVehicle.class, nextStarted());
        StandInServerRule.await(() -> ShadowLog.getLogsForTag("DEBUG_LOG_TAG").stream().skip(logs)
                .anyMatch(l -> l.msg.equals("绑定设备成功")) ? true : null);
        // Toasts of the login are cleared, so each test sees only its own.
        ShadowToast.reset();
        return main;
    }

    /**
     * Logs in and goes to the "我的" tab.
     */
    private static MainVehicle userTab(String code) throws Exception {
        MainVehicle main = login(code);
        main.findViewById(R.id.ll_user).performClick();
        idle();
        return main;
    }

    /**
     * The agreement was accepted at an earlier start, before anyone logged in.
     */
    private static void agreed() {
        // nobody logged in: the app's start would otherwise bind the previous test's user and its
        // "绑定设备成功" could be taken for the login's own
        JWTUtil.clearLoginInfo();
        // An empty user means nobody is logged in; the installation log marks the agreement as
        // accepted.
        SessionMgr.setUser(new User());
        SessionMgr.setInstallationLog();
    }

    private static void assertTabs(String code, Class<?>... pages) throws Exception {
        MainVehicle main = login(code);
        ViewPager pager = main.findViewById(R.id.main_vp);
        // Tab order is home, task list, report and 我的; the pager's positions follow it.
        int[] tabs = {R.id.ll_home_page, R.id.ll_task_list, R.id.ll_distribution_report, R.id.ll_user};
        for (int i = 0; i < 4; i++) {
            // A user without pages sees only the 我的 tab, at index 3; every other tab must be
            // hidden.
            boolean shown = i == 3 || pages.length > 0;
            assertEquals(code + " tab " + i, shown, main.findViewById(tabs[i]).isShown());
            if (!shown) continue;
            main.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertEquals(i == 3 ? UserFragment.class : pages[i], page.getClass());
            // The page must be resumed and on screen, not just created.
            assertTrue(code + " page " + i, page.isResumed() && page.getView().isShown());
        }
    }

    private static void assertRefused(ChangePassword change, String newPwd, String confirm, int message) {
        type(change, R.id.newPwd, newPwd);
        type(change, R.id.newPwdConfirm, confirm);
        change.findViewById(R.id.btn_confirm).performClick();
        assertEquals(change.getString(message), ShadowToast.getTextOfLatestToast());
        // peek leaves the queue untouched: a refused change starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    private static ActionResult unbind(String userUuid, String orgUuid) throws Exception {
        // The device ID is kept at global storage level; the unbind needs it along with user and
        // org.
        String deviceId = StorageMgr.get("deviceId", StorageMgr.LEVEL_GLOBAL);
        assertNotNull(deviceId);
        return AppCalls.call(s -> new UserCase().unBindUserDevice(userUuid, orgUuid, deviceId, s));
    }

    /**
     * The dialog the server's reply opens, past the loading dialog.
     */
    private static AlertDialog awaitDialog() throws InterruptedException {
        return StandInServerRule.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so the loading dialog, a missing dialog or a
            // dismissed one all keep the wait going.
            return dialog instanceof ProgressDialog || dialog == null || !dialog.isShowing() ? null : dialog;
        });
    }

    private static void awaitLog(String message) throws InterruptedException {
        StandInServerRule.await(() -> ShadowLog.getLogsForTag("DEBUG_LOG_TAG").stream()
                .anyMatch(l -> l.msg.equals(message)) ? true : null);
    }

    public static Intent nextStarted() throws InterruptedException {
        // Removes the intent it returns, so each call waits for the following start.
        return StandInServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    public static <A extends Activity> A open(Class<A> type, Intent intent) {
        // Setting the class lets any intent, including one the app started, build the requested
        // activity; setup runs its lifecycle up to visible.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Lets the replies to the screen's first requests arrive.
     */
    private static void idle() {
        // Thirty rounds of main-looper idling with 10 ms real sleeps, about 300 ms, let background
        // threads post their replies to the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theAgreementAcceptedBeforeAnyoneLoggedInIsKept() {
        // No stored user, but the agreement recorded: the login screen opens without asking.
        SessionMgr.clearUser();
        SessionMgr.setInstallationLog();
        LoginActivity login = open(LoginActivity.class, new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(login.findViewById(R.id.edt_login).isShown());
    }

    @Test
    public void aRecreatedMainScreenRefreshesThePagesItShows() throws Exception {
        AppCalls.login("store1");
        ActivityController<MainVehicle> controller = Robolectric.buildActivity(MainVehicle.class).setup();
        idle();
        // Recreating the activity rebuilds its fragments; the checks below need the pages of the
        // new instance to answer.
        MainVehicle main = controller.recreate().get();
        idle();
        // A new-task event shows the red dot on the home page.
        EventBus.getDefault().post(new NewTaskNotify(1));
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the home page of the recreated screen.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_vp + ":0");
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.img_new_point).getVisibility());
        main.findViewById(R.id.ll_task_list).performClick();
        idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem());
    }

    @Test
    public void aDismissedOrgChoiceIsNotTakenByTheNextConfirm() throws Exception {
        MainVehicle main = userTab("manager");
        main.findViewById(R.id.tv_switchOrg).performClick();
        AlertDialog orgs = awaitDialog();
        shadowOf(orgs).clickOnItem(1);
        // The dialog is closed without confirming, even though an org was picked.
        orgs.dismiss();
        main.findViewById(R.id.tv_switchOrg).performClick();
        AlertDialog again = awaitDialog();
        int logs = ShadowLog.getLogsForTag("DEBUG_LOG_TAG").size();
        // Confirms the second dialog with no item picked in it.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // no unbinding, the first step of a switch
        assertTrue(ShadowLog.getLogsForTag("DEBUG_LOG_TAG").stream().skip(logs).noneMatch(l -> l.msg.startsWith("unBindAccount")));
        // The org type stays DC: the pick in the dismissed dialog did not carry over.
        assertEquals("DC", JWTUtil.getLoginInfo("orgType"));
    }
}
