package org.xutils;

import android.app.Application;

/**
 * Stand-in for xUtils3's entry class {@code org.xutils.x}. The app only initialises it and uses
 * none of its services, so init sets nothing up.
 */
public final class x {
    private x() {
    }

    public static class Ext {
        private Ext() {
        }

        public static void init(Application app) {
        }
    }
}
