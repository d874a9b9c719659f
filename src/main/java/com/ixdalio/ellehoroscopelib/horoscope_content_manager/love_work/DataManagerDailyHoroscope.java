/*
 * Fetches one day's horoscope data for all themes, keyed by date and language. It answers from an
 * in-memory cache when it can, and otherwise issues an asynchronous Retrofit call. Results and
 * errors are never returned to the caller; they are broadcast to every registered listener, so
 * listeners must be added before a request is made. A map of in-flight keys drops a second request
 * for a key while one is pending. The response callback clears that flag and stores successful
 * data in the shared cache, so later requests for the same key skip the network.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.love_work;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyDataAllThemes;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyDataListener;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyMetaInfo;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyResponse;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.ResponseObjectErrorWebService;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.WebServiceError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataManagerDailyHoroscope {

    private final static boolean LOG = false;

    /**
     * Every listener receives every result and error, whichever key it was interested in, so
     * listeners must filter on the key they are given.
     */
    ArrayList<HoroscopeDailyDataListener> horoscopeDataListeners;

    RetrofitRestClient retrofitRestClient;
    
    HoroscopeMemoryCache horoscopeMemoryCache;

    /**
     * Holds true while a call for the key is outstanding. On completion the value is set to false
     * rather than removed, so containsKey alone does not mean a request is in flight.
     */
    HashMap<HoroscopeDailyMetaInfo, Boolean> mapRequestsOngoing;

    /**
     * The cache is held by reference, so data stored here is visible to anything else holding the
     * same cache instance.
     */
    public DataManagerDailyHoroscope(RetrofitRestClient restClient, HoroscopeMemoryCache memoryCache){
        this.retrofitRestClient = restClient;
        this.horoscopeDataListeners = new ArrayList<HoroscopeDailyDataListener>();
        this.horoscopeMemoryCache = memoryCache;
        this.mapRequestsOngoing = new HashMap<HoroscopeDailyMetaInfo, Boolean>();
    }

    public void addHoroscopeDataListener(HoroscopeDailyDataListener horoscopeDataListener){
        horoscopeDataListeners.add(horoscopeDataListener);
    }

    public void removeHoroscopeDataListener(HoroscopeDailyDataListener horoscopeDataListener){
        horoscopeDataListeners.remove(horoscopeDataListener);
    }

    /**
     * A cache hit notifies the listeners synchronously and returns, even when
     * forceGetFreshDataFromServer is true. The flag only chooses which service endpoint is called
     * on a cache miss.
     */
    public void getHoroscopeDataAsnc(HoroscopeDailyMetaInfo horoscopeMetaInfo, boolean forceGetFreshDataFromServer){

        // Verify if we have the data in memory cache
        HoroscopeDailyDataAllThemes horoscopeDailyData = horoscopeMemoryCache.getHoroscopeData(horoscopeMetaInfo);
        if (horoscopeDailyData!=null){
            for (HoroscopeDailyDataListener horoscopeDailyDataListener : horoscopeDataListeners){
                horoscopeDailyDataListener.onHoroscopeData(horoscopeMetaInfo, horoscopeDailyData);
            }
            return;
        }

        // If we have no horoscope data in cache, ask server

        if (mapRequestsOngoing.containsKey(horoscopeMetaInfo) && mapRequestsOngoing.get(horoscopeMetaInfo)){
            // The duplicate call is dropped silently; listeners will still be notified once when
            // the pending call completes.
            return; // A request is already ongoing
        }


        // The key is marked in flight before enqueueing, so another request made before the
        // callback runs is deduplicated.
        mapRequestsOngoing.put(horoscopeMetaInfo, true);
        // Both endpoints receive the key's year, month, day and language; the flag only selects
        // getHoroscopeDataFresh over getHoroscopeData.
        Call<HoroscopeDailyResponse> horoscopeCall = forceGetFreshDataFromServer ?
                retrofitRestClient.horoscopeService.getHoroscopeDataFresh(
                horoscopeMetaInfo.getYear(),horoscopeMetaInfo.getMonth(),horoscopeMetaInfo.getDay(),horoscopeMetaInfo.getLang())
                : retrofitRestClient.horoscopeService.getHoroscopeData(
                        horoscopeMetaInfo.getYear(),horoscopeMetaInfo.getMonth(),horoscopeMetaInfo.getDay(),horoscopeMetaInfo.getLang()
        );
        // The callback keeps the key so that completion updates the matching cache entry and
        // in-flight flag and tags listener calls with it.
        CallbackHoroscopeResponse cb = new CallbackHoroscopeResponse(horoscopeMetaInfo);
        horoscopeCall.enqueue(cb);

    }

    /**
     * The class is non-static, so it works directly on the enclosing manager's listeners, cache
     * and in-flight map.
     */
    public class CallbackHoroscopeResponse implements Callback<HoroscopeDailyResponse>{

        HoroscopeDailyMetaInfo horoscopeMetaInfo;

        public CallbackHoroscopeResponse(HoroscopeDailyMetaInfo horoscopeMetaInfo){
            this.horoscopeMetaInfo = horoscopeMetaInfo;
        }

        @Override
        public void onResponse(Call<HoroscopeDailyResponse> call, Response<HoroscopeDailyResponse> response) {

            // Any of these counts as failure: a non-2xx status, an empty body, or a body without
            // data.
            if (response==null || !response.isSuccessful() || response.body()==null || response.body().data==null){
                WebServiceError error = WebServiceError.UNEXPECTED_ERROR_FROM_SERVER;
                // A 2xx response only reaches this point when its body or its data is missing,
                // which is reported as INVALID_DATA_JSON.
                if (response.isSuccessful()){
                    error = WebServiceError.INVALID_DATA_JSON;
                }else{
                    // The error body is parsed leniently and its code is mapped: 1 becomes
                    // INVALID_REQUEST, 2 becomes INVALID_TIME_INTERVAL and 3 becomes DATA_MISSING.
                    // Any other code, or a missing error body, leaves
                    // UNEXPECTED_ERROR_FROM_SERVER; for example, code 7 stays unexpected.
                    String responseBody = null;
                    try {
                        if (response.errorBody()!=null){
                            responseBody = response.errorBody().string();
                            Gson gsonError = new GsonBuilder().setLenient().create();
                            ResponseObjectErrorWebService responseError = gsonError.fromJson(responseBody, ResponseObjectErrorWebService.class);
                            if (responseError != null) {
                                int codeError = responseError.getCode();
                                switch (codeError) {
                                    case 1:
                                        error = WebServiceError.INVALID_REQUEST;
                                        break;
                                    case 2:
                                        error = WebServiceError.INVALID_TIME_INTERVAL;
                                        break;
                                    case 3:
                                        error = WebServiceError.DATA_MISSING;
                                    default:
                                        break;
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // JsonSyntaxException extends JsonParseException, so syntax errors land
                        // here first. Either way, an unparseable error body falls back to
                        // UNEXPECTED_ERROR_FROM_SERVER.
                        String strMessage = e.getMessage()!=null ? e.getMessage() : "";
                        if (responseBody!=null) strMessage += ". Body = " + responseBody;
                        JsonSyntaxException ne = new JsonSyntaxException(strMessage);
                        ne.setStackTrace(e.getStackTrace());
                        error = WebServiceError.UNEXPECTED_ERROR_FROM_SERVER;
                    } catch (JsonParseException e) {
                        String strMessage = e.getMessage()!=null ? e.getMessage() : "";
                        if (responseBody!=null) strMessage += ". Body = " + responseBody;
                        JsonParseException ne = new JsonParseException(strMessage);
                        ne.setStackTrace(e.getStackTrace());
                        error = WebServiceError.UNEXPECTED_ERROR_FROM_SERVER;
                    } catch (IOException e) {
                        // Failing to read the error body stream is reported the same way as an
                        // unparseable body.
                        error = WebServiceError.UNEXPECTED_ERROR_FROM_SERVER;
                    }
                }
                // Nothing is cached on error, so the next request for this key goes to the server
                // again.
                for (HoroscopeDailyDataListener horoscopeDailyDataListener : horoscopeDataListeners){
                    horoscopeDailyDataListener.onHoroscopeError(horoscopeMetaInfo, error);
                }
            }else{
                HoroscopeDailyDataAllThemes horoscopeData = response.body().data;
                // Data is cached before listeners are notified, so a listener that requests the
                // same key during its callback gets a cache hit.
                horoscopeMemoryCache.putHoroscopeData(horoscopeMetaInfo, horoscopeData);
                for (HoroscopeDailyDataListener horoscopeDailyDataListener : horoscopeDataListeners){
                    horoscopeDailyDataListener.onHoroscopeData(horoscopeMetaInfo, horoscopeData);
                }
            }
            // The flag is cleared on both success and error, which allows a later retry for the
            // same key.
            mapRequestsOngoing.put(horoscopeMetaInfo, false);
        }

        @Override
        public void onFailure(Call<HoroscopeDailyResponse> call, Throwable t) {
            // onFailure runs when no HTTP response was obtained, so it always reports
            // NETWORK_ERROR and never inspects the throwable.
            WebServiceError error = WebServiceError.NETWORK_ERROR;
            for (HoroscopeDailyDataListener horoscopeDailyDataListener : horoscopeDataListeners){
                horoscopeDailyDataListener.onHoroscopeError(horoscopeMetaInfo, error);
            }
            mapRequestsOngoing.put(horoscopeMetaInfo, false);
        }
    }
}
