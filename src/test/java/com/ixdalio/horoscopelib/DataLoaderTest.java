/*
 * Runs one real fetch of the DataLoader singleton against the LocalServer class rule and checks
 * the parsed date, flags and twelve signs, and the raw copy kept in shared preferences. fetchData
 * answers through a callback, so a latch waits for it and a one-element array carries its error
 * flag out of the lambda.
 */
package com.ixdalio.horoscopelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.LocalServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLoaderTest {

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();

    @Test
    public void todayIsLoadedParsedAndKept() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.ixdalio.horoscope", Context.MODE_PRIVATE);
        // Starts true, so the test passes only if the callback actually reports no error.
        final boolean[] error = {true};
        final CountDownLatch loaded = new CountDownLatch(1);

        DataLoader loader = DataLoader.getInstance();
        loader.fetchData(isError -> {
            error[0] = isError;
            loaded.countDown();
        }, "en_US", prefs);

        // await gives false after 20 seconds without a countdown, failing with this message
        // instead of hanging.
        assertTrue("no answer from the data loader", loaded.await(20, TimeUnit.SECONDS));
        assertFalse(error[0]);
        assertEquals(LocalDate.now().toString(), loader.getDateString());
        assertEquals(1, loader.getPubId());
        assertTrue(loader.getMustRate());
        assertEquals(12, loader.getAllSings().size());
        for (int sign = 0; sign < 12; sign++) {
            DataLoader.Sign s = loader.getSign(sign);
            for (String value : new String[] {s.mt1, s.ms1, s.mt2, s.ms2, s.mt3, s.ms3}) {
                assertFalse("sign " + sign, value == null || value.trim().isEmpty());
            }
        }
        // The stored copy must begin with "OK§"; the "" default when nothing was stored fails this
        // check.
        assertTrue(prefs.getString("hdata", "").startsWith("OK§"));
    }
}
