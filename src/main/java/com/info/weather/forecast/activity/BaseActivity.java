/*
 * Base for the app's activities. It keeps a static pointer to the latest created or resumed
 * activity and tracks whether it is resumed. It applies edge-to-edge drawing and system-bar insets
 * on Android 15 and later, and hides the soft keyboard when a touch lands outside the focused text
 * field. It forwards activity results to attached fragments and guards finish() so it runs once
 * per stop cycle. Subclasses get empty request callbacks to override.
 */
package com.info.weather.forecast.activity;

import app.weather.request.RequestType;
import app.weather.request.WeatherListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.SystemBarStyle;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.info.weather.forecast.R;
import com.info.weather.forecast.network.BaseModule;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements WeatherListener, Response.ErrorListener {

    /**
     * Set in both onCreate and onResume, so it holds whichever activity was most recently created
     * or resumed; getCurrentInstance returns it.
     */
    private static BaseActivity currentActivity;
    /**
     * Guard for safeFinish; set when finish is first requested and cleared again in onStop.
     */
    private boolean finishCalled = false;
    /**
     * True only between onResume and onPause, for subclasses to test before touching the UI.
     */
    protected boolean resumed = false;

    public static BaseActivity getCurrentInstance() {
        return currentActivity;
    }

    public interface InsetsListener {
        void apply(Insets insets);
    }

    protected boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Hands only the system-bar insets to the listener and returns CONSUMED, so child views are
     * not dispatched the same insets again.
     */
    private static WindowInsetsCompat applySystemBarInsets(InsetsListener listener, View view, WindowInsetsCompat insets) {
        listener.apply(insets.getInsets(WindowInsetsCompat.Type.systemBars()));
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Main content gets side and bottom padding but no top padding, while the header takes only
     * the top inset. For example, bars of top 24, bottom 48 and sides 0 give main padding
     * (0,0,0,48) and header padding (0,24,0,0).
     */
    private static WindowInsetsCompat applyPaddingInsets(ViewGroup mainContent, ViewGroup header,
            View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // 1. Main (no top padding)
        mainContent.setPadding(
                systemBars.left,
                0,
                systemBars.right,
                systemBars.bottom);
        // 2. Header (top only, if provided)
        if (header != null) {
            header.setPadding(0, systemBars.top, 0, 0);
        }

        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Enable edge-to-edge drawing for Android 15 (API level 35) and above.
     */
    protected void enableEdgeToEdge() {
        // Below API 35 nothing is changed, so the window keeps its normal non-edge-to-edge layout;
        // the status bar uses the dark style with a transparent scrim and the navigation bar
        // follows the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.enable(this, SystemBarStyle.dark(Color.TRANSPARENT),
                    SystemBarStyle.auto(EdgeToEdge.getDefaultLightScrim(), EdgeToEdge.getDefaultDarkScrim()));
        }
    }

    /**
     * Set up a listener to handle window insets dynamically.
     * Passes the insets of the provided view to the listener.
     *
     * @param rootView The root view to listen on.
     */
    protected void setupInsetListener(View rootView, InsetsListener listener) {
        // Same API 35 gate as enableEdgeToEdge, so on older devices the listener is never
        // registered and never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> applySystemBarInsets(listener, v, insets));
        }
    }

    /**
     * Setup listeners for window insets (Edge to Edge support).
     */
    protected void setupWindowInsets() {

        // Needs setContentView to have run first; both views are looked up by id, and the header
        // may be missing (null), in which case only the main content is padded.
        ViewGroup mainContent = findViewById(R.id.content_frame);
        ViewGroup header = findViewById(R.id.header_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            if (null == mainContent) {
                return;
            }

            // Set listener to handle insets
            ViewCompat.setOnApplyWindowInsetsListener(mainContent, (v, insets) -> applyPaddingInsets(mainContent, header, v, insets));
        }
    }

    /**
     * Returns the context associated with this Activity.
     * 
     * @return The context of this Activity.
     */
    public Context getActivityContext() {
        return this;
    }

    /**
     * Hides the keyboard when user touches outside text fields.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch so the check below only runs when a text field held
        // focus as the touch began.
        View v = getCurrentFocus();
        // The touch is delivered first, so a tap on another field can move focus before the
        // outside-tap test runs.
        boolean ret = super.dispatchTouchEvent(ev);
        // A touch that leaves no view focused (the field cleared or removed) has nothing to check.
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates so it can
            // be compared with getLeft/getRight. Example: view at screen x 100 with left 20, touch
            // at raw x 90 gives 90+20-100 = 10, which is less than 20, so it is outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            // Only the finger-up event of a touch outside the view bounds hides the keyboard, so a
            // drag that ends inside the field keeps it open.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Any failure, such as no focused window view, is swallowed and the touch
                    // result is still returned.
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // Every non-null attached fragment receives the result before the superclass handles
            // it; exceptions thrown by a fragment are ignored so the remaining flow continues.
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment f : fragmentList) {
                    if (f != null) {
                        f.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } catch (Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null rather than savedInstanceState means the superclass restores nothing from a
        // previous instance.
        super.onCreate(null);
        currentActivity = this;

        // Configure edge-to-edge for Android 15+
        enableEdgeToEdge();

        // Set up the network module if needed.
        if (!BaseModule.hasInstance()) {
            // Initialised only once, with the application context, which outlives this activity.
            BaseModule.getInstance().setContext(getApplicationContext());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; every other key goes to the default handling.
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, event);
        }
        // Back goes through safeFinish, which subclasses may override; returning false reports the
        // event as not handled.
        safeFinish();
        return false;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on each resume so returning to an earlier activity makes it current again.
        currentActivity = this;
        resumed = true;

    }

    // ---------------------------------------------------------
    // Common Request Return
    // ---------------------------------------------------------

    @Override
    public void onSuccess(RequestType type, String url, String response) {
        // Override when needed
    }

    /**
     * Network error callbacks default to doing nothing; subclasses override the ones they need.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onError(RequestType type, int errorCode, String message) {
    }

    // ---------------------------------------------------------
    // To prevent duplicated calling to finish()
    // ---------------------------------------------------------

    protected synchronized void safeFinish() {
        // Repeated calls while the activity is finishing are ignored, so finish runs only once.
        if (!finishCalled) {
            finishCalled = true;
            super.finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reset after stop so an activity that is restarted can be finished again later.
        finishCalled = false;
    }
}
