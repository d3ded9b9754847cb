/*
 * Sets up the app's process-wide services when it starts and shuts some of them down when it
 * terminates. onCreate registers crash reporting, publishes the instance and application context
 * through statics and initialises storage. It then runs init, which chains the default
 * uncaught-exception handler; only in the process named after the package, init also configures
 * preferences, logging and xUtils and computes CLASS_URI. Session, token, push, map and location
 * singletons start after that, so storage is ready before they run. Other code reaches the app
 * through getInstance and getAppContext, which return null until onCreate has run.
 */
package com.hd123.tms.zjlh.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.hd123.tms.zjlh.app.push.CloudPushMgr;
import com.hd123.tms.zjlh.cmp.SessionMgr;
import com.hd123.tms.zjlh.cmp.StorageMgr;
import com.hd123.tms.zjlh.cmp.TokenMgr;
import com.hd123.tms.zjlh.ui.main.UserFragment;
import com.hd123.tms.zjlh.util.BaiduMapService;
import com.hd123.tms.zjlh.util.LocationUtils;
import com.hd123.tms.zjlh.util.LogUtils;
import com.hd123.tms.zjlh.util.PreferenceUtils;
import com.hd123.tms.zjlh.util.SystemUtil;
import com.pgyersdk.crash.PgyCrashManager;

import java.io.File;
import java.util.List;

import org.xutils.x;

public class TMSMobileApplication extends MultiDexApplication {

  private static TMSMobileApplication instance;
  private static Context context;

  /**
   * Built by setClassUri as package name + ".scan." + manufacturer + "Barcode", so a manufacturer
   * of "Acme" gives "<package>.scan.AcmeBarcode". It stays null in any process where shouldInit is
   * false, because setClassUri is never called there.
   */
  public static String CLASS_URI;

  @Override
  public void onCreate() {
    super.onCreate();
    PgyCrashManager.register(this);
    // Both statics are set before the setup below, because onInit() reads getAppContext() through
    // PreferenceUtils.init.
    instance = this;
    context = getApplicationContext();

    // Storage is initialised before init and before the push setup, because the push registration
    // callback in CloudPushMgr writes the deviceId into StorageMgr.
    StorageMgr.init(this);

    init();

    SessionMgr.init();
    TokenMgr.init();

    //阿里推送初始化
    CloudPushMgr.initCloudChannel(this);

    //百度地图初始化
    BaiduMapService.getInstance().initial(this);

    //百度位置单例
    LocationUtils.getInstance(this);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    UserFragment.unBindAccount();
    SessionMgr.cancel();
    PgyCrashManager.unregister();
    LocationUtils.getInstance(this).mLocationClient.stop();
  }

  public static TMSMobileApplication getInstance() {
    return instance;
  }

  /**
   * Wraps the previous default handler: each uncaught exception is first reported to the crash
   * service and then passed on, so the platform's usual crash handling still runs.
   */
  private class ExHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler handler;

    private ExHandler(Thread.UncaughtExceptionHandler eh) {
      handler = eh;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
      PgyCrashManager.reportCaughtException(new Exception(ex));
      handler.uncaughtException(thread, ex);
    }

  }

  private void init() {
    PgyCrashManager.register();
    Thread.setDefaultUncaughtExceptionHandler(new ExHandler(
            Thread.getDefaultUncaughtExceptionHandler()));
    if (shouldInit()) {
      onInit();
      setClassUri();
    }

  }

  private void enabledStrictMode() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      StrictMode
              .setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                      .detectAll()
                      .penaltyLog()
                      .penaltyDeath()
                      .build());
    }
  }

  private void onInit() {
    PreferenceUtils.init(getAppContext());
    LogUtils.allowW = true;
    LogUtils.allowE = true;
    LogUtils.allowV = true;
    LogUtils.allowD = true;
    LogUtils.allowI = true;

    x.Ext.init(this);
  }

  /**
   * Compares this process's pid with the running processes and returns true only when the matching
   * entry's name equals the package name exactly. Any other process of the app therefore skips
   * onInit and setClassUri.
   */
  private boolean shouldInit() {
    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
    String mainProcessName = getPackageName();
    int myPid = android.os.Process.myPid();
    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
      if (info.pid == myPid && mainProcessName.equals(info.processName)) {
        return true;
      }
    }
    return false;
  }

  public static Context getAppContext() {
    return context;
  }

  /**
   * Uses the external cache directory when external storage is mounted and the internal one
   * otherwise, and creates the directory if it does not exist.
   */
  public String getCachePath() {
    File cacheDir = null;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      cacheDir = getExternalCacheDir();
    } else {
      cacheDir = getCacheDir();
    }
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }

    return cacheDir.getAbsolutePath();
  }

  private void setClassUri() {
    String manufacturer = SystemUtil.getDeviceManufacturer();
    manufacturer += "Barcode";
    CLASS_URI = SystemUtil.getApplicationPackageName(getAppContext()) + ".scan." + manufacturer;
  }
}
