package io.pelradex.sdk.utils.session;

import android.content.Context;

import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.UUID;

/**
 * Sessions as the events see them: each event marks the app as open. A gap of more than
 * SESSION_TIMEOUT between two events (the heartbeat sends one every 60 s while the app runs) ends
 * the session, and the next event starts a new one. Times are in seconds.
 */
public class SessionUtil {

    /**
     * 300000, i.e. five minutes in milliseconds, the unit of the currentTimeMillis differences it
     * is compared with.
     */
    private static final long SESSION_TIMEOUT = 5 * 60 * 1000;

    private static String sessionId = null;
    private static long sessionStart;
    private static long lastActivity;

    /**
     * @return The time the app has been open for its current version, over all sessions
     */
    public static synchronized long getTotalTimeOpen(Context context) {
        update(context);
        // Stored in milliseconds and returned in whole seconds, so 59999 ms gives 59.
        return StorageUtil.getInstance(context).getLong(totalTimeOpenKey(context), 0) / 1000;
    }

    public static synchronized String getSessionId(Context context) {
        update(context);
        return sessionId;
    }

    public static synchronized long getSessionDuration() {
        if (sessionId == null)
            return 0;

        return (System.currentTimeMillis() - sessionStart) / 1000;
    }

    private static void update(Context context) {
        long now = System.currentTimeMillis();
        // A gap over the timeout starts a new session and is not added to the total.
        if (sessionId == null || now - lastActivity > SESSION_TIMEOUT) {
            sessionId = UUID.randomUUID().toString();
            sessionStart = now;
        } else {
            StorageUtil storageUtil = StorageUtil.getInstance(context);
            String key = totalTimeOpenKey(context);
            // Within a session the whole gap counts: events at 0 s and 60 s add 60000 ms.
            storageUtil.putLong(key, storageUtil.getLong(key, 0) + (now - lastActivity));
        }
        lastActivity = now;
    }

    private static String totalTimeOpenKey(Context context) {
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new versionName gives a new key, so the total starts again from 0.
        return "totalTimeOpen" + appVersion;
    }
}
