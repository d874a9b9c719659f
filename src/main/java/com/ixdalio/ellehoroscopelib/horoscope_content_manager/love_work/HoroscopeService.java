package com.ixdalio.ellehoroscopelib.horoscope_content_manager.love_work;

import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Love and work web service: the data of one day (month 1-12) in one language, e.g.
 * horoscope/daily?year=2025&month=3&day=7&lang=fr_FR.
 */
public interface HoroscopeService {

    @GET("horoscope/daily")
    Call<HoroscopeDailyResponse> getHoroscopeData(@Query("year") int year, @Query("month") int month, @Query("day") int day, @Query("lang") String lang);

    /**
     * Same request, answered by the server even when the HTTP cache holds a fresh copy.
     */
    @Headers("Cache-Control: no-cache")
    @GET("horoscope/daily")
    Call<HoroscopeDailyResponse> getHoroscopeDataFresh(@Query("year") int year, @Query("month") int month, @Query("day") int day, @Query("lang") String lang);
}
