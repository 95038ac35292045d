package com.info.weather.forecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.info.weather.forecast.activity.SettingUnitActivity;
import com.info.weather.forecast.activity.ShowPolicyActivity;
import com.info.weather.forecast.fragment.CurrentWeatherFragment;

import app.forecast.adapters.WeatherPagerAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as its host would run it, under Robolectric; not a test (surefire does not pick
 * up this name): the weather API stand-in runs, the launcher activity starts as on a fresh install,
 * a new user sets the units, accepts the policy and reaches Home, Home loads its pages from the
 * stand-in, and each screen's visible texts are printed; the Home screen is written to
 * target/app-start.png. Run: mvn -B -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void start() throws InterruptedException {
        // A phone's screen is in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SettingUnitActivity settings = Robolectric.buildActivity(SettingUnitActivity.class, launch).setup().get();
        settle(500);
        print("Launcher: SettingUnitActivity (first run, the locale's units)", settings);
        settings.findViewById(R.id.ll_temperature).performClick();
        pick(settings, R.string.set_temperature_celsius);
        settings.findViewById(R.id.ll_time_format).performClick();
        pick(settings, R.string.set_format_24h);
        print("Units set: Celsius, 24-hour", settings);

        Activity policy = Robolectric.buildActivity(ShowPolicyActivity.class,
                next(settings, R.id.tvPolicy1)).setup().get();
        print("ShowPolicyActivity", policy);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(policy, R.id.button_got_it)).setup().get();
        settle(1000);
        boolean loaded = ServerRule.await(() -> hasWeather(home));
        settle(1000);
        print("HomeActivity, page " + home.getViewPager().getCurrentItem() + " of "
                + home.getViewPager().getAdapter().getCount() + (loaded ? "" : " (no weather arrived)"), home);
        png(home, new File("target/app-start.png"));
    }

    /** Runs the main looper for a while as time passes (its clock moves with it). */
    static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static boolean hasWeather(HomeActivity home) {
        ViewPager pager = home.getViewPager();
        if (pager == null || !(pager.getAdapter() instanceof WeatherPagerAdapter)) return false;
        Object page = ((WeatherPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
        if (!(page instanceof CurrentWeatherFragment) || ((CurrentWeatherFragment) page).getView() == null) return false;
        TextView temperature = ((CurrentWeatherFragment) page).getView().findViewById(R.id.tvTemp);
        return temperature.getText().length() > 0;
    }

    /** Taps the picker row that shows this text. */
    private static void pick(Activity activity, int text) {
        View row = find(activity.findViewById(R.id.main_frame_v2), activity.getString(text));
        if (row != null) row.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view and returns the activity it started. */
    static Intent next(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void print(String title, Activity activity) {
        System.out.println("===== " + title + " =====");
        View root = activity.getWindow().getDecorView();
        // A frame first, as the screen draws one: scrolls still under way end where the screen shows them.
        try {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        } catch (Throwable ignored) {
        }
        for (String text : texts(root)) System.out.println(text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("----- dialog -----");
            for (String text : texts(dialog.getWindow().getDecorView())) System.out.println(text);
        }
    }

    /** The shown, on-screen texts under the root, top to bottom, then left to right. */
    private static List<String> texts(View root) {
        List<Object[]> found = new ArrayList<>();
        collect(root, found);
        found.sort((a, b) -> (Integer) a[0] != (int) (Integer) b[0] ? (Integer) a[0] - (Integer) b[0] : (Integer) a[1] - (Integer) b[1]);
        List<String> out = new ArrayList<>();
        for (Object[] f : found) out.add((String) f[2]);
        return out;
    }

    private static void collect(View view, List<Object[]> found) {
        if (!view.isShown()) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            Rect rect = new Rect();
            if (text != null && text.toString().trim().length() > 0 && view.getGlobalVisibleRect(rect)) {
                found.add(new Object[]{rect.top, rect.left, text.toString().trim().replace('\n', ' ')});
            }
        }
    }

    private static void png(Activity activity, File file) {
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + file.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        } catch (Throwable e) {
            System.out.println("No PNG: rendering failed here (" + e + ")");
        }
    }
}
