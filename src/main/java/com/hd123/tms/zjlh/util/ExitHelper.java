/*
 * Double press to exit. Callers forward onKeyDown to a TwicePressHolder, which calls back through
 * IExitInterface to show the tip or to exit.
 */
package com.hd123.tms.zjlh.util;

import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * 再按一次退出
 */
public class ExitHelper {

    public interface IExitInterface {
        void showExitTip();

        void exit();
    }

    /**
     * The first Back press shows the tip; a second one within the interval exits.
     */
    public static class TwicePressHolder {
        private IExitInterface exitInterface;
        private long interval;
        private long lastPressTime;
        private boolean pressed;

        public TwicePressHolder(IExitInterface exitInterface, long interval) {
            this.exitInterface = exitInterface;
            this.interval = interval;
        }

        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Other keys return false, so they are not consumed.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // Uptime is monotonic, so changing the wall clock cannot shorten or stretch the
            // window.
            long now = SystemClock.uptimeMillis();
            // With interval 2000, presses at 0 and 1500 ms exit. Presses at 0 and 2500 ms only
            // show the tip again and restart the window.
            if (pressed && now - lastPressTime <= interval) {
                // Reset so a later press starts over instead of exiting at once.
                pressed = false;
                exitInterface.exit();
            } else {
                pressed = true;
                lastPressTime = now;
                exitInterface.showExitTip();
            }
            return true;
        }
    }
}
