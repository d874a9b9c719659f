/*
 * Unbounded in-memory store mapping a date-and-language key to one day's all-theme data, relying
 * on HoroscopeDailyMetaInfo's equals and hashCode. Nothing here evicts entries, and a put replaces
 * any earlier value for an equal key.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.love_work;

import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyDataAllThemes;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyMetaInfo;

import java.util.HashMap;

public class HoroscopeMemoryCache {

    HashMap<HoroscopeDailyMetaInfo, HoroscopeDailyDataAllThemes> hashMapTagData = new HashMap<>();

    public void putHoroscopeData(HoroscopeDailyMetaInfo horoscopeDailyMetaInfo, HoroscopeDailyDataAllThemes horoscopeDailyDataAllThemes){
        hashMapTagData.put(horoscopeDailyMetaInfo, horoscopeDailyDataAllThemes);
    }

    /**
     * Returns null on a miss, so a stored null value is indistinguishable from a missing entry.
     */
    public HoroscopeDailyDataAllThemes getHoroscopeData(HoroscopeDailyMetaInfo horoscopeDailyMetaInfo){
        if (hashMapTagData.containsKey(horoscopeDailyMetaInfo)){
            return hashMapTagData.get(horoscopeDailyMetaInfo);
        }else{
            return null;
        }
    }
}
