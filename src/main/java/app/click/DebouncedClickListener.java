package app.click;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Ignores further clicks until the main looper has run the reset, so only the first of several quick taps is handled.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable resetRunnable = () -> resetReady();
    /**
     * Static and shared by every instance, so one handled tap blocks all debounced listeners until
     * the reset runs.
     */
    static boolean ready = true;

    private static void resetReady() {
        ready = true;
    }

    public abstract void onDebouncedClick(View view);

    @Override
    public final void onClick(View view) {
        if (ready) {
            ready = false;
            // The reset runs only after taps already queued on the main looper are handled.
            handler.post(resetRunnable);
            onDebouncedClick(view);
        }
    }
}
