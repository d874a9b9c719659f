/*
 * Checks Biorythm against cycles of 23, 28 and 33 days, implied by its values. Each rhythm gives
 * 0.5 at day 0, 1 a quarter cycle in (5.75 or 7) and 0 three quarters in (24.75).
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.models;

import static org.junit.Assert.assertEquals;

import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.Biorythm.Type;

import org.junit.Test;

public class BiorythmTest {

    @Test
    public void eachRhythmPeaksAtAQuarterOfItsCycleAndFallsAfterward() {
        assertEquals(0.5f, Biorythm.getBiorythmValue(Type.PHYSICAL, 0), 1e-6);
        assertEquals(1f, Biorythm.getBiorythmValue(Type.PHYSICAL, 23 / 4.0), 1e-6);
        assertEquals(1f, Biorythm.getBiorythmValue(Type.EMOTIONAL, 7), 1e-6);
        assertEquals(0f, Biorythm.getBiorythmValue(Type.INTELLECTUAL, 33 * 0.75), 1e-6);
        // getSign is +1 on day 6, before the emotional peak at day 7, and −1 on day 8, after it.
        assertEquals(1, Biorythm.getSign(Type.EMOTIONAL, 6));
        assertEquals(-1, Biorythm.getSign(Type.EMOTIONAL, 8));
    }
}
