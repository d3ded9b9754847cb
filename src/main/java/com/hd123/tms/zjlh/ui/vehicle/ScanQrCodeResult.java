/*
 * Compares a scanned QR code with a code built from the task item's target store and the current
 * time, and tells the server the store was scanned, opening VehicleDistributingRecovery when it
 * accepts. The public executeScanResult has an empty body, and the comparison and the notice are
 * private methods.
 */
package com.hd123.tms.zjlh.ui.vehicle;

import android.content.Context;
import android.content.Intent;

import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Vehicle.TaskItem;
import com.hd123.tms.zjlh.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScanQrCodeResult {

  private TaskItem taskItem;
  private String qrCode;
  private String storeCode;
  private Context context;
  private String storeUserId;

  public ScanQrCodeResult(Context context, String qrCode, String storeUserId, TaskItem taskItem) {
    this.context = context;
    this.qrCode = qrCode;
    this.storeUserId = storeUserId;
    this.taskItem = taskItem;
  }

  public void executeScanResult() {
  }

  /** 生成门店二维码信息 */
  private void genStoreQrCode() {
    // Dropping the last character removes the minute's units digit, so a scan at 14:37 gives
    // "14:3" and matches any code made in the same ten-minute block, appended after the node code
    // and "&&".
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH:mm");
    String currentTime = sdf.format(new Date());
    storeCode = taskItem.getTargetNode().getCode() + "&&"
        + currentTime.substring(0, currentTime.length() - 1);
  }

  /** 校验交接门店 */
  private boolean checkStore() {
    // Rebuilds storeCode just before comparing so its time part is current; qrCode must be
    // non-null, or equals throws.
    genStoreQrCode();
    if (qrCode.equals(storeCode)) {
      return true;
    } else {
      UIUtil.showMsgDialog(context, "交接失败", "交接门店错误！", "我知道了");
    }
    return false;
  }

  /** 通知门店 */
  private void noticeStoreReceive() {
    new TMSCase().scanStore(taskItem.getTargetNode().getUuid(), storeUserId, taskItem.getId(),
        new HttpSubscriber<ActionResult>() {
          @Override
          public void onFailure(String mag, ActionResult actionResult) {

            UIUtil.toastShort(context, "通知门店失败" + actionResult.getMessage());
          }

          @Override
          public void onSuccess(ActionResult actionResult) {

            // A delivered answer can still carry a rejection, so only an accepted result opens the
            // recovery screen with the item id.
            if (actionResult.isSuccess()) {
              Intent intent = new Intent(context, VehicleDistributingRecovery.class);
              intent.putExtra("taskItemUuid", taskItem.getId());
              context.startActivity(intent);
            } else {
              UIUtil.toastShort(context, "通知门店失败" + actionResult.getMessage());
            }
          }
        });
  }

}
