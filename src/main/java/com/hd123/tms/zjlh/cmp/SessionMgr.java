/*
 * Holds the logged-in user in a static field and mirrors every change to global storage, so the
 * user survives restarts. init reads the saved user back and starts a daemon timer that runs Task
 * one second later and then every UPDATE_PERIOD. StorageMgr.init must run before init, or the
 * saved user cannot be read. fireUpdate replaces the timer, and cancel stops it.
 */
package com.hd123.tms.zjlh.cmp;

import com.hd123.tms.zjlh.model.User;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import static com.hd123.tms.zjlh.config.AppConfig.UPDATE_PERIOD;

public class SessionMgr {

	private static String KEY_SESSION = "session";
    private static String KEY_INSTALLATION_LOG = "installationLog";
	
	private static User session;
	private static Timer timer;

	public static void init() {
		// The true flag makes this a daemon timer, so its thread does not keep the process alive.
		timer = new Timer(true);
		// Global level is used because a user-level read would need the very user being loaded to
		// build its key prefix.
		session = StorageMgr.get(KEY_SESSION, User.class, StorageMgr.LEVEL_GLOBAL);
		
		// run the session task periodically
		timer.schedule(new Task(), 1000, UPDATE_PERIOD);
	}

    /**
     * The installation marker belongs to the device, not to a user, so it is kept at global level.
     */
    public static void setInstallationLog() {
        StorageMgr.set(KEY_INSTALLATION_LOG, "installed", StorageMgr.LEVEL_GLOBAL);
    }

    public static String getInstallationLog() {
        return StorageMgr.get(KEY_INSTALLATION_LOG, StorageMgr.LEVEL_GLOBAL);
    }
	
	public static User getUser() {
		return session;
	}
	
	public static void clearUser() {
	    setUser(null);
    }
	
	/**
	 * Null clears the session, and that is also written to storage. Global level is needed because
	 * a user-level write throws when no user is set.
	 */
	public static void setUser(User newSession) {
		session = newSession;
		StorageMgr.set(KEY_SESSION, session, StorageMgr.LEVEL_GLOBAL);
	}
	
	/**
	 * Expiry means only that no user is held in memory; the timer is not consulted.
	 */
	public static boolean isExpired() {
		return getUser() == null;
	}
	
	public static void cancel() {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * A cancelled Timer refuses new tasks, so a fresh timer is created each time instead of
	 * rescheduling the old one.
	 */
	public static void fireUpdate() {
		if (timer != null) {
			timer.cancel();
		}
		
		timer = new Timer(true);
		timer.schedule(new Task(), 1000, UPDATE_PERIOD);
	}
	
	private static class Task extends TimerTask {

		@Override
		public void run() {
			// Task only builds the code and password JSON while TokenMgr still holds a token.
			if (!TokenMgr.isExpired()) {
                JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("code",SessionMgr.getUser().getCode());
					jsonObject.put("password",SessionMgr.getUser().getPassword());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
