package session;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Paces the home screen's session: exit waits until the first page load (at most the splash time
 * after the start), and the startup full-screen ad is held back once the user is leaving.
 */
public final class SessionHelper {
    /** The longest wait for the first load, the splash delay's default. */
    static final long MAX_LOAD_WAIT_MS = 3500L;

    private static long createdAt;
    private static boolean loaded = true;
    private static boolean exiting;

    private SessionHelper() {
    }

    /** A fresh start of the home screen: the session waits for its first load. */
    public static void onCreated(Activity activity) {
        createdAt = SystemClock.elapsedRealtime();
        loaded = false;
        exiting = false;
    }

    /** The home screen's pages are loaded. */
    public static void onLoaded(Activity activity) {
        loaded = true;
    }

    /** True while the first load is still running; the exit is then retried until isExitReady. */
    public static boolean isExitBlocked(Activity activity) {
        exiting = true;
        return !isExitReady();
    }

    public static boolean isExitReady() {
        return loaded || SystemClock.elapsedRealtime() - createdAt >= MAX_LOAD_WAIT_MS;
    }

    /** No startup full-screen ad once the user is leaving or the activity is finishing. */
    public static boolean isOpaBlocked(Activity activity) {
        return exiting || activity == null || activity.isFinishing();
    }
}
