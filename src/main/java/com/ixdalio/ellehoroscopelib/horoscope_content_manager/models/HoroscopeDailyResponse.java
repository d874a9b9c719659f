/*
 * Response body wrapper; DataManagerDailyHoroscope reads only data and treats a null data as
 * invalid.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.models;

public class HoroscopeDailyResponse {
    public boolean status;
    public HoroscopeDailyDataAllThemes data;
}
