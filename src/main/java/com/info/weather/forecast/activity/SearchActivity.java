/*
 * Lets the user find a place by typed name and add it to the saved address list. Typed text goes
 * through a debounced subject to a local search of the app's store. When that search finds
 * nothing, or the user presses the keyboard search key or taps the empty-text view, a geocode
 * request goes to the server. A server reply is saved into the local store and, if it still
 * matches the typed text, the local search runs again to show it. currentQuery, serverQuery and
 * searchPending are shared by these paths and by the timeout task, and they decide which callback
 * may update the screen.
 */
package com.info.weather.forecast.activity;

import app.forecast.adapters.AddressBaseAdapter;

import app.weather.request.RequestType;
import app.weather.request.RequestUrls;
import app.weather.request.ServerRequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.info.weather.forecast.R;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.data.Preference;
import com.info.weather.forecast.model.AddressSearch;
import com.info.weather.forecast.model.AddressSearchResult;
import com.info.weather.forecast.model.CommonCity;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.loc.LocSearchResult;
import com.info.weather.forecast.utility.PlaceUtils;
import com.info.weather.forecast.utility.StatusBarUtils;
import com.info.weather.forecast.utility.Utils;
import app.settings.RemoteConfig;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import listener.OnItemClickListener;

public class SearchActivity extends BaseActivity implements OnItemClickListener {
    private View loadingView;
    private TextView emptyText;
    private ImageView clearIcon;
    private EditText searchInput;
    private ListView resultList;
    private AddressBaseAdapter resultAdapter;
    Toolbar toolbar;

    /**
     * Shared list shown by the adapter. Both search paths clear and refill it, and onItemClick
     * reads it by position, so it must match what the list displays.
     */
    private ArrayList results = new ArrayList();
    /**
     * Receives each non-empty text change. It is created in setupSearchSubject, so initViews must
     * run before any typing reaches onTextChanged.
     */
    private PublishSubject<String> searchSubject;
    /**
     * Latest raw, untrimmed input text. Local and server callbacks compare their query with it and
     * drop results for older text.
     */
    private String currentQuery = "";
    /**
     * Query currently sent to the server, or empty when none is in flight. searchLocally skips a
     * query equal to it, so a local pass does not compete with the server reply.
     */
    private String serverQuery = "";
    private Handler timeoutHandler;
    /**
     * True from searchOnServer until the reply is handled or the timeout fires. Whichever comes
     * first clears it, so only one of them updates the screen.
     */
    private boolean searchPending = false;
    /**
     * Fallback if the server does not answer in time. It does anything only while searchPending is
     * set. onSuccess clears the flag, so a late timeout after a response does nothing.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (searchPending) {
                searchPending = false;
                DebugLog.loge("Time out search address");
                loadingView.setVisibility(View.GONE);
                searchLocally(searchInput.getText().toString().trim());
                serverQuery = "";
            }
        }
    };


    /**
     * Seeds the famous-city store from the bundled Famous_Cities file only when the store returns
     * null or empty. onCreate calls it on a background thread.
     */
    public void loadFamousCities() {
        List<CommonCity> famousCities = AppModule.getInstants().getFamousCities(this);
        if (famousCities == null || famousCities.isEmpty()) {
            PlaceUtils.insertFamousCities(this, Utils.readCityFile(this, "Famous_Cities"));
        }
    }

