/*
 * Keeps the saved address list in private SharedPreferences as one JSON array string under a
 * single key, using Gson. Each change reads the whole list, edits it in memory and writes the
 * whole list back through saveDataBase. That save also marks all current weather data for update
 * through PrefHelper. Reads return an empty list when the key is absent or reading throws.
 */
package com.info.weather.forecast.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.info.weather.forecast.model.loc.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    public static final String PREFS_NAME = "PREF_WEATHER_LIST";
    public static final String WEATHER_LIST = "key_list";

    /**
     * Appends to the end without checking for duplicates, so adding the same address twice stores
     * two entries.
     */
    public static void addDataBase(Context context, Address address){
        List<Address> addressList = getAddressList(context);
        if (addressList == null) {
            addressList = new ArrayList<>();
        }
        addressList.add(address);
        saveDataBase(context, addressList);
    }

    /**
     * Returns a new mutable list on every call. Any exception while reading or parsing is printed
     * and an empty list is returned.
     */
    public static ArrayList<Address> getAddressList(Context context){
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            List<Address> favorites;
            if (settings.contains(WEATHER_LIST)) {
                String jsonFavorites = settings.getString(WEATHER_LIST, null);
                Gson gson = new Gson();
                Address[] favoriteItems = gson.fromJson(jsonFavorites,
                        Address[].class);

                favorites = Arrays.asList(favoriteItems);
                // The copy is needed because Arrays.asList is fixed-size, and the add and remove
                // calls in this class would throw on it.
                return new ArrayList(favorites);
            } else {
                return new ArrayList<Address>();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return new ArrayList<Address>();
    }

    /**
     * Replaces the stored value with the whole serialized list. The commit is synchronous, so a
     * following read sees the new list.
     */
    public static void saveDataBase(Context context, List<Address> favorites){
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            Gson gson = new Gson();
            String jsonFavorites = gson.toJson(favorites);
            editor.putString(WEATHER_LIST, jsonFavorites);

            editor.commit();

            // Runs only after the commit, so the update flag is set only once the new list is
            // stored.
            PrefHelper.saveKeyWeatherDataCurAllChange(context, AppModule.IS_NEED_UPDATE_ALL);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * location is an index in stored order. An index outside the list throws from remove, and this
     * method does not catch it.
     */
    public static void removeDataBase(Context context, int location){
        List<Address> addressList = getAddressList(context);
        if(addressList != null){
            addressList.remove(location);
            saveDataBase(context, addressList);
        }
    }

    /**
     * Removes only the first entry whose formatted address equals the given string. The list is
     * written back even when nothing matched.
     */
    public static void removeAddressInDB(Context context, String address){
        List<Address> addressList = getAddressList(context);
        if(addressList != null){
            for (int i = 0; i < addressList.size(); i++) {
                if(addressList.get(i).getFormatted_address().equals(address)){
                    addressList.remove(i);
                    break;
                }
            }
            saveDataBase(context, addressList);
        }
    }
}
