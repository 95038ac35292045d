/*
 * Turns a Location sent in an intent into an address string and returns it through a
 * ResultReceiver taken from the same intent. It asks the platform Geocoder for one result. On
 * success it joins the address lines into a full form and a two-line short form, sends one of
 * them, and caches both under the coordinates rounded to four decimals. When the Geocoder gives
 * nothing or the lookup fails, lookupAddressFallback answers from that cache. Result code 0
 * carries an address; code 1 carries "No address found".
 */
package com.info.weather.forecast.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.info.weather.forecast.model.GeoPos;
import com.info.weather.forecast.utility.PlaceUtils;
import com.info.weather.forecast.utility.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetDressService extends IntentService {

    /**
     * Replaced from each intent before any result is sent, so sendResult answers whichever
     * receiver the current intent supplied.
     */
    protected ResultReceiver resultReceiver;

    public GetDressService() {
        super("Get_Address_Intent_Service");
    }

    private void sendResult(int code, String address) {
        Bundle bundle = new Bundle();
        bundle.putString("com.info.weather.forecast.RESULT_DATA_KEY", address);
        resultReceiver.send(code, bundle);
    }

    private void lookupAddressFallback(Location location) {
        // Root-locale symbols keep the decimal separator a dot, so these keys match the ones
        // onHandleIntent saved on any device locale. Example: 21.02867 formats as "21.0287".
        DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));
        GeoPos pos = PlaceUtils.getCachedGeoPos(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
        if (pos != null) {
            // Sends the short form with GPS off and the full form with it on, the same choice
            // onHandleIntent makes.
            if (!Utils.isGpsEnabled(this)) {
                sendResult(0, pos.short_address_name);
            } else {
                sendResult(0, pos.full_address_name);
            }
        } else {
            sendResult(1, "No address found");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        try {
            // A missing location extra makes later calls throw. The inner catch then retries
            // through the cache, and if that also throws, the outer catch ends the intent without
            // sending anything.
            Location location = intent
                    .getParcelableExtra("com.info.weather.forecast.LOCATION_DATA_EXTRA");
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                resultReceiver = intent
                        .getParcelableExtra("com.info.weather.forecast.RECEIVER");

                List<Address> addresses = null;

                try {
                    // IO or argument errors leave addresses null, which leads to the cached lookup
                    // below.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException | IllegalArgumentException ignored) {
                }

                DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));

                if (addresses == null || addresses.size() == 0) {
                    lookupAddressFallback(location);
                } else {
                    Address address = addresses.get(0);
                    ArrayList<String> addressFragments = new ArrayList<String>();
                    ArrayList<String> shortAddressFragments = new ArrayList<String>();

                    // Fetch the address lines 0..getMaxAddressLineIndex; many geocoders put the
                    // whole address in line 0.
                    try {
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }//for
                    } catch (Exception ignored) {
                    }

                    // The short form is the last two lines, and only when there are at least
                    // three. Example: lines A, B, C, D give "C, D"; with one or two lines the
                    // short list stays empty.
                    if (addressFragments.size() > 2) {
                        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
                        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
                    }

                    String full = TextUtils.join(", ", addressFragments);
                    String tiny = TextUtils.join(", ", shortAddressFragments);

                    if (!Utils.isGpsEnabled(this)) {
                        sendResult(0, tiny);
                    } else {
                        sendResult(0, full);
                    }

                    // Caches both forms under the rounded coordinates so lookupAddressFallback can
                    // answer later for the same position.
                    GeoPos pos = new GeoPos();
                    pos.latitude = df.format(location.getLatitude());
                    pos.longitude = df.format(location.getLongitude());
                    pos.full_address_name = full;
                    pos.short_address_name = tiny;
                    PlaceUtils.saveGeoPos(this, pos);

                }
            } catch (Exception ex) {

                // Any other failure in this block, such as from the Geocoder constructor or the
                // address parsing, is answered from the cache.
                lookupAddressFallback(location);
            }
        } catch (Exception ignored) {
        }
    }
}