    private void setupSearchSubject() {
        searchSubject = PublishSubject.create();

        // Debounce typed text before running the local search
        searchSubject.debounce(400L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            public void onQuery(String query) {
                // Null or empty emissions are ignored, because onTextChanged already clears the
                // list for empty input.
                if (query != null && !query.isEmpty()) {
                    searchLocally(query);
                }
            }

            @Override
            public void accept(String o) {
                onQuery(o);
            }
        });

    }

    private void setupPlaceholder() {
    }


    /**
     * Parses the body into a JsonObject first, then maps it to LocSearchResult. A malformed body
     * yields null, so onSuccess saves nothing and searchPending stays set until timeoutTask runs.
     */
    private LocSearchResult parseLocSearchResult(String response) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            return gson.fromJson(jsonObject, new TypeToken<LocSearchResult>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        clearIcon = findViewById(R.id.clear_icon);
        emptyText = findViewById(R.id.empty_text);
        searchInput = findViewById(R.id.search_input);
        resultList = findViewById(R.id.result_list);

        // Kept hidden until a local search shows rows.
        emptyText.setVisibility(View.GONE);

        setupSearchSubject();
        setupPlaceholder();

        clearIcon.setOnClickListener(v -> searchInput.setText(""));

        // Tapping the empty-text view forces a server search for the trimmed input, the same as
        // the keyboard search action below.
        emptyText.setOnClickListener(v -> {
            emptyText.setVisibility(View.GONE);
            UtilsLib.hideKeyboard(SearchActivity.this.getActivityContext(), searchInput);
            searchOnServer(searchInput.getText().toString().trim());
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentQuery = searchInput.getText().toString();
                // Clearing the box empties the list at once without waiting for the debounce. Any
                // other text goes to the subject.
                if (searchInput.getText().toString().isEmpty()) {
                    emptyText.setVisibility(View.GONE);
                    results.clear();
                    refreshResultList();
                } else {
                    searchSubject.onNext(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    emptyText.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(SearchActivity.this.getActivityContext(), searchInput);
                    searchOnServer(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

    }

    /**
     * Caches a server reply in the local store under the accent-stripped key, so later local
     * searches can find it. Nothing is saved for a null or empty key or for a reply without
     * results. Each entry is converted on its own, so one that is not an Address or lacks geometry
     * is skipped and the rest are kept.
     */
    private void saveSearchResults(String key, LocSearchResult locSearchResult) {
        if (key != null && !key.isEmpty() && locSearchResult != null && locSearchResult.getResults() != null) {
            AddressSearchResult result = new AddressSearchResult();
            key = Utils.stripAccents(key);
            result.key = key;
            List<AddressSearch> addressSearches = new ArrayList<>();
            for (int i = 0; i < locSearchResult.getResults().size(); i++) {
                try {
                    Address address = (Address) locSearchResult.getResults().get(i);
                    AddressSearch res = new AddressSearch();
                    res.address_name = address.getFormatted_address();
                    res.country_name = "";
                    res.latitude = address.getGeometry().getLocation().getLat();
                    res.longitude = address.getGeometry().getLocation().getLng();
                    addressSearches.add(res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result.results = addressSearches;
            AppModule.getInstants().saveAddressSearched(this, result);
        }
    }

    /**
     * Sends a geocode request with query as its keyword, which onSuccess gets back to match
     * against currentQuery. When offline it only shows a toast and leaves searchPending and
     * serverQuery unchanged.
     */
    private void searchOnServer(String query) {
        if (Utils.isNetworkConnected(this)) {
            serverQuery = query;
            loadingView.setVisibility(View.VISIBLE);
            searchPending = true;
            DebugLog.loge("searchOnServer");
            new ServerRequest().sendRequest(RequestUrls.buildAddressGeocodeUrl(query)
                    , "SEARCH_ADDRESS", true, SearchActivity.this, RequestType.LOCATION_REQUEST, query);
            // Armed after sending, so timeoutTask can end the loading state if no reply arrives.
            scheduleTimeout();
        } else {
            Toast.makeText(this.getActivityContext(), getString(R.string.err_connection_generic), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Searches the app's local store. A result is shown only if its searchedText still equals
     * currentQuery, so replies for earlier text are dropped. At most 50 rows are shown: 120
     * matches gives rows 0 to 49.
     */
    private void searchLocally(String query) {
        // Skips a query already sent to the server. For example, after a keyboard search for
        // "Rome", a debounced "Rome" does not start a local search.
        if (serverQuery.equals(query)) return;
        DebugLog.loge("searchLocal");
        AppModule.getInstants().searchLocal(this, query, new AppModule.SearchLocalListener() {
            @Override
            public void onSuccess(String searchedText, List locations) {
                // Once the activity is finishing, the callback leaves the views alone.
                if (isFinishingOrDestroyed()) return;
                if (currentQuery.equals(searchedText)) {
                    try {
                        results.clear();
                        if (locations.size() >= 50) {
                            results.addAll(locations.subList(0, 50));
                        } else {
                            results.addAll(locations);
                        }

                        refreshResultList();

                        // Nothing stored locally: fall back to the server search
                        if (results.isEmpty()) {
                            emptyText.setVisibility(View.GONE);
                            searchOnServer(query);
                        } else {
                            // When local rows are shown, the empty-text view stays visible as the
                            // way to ask the server anyway.
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            }
        });
    }

    private void onBack() {
        finish();
    }

    /**
     * Builds a new adapter over the shared results list on every call, then makes the list
     * visible.
     */
    public void refreshResultList() {
        resultAdapter = new AddressBaseAdapter(this, results, this);
        resultList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        resultList.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the Handler on first use on the calling thread, which is the UI thread here. It
     * removes any pending timeout first, so only one stays queued and each server search restarts
     * the delay read from RemoteConfig.
     */
    public void scheduleTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }

        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, RemoteConfig.getTimeoutApiMillis(SearchActivity.this));
    }

    @Override
    public void onSuccess(RequestType type, String response, String keyword) {
        super.onSuccess(type, response, keyword);
        DebugLog.logd("searchText: " + keyword);
        if (isFinishingOrDestroyed()) return;
        if (type.equals(RequestType.LOCATION_REQUEST)) {
            LocSearchResult locSearchResult = parseLocSearchResult(response);
            if (locSearchResult != null) {
                saveSearchResults(keyword, locSearchResult);
                if (keyword.equals(currentQuery) && searchPending) {
                    searchPending = false;
                    // The list is rebuilt from the local store, which now holds the saved reply,
                    // rather than from the parsed reply itself. This pass is not capped at 50
                    // rows.
                    AppModule.getInstants().searchLocal(this, currentQuery, new AppModule.SearchLocalListener() {
                        @Override
                        public void onSuccess(String query, List locations) {
                            if (isFinishingOrDestroyed()) return;
                            loadingView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                            // Clearing serverQuery lets later local searches for the same text run
                            // again.
                            serverQuery = "";
                            // Compared with the box's current text, because the user may have
                            // typed more during the lookup.
                            if (searchInput.getText().toString().equals(query)) {

                                try {
                                    results.clear();
                                    results.addAll(locations);
                                    refreshResultList();
                                } catch (Exception e) {
                                    DebugLog.loge(e);
                                }

                                if (results.isEmpty()) {
                                    UtilsLib.showToast(SearchActivity.this.getActivityContext(), getString(R.string.no_results_found_for_your_search));
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public synchronized void safeFinish() {
        onBack();
    }

    @Override
    public void onItemClick(View view, int position, boolean select) {
        // Only taps on a row are handled. Other view ids are ignored and the screen stays open.
        switch (view.getId()) {
            case R.id.layout_row:
                // An address already in the saved list, compared case-insensitively by formatted
                // address, is not added again.
                boolean isAlreadyAdded = false;
                List<Address> addresses = Preference.getAddressList(SearchActivity.this.getActivityContext());
                if (addresses != null) {
                    for (int i = 0; i < addresses.size(); i++) {
                        Address address = addresses.get(i);
                        if (((address.getFormatted_address() != null) & (((Address) results.get(position)).getFormatted_address().
                                equalsIgnoreCase(address.getFormatted_address())))) {
                            isAlreadyAdded = true;
                            break;
                        }
                    }
                }
                // A new address is stored and returned to the caller with RESULT_OK under
                // key_weather_added_address. For a duplicate no result is set, so the caller gets
                // the default RESULT_CANCELED. The screen closes in both cases.
                if (!isAlreadyAdded) {
                    Preference.addDataBase(this, (Address) results.get(position));
                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    data.putExtra("key_weather_added_address", (Serializable) results.get(position));
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // savedInstanceState is not passed on, so no saved state is handed to the base class.
        super.onCreate(null);

        // Seeding famous cities runs off the UI thread, and its failures are only printed, so the
        // screen opens either way.
        new Thread() {
            @Override
            public void run() {
                try {
                    loadFamousCities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        StatusBarUtils.setStatusBarColor(this, R.color.bg);
        setContentView(R.layout.activity_search);
        setupWindowInsets();
        // initViews needs the layout set above, because it looks up every view by id.
        initViews();
    }
}
