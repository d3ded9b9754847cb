/*
 * Downloads an APK with the system DownloadManager into the app's external Downloads folder, then
 * installs it when the download completes. downloadAPK queues the request and registers the
 * receiver; each completion broadcast calls checkStatus, which looks up the saved downloadId. On
 * success, installAPK opens the package installer with a Uri built for the running API level; on
 * failure a toast is shown. downloadAPK must run first, because it sets downloadManager,
 * downloadId and mName, which the later methods read without checking. The receiver is
 * unregistered only inside installAPK.
 */
package com.hd123.tms.zjlh.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class DownloadUtil {
    /**
     * The broadcast intent's extras are never read; checkStatus takes the status from the stored
     * downloadId instead.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    /**
     * Fetched on the first downloadAPK call and reused after that; checkStatus assumes it is
     * already set.
     */
    private DownloadManager downloadManager;
    private long downloadId;
    private Context mContext;
    /**
     * The file name is kept so that installAPK can rebuild the same destination path on API 24 and
     * above.
     */
    private String mName;

    public DownloadUtil(Context context) {
        mContext= context;
    }

    /**
     * name is used both as the notification text and as the file name; the URL is fixed, so it
     * does not change what is downloaded.
     */
    public void downloadAPK(String name){
        mName = name;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://downloads.example/api/uploadservice/download/apk"));
        request.setAllowedOverRoaming(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDescription("正在下载 " + name);
        request.setVisibleInDownloadsUi(true);

        //应用外部存储下的download目录
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        request.setDestinationUri(Uri.fromFile(file));

        // If the service lookup returns null, enqueue is skipped and downloadId keeps its earlier
        // value, but the receiver is still registered.
        if (null == downloadManager)
            downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        //将下载请求加入下载队列
        if (null != downloadManager)
            downloadId = downloadManager.enqueue(request);
        //注册广播接收者，监听下载状态
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * Only the SUCCESSFUL and FAILED states act; paused, pending and running fall through, so the
     * receiver stays registered until a success.
     */
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // If no row matches the id, nothing happens; the cursor is still closed below.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                //下载暂停
                case DownloadManager.STATUS_PAUSED:
                    break;
                //下载延迟
                case DownloadManager.STATUS_PENDING:
                    break;
                //正在下载
                case DownloadManager.STATUS_RUNNING:
                    break;
                //下载完成
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成安装APK
                    installAPK();
                    break;
                //下载失败
                case DownloadManager.STATUS_FAILED:
                    UIUtil.toastShort(mContext, "下载失败");
                    break;
            }
        }
        c.close();
    }

    private void installAPK() {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because mContext may not be an Activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri downloadFileUri = null;
        //按系统版本获取安装包Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //通过downLoadId查询下载的apk
            downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            File apkFile = queryDownloadedApk(mContext, downloadId);
            downloadFileUri = Uri.fromFile(apkFile);
        } else {
            File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mName);
            // The authority string must match the FileProvider declared in the manifest, or
            // getUriForFile throws.
            downloadFileUri = FileProvider.getUriForFile(mContext, "com.hd123.tms.zjlh.fileProvider", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
        mContext. startActivity(install);
        //注销广播接收者
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Returns null when the id is -1, the cursor is null, no successful row matches, or the local
     * URI column is empty.
     */
    private static File queryDownloadedApk(Context context, long downloadId) {
        File targetApkFile = null;
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadId != -1){
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloader.query(query);
            if (cur != null){
                if (cur.moveToFirst()){
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)){
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return  targetApkFile;
    }
}
