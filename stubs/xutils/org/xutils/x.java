package org.xutils;

import android.app.Application;

/**
 * Stand-in for xUtils3's entry class {@code org.xutils.x}. The app only initialises it; the
 * application is kept and nothing else is set up.
 */
public final class x {
    static Application app;

    private x() {
    }

    public static class Ext {
        private Ext() {
        }

        public static void init(Application app) {
            x.app = app;
        }
    }
}
