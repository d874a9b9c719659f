/*
 * Asks the application's shared DataManagerDailyHoroscope for daily love and work data and checks
 * both outcomes its listeners report. A request yields either data for every sign, or a
 * WebServiceError whose message resource matches the server's error code. The request helper
 * registers a listener, starts the asynchronous fetch and polls the main looper until an answer
 * for that day is stored in results.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.love_work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixdalio.LocalServer;
import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyDataAllThemes;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyDataListener;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.HoroscopeDailyMetaInfo;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.WebServiceError;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The love and work job as TextSectionView runs it: the DataManagerDailyHoroscope that HoroscopeApplication
 * joins (RetrofitRestClient on R.string.url_webservice with the HTTP cache), against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerDailyHoroscopeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The data manager comes from the single application instance, so listeners added by one
     * request stay registered for the later ones.
     */
    private final DataManagerDailyHoroscope dataManager = HoroscopeApplication.getInstance().getDataManagerDailyHoroscope();

    /** What the listeners were told, per request. */
    private final Map<HoroscopeDailyMetaInfo, Object> results = new HashMap<>();

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();

    /**
     * Each call adds one more listener and never removes it. Every registered listener writes the
     * same answer under the same key, so repeats only overwrite. It waits up to 300 rounds of 100
     * ms and returns the stored object, which the caller casts to the type it expects.
     */
    private Object request(HoroscopeDailyMetaInfo day) throws InterruptedException {
        dataManager.addHoroscopeDataListener(new HoroscopeDailyDataListener() {
            @Override
            public void onHoroscopeData(HoroscopeDailyMetaInfo horoscopeMetaInfo, HoroscopeDailyDataAllThemes horoscopeData) {
                results.put(horoscopeMetaInfo, horoscopeData);
            }

            @Override
            public void onHoroscopeError(HoroscopeDailyMetaInfo horoscopeMetaInfo, WebServiceError webServiceError) {
                results.put(horoscopeMetaInfo, webServiceError);
            }
        });
        dataManager.getHoroscopeDataAsnc(day, false);
        for (int i = 0; i < 300 && !results.containsKey(day); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the data manager answered", results.containsKey(day));
        return results.get(day);
    }

    @Test
    public void loveAndWorkOfEachSign() throws Exception {
        // A success is expected here; had an error come, the cast to HoroscopeDailyDataAllThemes
        // would fail the test.
        HoroscopeDailyDataAllThemes data = (HoroscopeDailyDataAllThemes) request(HoroscopeDailyMetaInfo.getCurrentMetaInfoForDayOffset(3));
        for (Person.AstrologicalSign sign : Person.AstrologicalSign.values()) {
            assertFalse(data.getHoroscopeLove(sign).text.isEmpty());
            int hearts = data.getHoroscopeLove(sign).quality;
            // Love quality is a count of hearts and must lie from 1 to 5 for each sign.
            assertTrue(sign + " " + hearts, hearts >= 1 && hearts <= 5);
            assertFalse(data.getHoroscopeWork(sign).text.isEmpty());
        }
    }

    @Test
    public void eachErrorCodeOfTheServerGivesItsMessage() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // code 1: no such day; code 2: a day far from the server's today (a wrong device clock); code 3: no data in Swahili
        WebServiceError invalid = (WebServiceError) request(new HoroscopeDailyMetaInfo(year, 13, 1, "en_US"));
        WebServiceError farDay = (WebServiceError) request(new HoroscopeDailyMetaInfo(year - 5, 1, 1, "en_US"));
        // Calendar.MONTH counts from 0, so adding 1 gives the 1-based month the meta info takes.
        WebServiceError noData = (WebServiceError) request(new HoroscopeDailyMetaInfo(year, 1 + Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), "sw_KE"));

        assertEquals(WebServiceError.INVALID_REQUEST, invalid);
        // getResourceMessage returns a string resource id; comparing the resolved strings checks
        // the text the user would see.
        assertEquals(context.getString(R.string.invalid_request_try_update_app), context.getString(invalid.getResourceMessage()));
        assertEquals(WebServiceError.INVALID_TIME_INTERVAL, farDay);
        assertEquals(context.getString(R.string.invalid_time_try_set_time_system), context.getString(farDay.getResourceMessage()));
        assertEquals(WebServiceError.DATA_MISSING, noData);
        assertEquals(context.getString(R.string.missing_data_on_server), context.getString(noData.getResourceMessage()));
    }
}
