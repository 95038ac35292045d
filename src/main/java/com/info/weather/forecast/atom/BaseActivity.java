/*
 * Serves as the base for activities. Each instance is registered with the shared ListenerRegistry
 * callbacks and event listeners in onCreate and unregistered in onDestroy, and BaseModule is given
 * the application context when it has no instance. Activity results are forwarded to every
 * attached fragment. The soft keyboard is hidden when a touch ends outside the focused text field,
 * and any progress dialog is dismissed on destroy. The hook methods are empty, so subclasses
 * override only those they need.
 */
package com.info.weather.forecast.atom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import listener.RefreshListener;
import listener.ActivityEventListener;
import manager.ListenerRegistry;
import com.info.weather.forecast.network.BaseModule;

public abstract class BaseActivity extends AppCompatActivity
        implements WeatherView, RefreshListener, ActivityEventListener {
    private ProgressDialog progressDialog;

    @Override
    public void onRefresh() {
    }

    public Context getContext() {
        return this;
    }

    // hide the soft keyboard when touching outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatching, so only touches that began while an EditText had focus
        // are checked.
        View v = getCurrentFocus();
        boolean res = super.dispatchTouchEvent(ev);
        // A touch that leaves no view focused (the field cleared or removed) has nothing to check.
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the view's parent coordinates. For example, a
            // view at left 10 drawn at screen x 110 and touched at raw x 300 gives x = 300 + 10 -
            // 110 = 200, which is then compared with left and right.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Any failure here, such as the window having no focused view, is ignored.
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {}
            }
        }

        return res;
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected boolean isActivityGone() {
        if (isFinishing() || isDestroyed()) {
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fragments get the result first, then the activity's own handling runs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register listeners
        ListenerRegistry.callbacks.register(this);
        ListenerRegistry.eventListeners.register(this);

        // The application context is set only when hasInstance reports none, and this activity
        // itself is not passed.
        if (!BaseModule.hasInstance()) {
            BaseModule.getInstance().setContext(getApplicationContext());
        }
    }

    public void onStopExtra() {
    }

    @Override
    public void onResumeExtra() {
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        progressDialog = null;

        // unregister listeners
        ListenerRegistry.callbacks.unregister(this);
        ListenerRegistry.eventListeners.unregister(this);

        super.onDestroy();
    }
}
