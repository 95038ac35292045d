package com.info.weather.forecast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.weather.request.RequestUrls;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import stubs.server.WeatherServer;

/**
 * Starts the weather API stand-in (stubs/server) on 127.0.0.1 for one test and points the app at it
 * through RequestUrls' setting; {@link #await} runs the main looper until Volley's replies arrive.
 */
public class ServerRule extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        WeatherServer.start(0, null);
        System.setProperty(RequestUrls.SERVER_PROPERTY, WeatherServer.baseUrl());
    }

    @Override
    protected void after() {
        WeatherServer.stop();
        System.clearProperty(RequestUrls.SERVER_PROPERTY);
    }

    /** Idles the main looper until the condition holds or 15 s pass; returns the condition. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return condition.getAsBoolean();
    }
}
