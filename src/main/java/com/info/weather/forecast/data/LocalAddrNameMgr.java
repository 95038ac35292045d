/*
 * Translates "city, area" address strings into the device language using per-language name tables
 * read from RemoteConfig, with a fallback to app string resources for Japanese and Korean. The
 * tables live in one static map keyed by lowercase language code, then by lowercase source name.
 * The map is built off the main thread and swapped in whole on the main thread. Callers load it
 * through checkDataAndLoadIfNeedFromService or the loadAddrNameMappings variants, and can listen
 * for ACTION_LIST_LOCAL_NAME_UPDATED to redraw once a load with broadcast finishes. Until a load
 * completes, lookups fall back to resources or find nothing.
 */
package com.info.weather.forecast.data;

import app.settings.RemoteConfig;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.info.weather.forecast.utility.ErrorReporter;
import com.info.weather.forecast.utility.Utils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

public class LocalAddrNameMgr {
    public static final  String ACTION_LIST_LOCAL_NAME_UPDATED = "ACTION_LIST_LOCAL_NAME_UPDATED";
    private static final String LOG_TAG                        = "LocalNameMgr";
    private static final String SEP_COUNTRYS                   = ",";
    private static final String SEP_MAPPINGS                   = "[|]";
    private static final String SEP_MAPPING_PARTS              = ",";
    /**
     * Null or empty until a load succeeds. It is only ever replaced whole, and both load paths
     * assign it on the main thread, so readers see either the old tables or the new ones.
     */
    private static HashMap<String, HashMap<String, String>> listMappings = null;

    static void setListMappings(HashMap listMappings) {
        LocalAddrNameMgr.listMappings = listMappings;
    }

    /**
     * Loads without sending the update broadcast, and only when no tables are present yet.
     */
    public static void checkDataAndLoadIfNeedFromService (Context context) {
        if (!hasData()) {
            loadAddrNameMappings(context, false);
        }
    }

    /**
     * Reads a comma-separated language list, then for each entry reads keys "<lang>_1", "<lang>_2"
     * and so on until one is missing or blank; each value holds "name,translation" pairs separated
     * by "|". For example, list "ja" with "ja_1" = "Tokyo,X|Osaka,Y" and no "ja_2" yields {ja:
     * {tokyo: X, osaka: Y}}. Returns null for a blank list and may return an empty map.
     */
    private static HashMap<String, HashMap<String, String>> doLoadTranslateAddrData(Context context) {
    String list_countrys = RemoteConfig.getCountryTransList(context);
        Log.d(LOG_TAG, "got list countries: " + list_countrys);
        if (list_countrys == null || list_countrys.trim().isEmpty()) return null;
        String[] aCountries = list_countrys.split(SEP_COUNTRYS);
        HashMap<String, HashMap<String, String>>  listMappingsNew = new HashMap<>();
        for (String iCountryData : aCountries) {
            iCountryData = iCountryData.trim();
            if (iCountryData.isEmpty()) continue;
            HashMap<String, String> countryMappingData = new HashMap<>(2000);
            int partIndex = 1;
            while (true){
                String dataMapTmp = RemoteConfig.getConfigString(context, iCountryData +"_" + partIndex);
                if (dataMapTmp == null || dataMapTmp.trim().isEmpty()) break;
                String[] aMappingValues = dataMapTmp.split(SEP_MAPPINGS);
                for (String itemKV : aMappingValues) {
                    itemKV = itemKV.trim();
                    if (itemKV.isEmpty()) continue;
                    String[] aKV = itemKV.split(SEP_MAPPING_PARTS);
                    // A pair with a missing or extra comma is skipped rather than split further.
                    if (aKV.length != 2) continue;
                    String k = aKV[0].trim();
                    String v = aKV[1].trim();
                    if (k.isEmpty() || v.isEmpty()) continue;
                    // Source names are lowercased here because lookups lowercase the address part
                    // before searching.
                    countryMappingData.put(k.toLowerCase(Locale.ROOT), v);
                }
                partIndex++;
            }
            // Languages whose parts held no usable pairs are left out, so a later lookup for them
            // falls through to the resource path.
            if (!countryMappingData.isEmpty()) listMappingsNew.put(iCountryData.toLowerCase(Locale.ROOT), countryMappingData);
        }

        return listMappingsNew;
    }

    public static boolean hasData() {
        return (listMappings != null && !listMappings.isEmpty());
    }

    public static void loadAddrNameMappings (Context context) {
        loadAddrNameMappings(context, true);
    }

