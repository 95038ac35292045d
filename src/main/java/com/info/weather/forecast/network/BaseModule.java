/*
 * Serves as the application object and a process-wide holder of a lazily built Volley request
 * queue. onCreate stores itself in the static instance, keeps the application context, starts SSL
 * provider setup and registers a screen-on receiver. getRequestQueue builds the queue from that
 * context on first use, so requests should be added only after onCreate has run. The static
 * enabled flag is a switch other code can read through isEnabled; this class does not read it
 * itself.
 */
package com.info.weather.forecast.network;

import app.settings.RemoteConfig;
import app.weather.request.SslHelper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.info.weather.forecast.infodaily.GetStatusScreenReceiver;
import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;

import javax.net.ssl.SSLSocketFactory;

import base.BaseApplication;

public class BaseModule extends BaseApplication {
    public static final String logTag;
    private RequestQueue requestQueue;
    private Context context;

    private static BaseModule instance;

    private static boolean enabled = true;

    static {
        logTag = "BaseModule";
    }

    public static boolean hasInstance() {
        // True only once onCreate or setContext has supplied a context; getInstance alone can
        // produce an object whose context is still null.
        return instance != null && instance.context != null;
    }

    public static void disable() {
        BaseModule.enabled = false;
    }

    public static void enable() {
        BaseModule.enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Called before onCreate, this builds a bare BaseModule with no context; onCreate later
     * replaces instance with the application object the system created.
     */
    public static synchronized BaseModule getInstance() {
        if (instance == null) {
            instance = new BaseModule();
        }
        return instance;
    }

    public void addRequest(Request pReq, String pTag) {
        // A null or empty tag falls back to logTag, so every queued request carries a tag that
        // Volley can use to cancel a group of requests together.
        pReq.setTag(TextUtils.isEmpty(pTag) ? logTag : pTag);
        getRequestQueue().add(pReq);
    }

    public void setContext(Context pContext) {
        this.context = pContext;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        DebugLog.DEBUG = false;

        this.context = getApplicationContext();

        SslHelper.installProviderAsync(context);

        // Screen-on reaches only a receiver registered at run time: it brings up the weather overlay.
        Utils.registerReceiverCompat(this, new GetStatusScreenReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public RequestQueue getRequestQueue() {

        // Built once and cached, so the first caller fixes which HTTP stack all later requests
        // use. The context must already be set, because Volley.newRequestQueue needs it.
        if (requestQueue == null) {

            // Older devices get a custom SSL socket factory when one is available
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !RemoteConfig.alwaysTrue(context)) {

                SSLSocketFactory sslSocketFactory = SslHelper.createSocketFactory(context);

                // A null factory from SslHelper falls back to the default stack, the same as newer
                // devices use.
                if (sslSocketFactory != null) {
                    HurlStack hurlStack = new HurlStack(null, sslSocketFactory);
                    requestQueue = Volley.newRequestQueue(context, hurlStack);
                } else {
                    requestQueue = Volley.newRequestQueue(context);
                }
            } else {
                requestQueue = Volley.newRequestQueue(context);
            }
        }
        return requestQueue;
    }
}
