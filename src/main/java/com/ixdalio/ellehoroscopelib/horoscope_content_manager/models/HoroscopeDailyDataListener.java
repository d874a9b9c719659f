/*
 * Receives outcomes from DataManagerDailyHoroscope. Each completed request calls one of these
 * methods on every listener, tagged with the request's key.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.models;

public interface HoroscopeDailyDataListener {

    void onHoroscopeData(HoroscopeDailyMetaInfo horoscopeMetaInfo, HoroscopeDailyDataAllThemes horoscopeData);
    void onHoroscopeError(HoroscopeDailyMetaInfo horoscopeMetaInfo, WebServiceError webServiceError);

}