    /**
     * The fetch runs on the calling thread; only the assignment is posted to the main looper, so
     * hasData stays false until that post runs. No broadcast is sent, and a null or empty result
     * keeps the old tables.
     */
    public static void loadAddrNameMappingsSync(Context context) {
        HashMap dataTmp = doLoadTranslateAddrData(context);
        if (dataTmp != null && !dataTmp.isEmpty()) {
            //update in main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                listMappings = dataTmp;
                Log.d(LOG_TAG, "load complete with num countries: "+ listMappings.size());
            });
        }
    }

    /**
     * Returns the input unchanged for null, empty, English, an unreadable locale, or anything that
     * does not split into exactly two comma parts. Each of the two parts is translated separately
     * and kept trimmed as is when no translation is found, then they are rejoined with ", ".
     */
    public static String translateAddress(Context context, final String addressName){
        if (addressName == null || addressName.isEmpty()) return addressName;
        String localLang = null;
        try{
            localLang = context.getResources().getConfiguration().locale.getLanguage();
        }catch(Exception ignored){
            return addressName;
        }

        localLang = localLang.toLowerCase(Locale.ROOT);
        if (localLang.equals("en")) return addressName;//english no need translate because address of local is english
        String[] aNames = addressName.split(",");
        //only handle translate address with format x,y (city_name+area_name)
        if (aNames.length != 2) return addressName;
        aNames[0] = aNames[0].trim();
        aNames[1] = aNames[1].trim();
        String cityTranslated = translateOnePartWithRetry(context, aNames[0], localLang);
        String areaTranslated = translateOnePartWithRetry(context, aNames[1], localLang);
        if(cityTranslated != null) aNames[0] = cityTranslated;
        if(areaTranslated != null) aNames[1] = areaTranslated;
        return aNames[0] + ", " + aNames[1];
    }

    /**
     * Expects an already lowercased part. When the tables exist and hold this language, the table
     * answer is final, even if null. Only otherwise do Japanese and Korean fall back to a string
     * resource named "a" plus Utils.bytesToHex of the part's UTF-8 bytes; other languages get
     * null.
     */
    public static String translateOnePart(Context context, String addressNamePart, String localLang) {

        if (listMappings != null && !listMappings.isEmpty()) {
            HashMap<String, String> mapping = listMappings.get(localLang);
            if (mapping != null) {
                return mapping.get(addressNamePart);
            }
        }
        if (!localLang.equals("ja") && !localLang.equals("ko")) {
            return null;
        }

        return Utils.getStringResByName(context, "a" + Utils.bytesToHex(addressNamePart.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Tries the lowercased part, then the part with suffixes such as " district", " city", "-gu"
     * or "-dong" removed. Example: "gangnam-gu" misses, then "gangnam" is looked up. Returns null
     * when both miss.
     */
    public static String translateOnePartWithRetry(Context context, String addressNamePart, String localLang) {
        addressNamePart = addressNamePart.toLowerCase(Locale.ROOT);
        String addressNamePartTranslated = translateOnePart(context, addressNamePart, localLang);
        if (addressNamePartTranslated != null) return addressNamePartTranslated;
        addressNamePart =  addressNamePart.replaceAll(" *district *| *city *| *ward *| *province *|-dong|-do|-gun|-si|-gu|-ri|-myeon|-eup", "");
        addressNamePartTranslated = translateOnePart(context, addressNamePart, localLang);
        if (addressNamePartTranslated != null) return addressNamePartTranslated;

        return null;
    }

    /**
     * Loads on the thread-pool executor and applies the result in onPostExecute on the main
     * thread. The application context is kept so the task does not hold on to the caller's
     * context. A null or empty result leaves the current tables and sends nothing.
     */
    public static void loadAddrNameMappings(Context context, boolean isSendUpdateBroadcast) {
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Integer, HashMap<String, HashMap<String, String>>>() {
            @Override
            protected HashMap<String, HashMap<String, String>> doInBackground(Void... voids) {
                return doLoadTranslateAddrData(appContext);
            }

            @Override
            protected void onPostExecute(HashMap<String, HashMap<String, String>> dataTmp) {
                if (dataTmp != null && !dataTmp.isEmpty()) {
                    setListMappings(dataTmp);
                    Log.d(LOG_TAG, "load complete with num countries: " + listMappings.size());
                    if (isSendUpdateBroadcast) {
                        try{
                            Intent intentUpdate = new Intent(ACTION_LIST_LOCAL_NAME_UPDATED);
                            // Setting the package limits delivery to receivers inside this app.
                            intentUpdate.setPackage(appContext.getPackageName());
                            appContext.sendBroadcast(intentUpdate);
                        }
                        catch (Exception ex){
                            Log.d(LOG_TAG, "notify data updated fail: " + ex.getMessage(), ex);
                            ErrorReporter.recordCrash(ex);
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
