/*
 * Model of one day's horoscope payload: general entries, plus love and work lists indexed per
 * sign. The per-sign getters look up a sign's position through a lazily built static map equal to
 * the enum ordinal. The love and work lists must therefore follow the order of
 * Person.AstrologicalSign and hold an entry for each sign.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.models;

import com.ixdalio.ellehoroscopelib.database.Person;

import java.util.HashMap;
import java.util.List;

public class HoroscopeDailyDataAllThemes {

    public static class HoroscopeGeneralAttributes{
        public String text;
        public String title;
    }
    List<HoroscopeGeneralAttributes> horoscope_general;

    public static class HoroscopeLoveAttributes{
        public String text;
        public int quality;
    }
    List<HoroscopeLoveAttributes> horoscope_love;

    public static class HoroscopeWorkAttributes{
        public String text;
    }
    List<HoroscopeWorkAttributes> horoscope_work;

    /**
     * The map is static and shared by all instances; it is built on the first per-sign lookup in
     * either getter.
     */
    static HashMap<Person.AstrologicalSign, Integer> mapSignIndexDataLoveWorkReceived;
    // Maps each astrological sign to its index in the received love and work lists
    public static void initMap(){
        mapSignIndexDataLoveWorkReceived = new HashMap<>();
        Person.AstrologicalSign[] possibleSigns = Person.AstrologicalSign.values();
        for (Person.AstrologicalSign possibleSign : possibleSigns){
            mapSignIndexDataLoveWorkReceived.put(possibleSign, possibleSign.ordinal());
        }
    }

    /**
     * For example, a sign with ordinal 3 returns horoscope_love.get(3). A list shorter than the
     * number of signs throws IndexOutOfBoundsException for the later signs.
     */
    public HoroscopeLoveAttributes getHoroscopeLove(Person.AstrologicalSign astrologicalSign) {
        if (mapSignIndexDataLoveWorkReceived==null) initMap();
        return horoscope_love.get(mapSignIndexDataLoveWorkReceived.get(astrologicalSign));
    }

    public HoroscopeWorkAttributes getHoroscopeWork(Person.AstrologicalSign astrologicalSign) {
        if (mapSignIndexDataLoveWorkReceived==null) initMap();
        return horoscope_work.get(mapSignIndexDataLoveWorkReceived.get(astrologicalSign));
    }
}
