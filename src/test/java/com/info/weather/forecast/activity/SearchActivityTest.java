/*
 * Exercises SearchActivity against the local weather server. It covers cities from asset files,
 * which a Home start must load first, and server geocoder results for names missing from those
 * files. It also covers the no-match toast, the clear icon, and the path by which a picked result
 * is stored and reaches Home's pager. The type() helper sets the search text and polls until the
 * first row matches it, so debounced local results and network results are waited for the same
 * way.
 */
package com.info.weather.forecast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.forecast.adapters.WeatherPagerAdapter;

import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.ServerRule;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.loc.Address;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search: asset cities (debounced), the server geocoder, no match, and adding a pick to Home. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void assetCitiesThenServerAndThePickBecomesAHomePage() {
        // Home's IP lookup (Hanoi) seeds the country's cities from assets.
        new PrefHelper().saveBooleanSPR("key_weather_current_loc", true, app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(ServerRule.await(() -> !AppModule.getInstants().getLocalCities(app).isEmpty()));
        home.findViewById(R.id.home2_get_location_layout).performClick();
        // Home starts UserLocActivity for a result, and its add icon starts SearchActivity for a
        // result. Each intent is kept so results can be handed back with receiveResult later.
        Intent toList = shadowOf(home).getNextStartedActivityForResult().intent;
        UserLocActivity list = Robolectric.buildActivity(UserLocActivity.class, toList).setup().get();
        list.findViewById(R.id.iv_add).performClick();
        Intent toSearch = shadowOf(list).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        // Famous cities must be loaded before typing, or the first asset searches could return
        // nothing.
        assertTrue(ServerRule.await(() -> !AppModule.getInstants().getFamousCities(app).isEmpty()));

        // A partial entry such as "Pari" must already rank "Paris, France" first.
        assertEquals("Paris, France", type(search, "Pari"));
        assertEquals("Da Nang, Vietnam", type(search, "Da N"));
        // Local hits offer the server search as well; a server answer hides that offer.
        View offer = search.findViewById(R.id.empty_text);
        assertEquals(View.VISIBLE, offer.getVisibility());
        // In no asset file: the server geocoder answers, through the search cache.
        assertEquals("Nairobi, Nairobi County, Kenya", type(search, "Nairobi"));
        assertEquals(View.GONE, offer.getVisibility());

        ((ListView) search.findViewById(R.id.result_list)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("Nairobi, Nairobi County, Kenya", Preference.getAddressList(app).get(0).getFormatted_address());
        // Results are passed up by hand: from search to the list, then the list's back-press
        // result to Home. The idle lets Home rebuild its pager before it is read.
        shadowOf(list).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        list.onBackPressed();
        shadowOf(home).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.home10_pager_content);
        // Current place, the pick, and the ad item.
        assertEquals(3, ((WeatherPagerAdapter) pager.getAdapter()).getAddressCount());
        // AppModule's list holds the current place at index 0, so the pick sits at index 1.
        assertEquals("Nairobi, Nairobi County, Kenya", AppModule.getAddressList(app).get(1).getFormatted_address());
    }

    @Test
    public void noMatchAnywhereAndEmptyText() {
        // Built with no intent and no Home start, so this test does not wait for the
        // location-seeded city lists.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = search.findViewById(R.id.result_list);
        type(search, "Paris");
        assertTrue(results.getAdapter().getCount() > 0);

        ((EditText) search.findViewById(R.id.search_input)).setText("Atlantis");
        String none = search.getString(R.string.no_results_found_for_your_search);
        assertTrue(ServerRule.await(() -> none.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, results.getAdapter().getCount());
        // After the failed search, the loading view must be hidden again.
        assertEquals(View.GONE, search.findViewById(R.id.loading_view).getVisibility());

        type(search, "Paris");
        // Clearing empties the list and also hides the offer of a server search.
        search.findViewById(R.id.clear_icon).performClick();
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.empty_text).getVisibility());
    }

    /** Types the text and returns the first result row's text once the list shows one. */
    private static String type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_input)).setText(text);
        // The wait needs three things: an adapter, a first item containing the typed text (case
        // ignored), and a laid-out row. A list still holding the previous query fails the text
        // check. A row must exist for callers that click getChildAt(0).
        ListView results = search.findViewById(R.id.result_list);
        assertTrue(text, ServerRule.await(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0
                && ((Address) results.getAdapter().getItem(0)).getFormatted_address().toLowerCase().contains(text.toLowerCase())
                && results.getChildCount() > 0));
        return ((Address) results.getAdapter().getItem(0)).getFormatted_address();
    }
}
