/*
 * Approximates, for a calendar date, the Moon's age in days, its phase name, distance, ecliptic
 * latitude and longitude, and zodiac constellation, using a short periodic-term model. The
 * constructor only stores the date. calculate validates the date and runs moon_posit, which writes
 * every result into instance fields rather than returning it.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.models;

public class MoonPhaseCalculator {
    private int year, month, day, count = 0;
    private double offset = 0, ageDays = 0, distance = 0, latitude = 0, longitude = 0;
    private String Phase = " ", Zodiac = " ";

    private int shortMonthDays = 28, thirtyDays = 30, longMonthDays = 31;
    /**
     * Days per month from January to December, with 28 for February; isdayofmonth adds the leap
     * day.
     */
    private int[] dim = {longMonthDays, shortMonthDays, longMonthDays, thirtyDays, longMonthDays,
            thirtyDays, longMonthDays, longMonthDays, thirtyDays, longMonthDays,
            thirtyDays, longMonthDays};

    public MoonPhaseCalculator(int Year, int Month, int Day) {
        year = Year;
        month = Month;
        day = Day;
    }

    private void calculate() {

        // Impossible days are rejected before any computation. The month must be 1 to 12, or the
        // table lookup throws.
        if (!isdayofmonth(year, month, day)) throw new IllegalArgumentException("invalid date");

        moon_posit(year, month, day);
        // Scales the age so that half of a 29-day cycle equals 100; for example, ageDays 14.5
        // gives 100. Values above 100 are folded by subtracting 200, so ageDays 21.75 gives 150,
        // then -50, with a magnitude of 50.
        int percent = (int) Math.round(ageDays * 2 * 100 / 29.0);

        if (percent > 100) {
            percent = (percent - 200);
            int percentIllum = Math.abs(percent);
        }

    }

    /**
     * February allows 29 days only in leap years; every other month uses the table. For example,
     * day 31 of month 4 returns false.
     */
    private boolean isdayofmonth(int Year, int Month, int Day) {
        int days;
        int m = Month;
        int d = Day;
        if (m == 2) //month is February
        {
            days = dim[m - 1];
            if (isleapyear(Year)) days += 1;
            if (1 <= d && d <= days) return true;
            else return false;
        } else {
            if (1 <= d && d <= dim[m - 1]) return true;
            else return false;
        }
    }

    private boolean isleapyear(int Year) {
        int y = Year;
        int d4, d100, d400;
        // Computes y mod 4, y mod 100 and y mod 400 through floor arithmetic; y / 4 is integer
        // division here.
        d4 = (int) Math.floor(y - Math.floor(y / 4) * 4);
        d100 = (int) Math.floor(y - Math.floor(y / 100) * 100);
        d400 = (int) Math.floor(y - Math.floor(y / 400) * 400);

        // Gregorian rule: a year divisible by 4 is a leap year unless it is divisible by 100 but
        // not by 400. So 1900 is not a leap year and 2000 is.
        if (d4 == 0) {
            if (d100 == 0 && d400 != 0) return false;
            else return true;
        } else return false;
    }

    private void moon_posit(int Year, int month, int day) {

        int m, y;
        double c, d, e, ip, k, mr, mp, mm, n, yy;
        // Shifts to a March-based year. (12 - month) / 10 is 1 only for months 1 and 2, so January
        // and February belong to the previous year. The month becomes 0 for March through 11 for
        // February; for example, month 1 gives m = 10.
        y = Year - (int) Math.floor((12 - month) / 10);
        m = month + 9;
        if (m >= 12) m = month - 3;
        // k, c, d and e build a running day count; the century correction d is subtracted only
        // when e exceeds the threshold in the following test.
        k = Math.floor(365.25 * (y + 4712));
        c = Math.floor((y / 100.0) + 49);
        d = Math.floor(.75 * c) - 38;
        e = k + Math.floor((30.6 * m) + 0.5) + day + 59;
        if (e > 2299160) e = e - d;
        // ip is the fraction of a mean synodic month elapsed since a reference count. normalize
        // keeps it in [0, 1), so ageDays spans 0 to about 29.53.
        ip = normalize((e - 2451550.1) / 29.530588853);
        ageDays = ip * 29.53;
        // Eight bands of roughly 3.69 days, which is 29.53 / 8; ages below the first threshold and
        // past the last both read NEW. For example, ageDays 15 gives FULL.
        if (ageDays < 1.84566) Phase = "NEW";
        else if (ageDays < 5.53699) Phase = "Evening crescent";
        else if (ageDays < 9.22831) Phase = "First quarter";
        else if (ageDays < 12.91963) Phase = "Waxing gibbous";
        else if (ageDays < 16.61096) Phase = "FULL";
        else if (ageDays < 20.30228) Phase = "Waning gibbous";
        else if (ageDays < 23.99361) Phase = "Last quarter";
        else if (ageDays < 27.68493) Phase = "Morning crescent";
        else Phase = "NEW";

        // mr is the phase angle and mp the anomaly angle; distance is 60.4 adjusted by three
        // cosine terms.
        mr = ip * 2 * Math.PI;
        mp = normalize((e - 2451562.2) / 27.55454988) * 2 * Math.PI;
        mm = 60.4 - 3.3 * Math.cos(mp) - .6 * Math.cos(2 * mr - mp) - .5 * Math.cos(2 * mr);
        distance = mm;
        n = normalize((e - 2451565.2) / 27.212220817) * 2 * Math.PI;
        latitude = 5.1 * Math.sin(n);

        // yy is a longitude in degrees: a cycle fraction times 360 plus three sine corrections, so
        // it can go slightly past 360. The zodiac bands have unequal widths, and values below
        // 33.18 or at or above 348.58 both read Pisces; for example, yy = 100 gives Gemini.
        yy = normalize((e - 2451555.8) / 27.321582241) * 360 + 6.3 * Math.sin(mp) + 1.3 * Math.sin(2 * mr - mp) + .7 * Math.sin(2 * mr);
        longitude = yy;
        if (yy < 33.18) Zodiac = "Pisces";
        else if (yy < 51.16) Zodiac = "Aries";
        else if (yy < 93.44) Zodiac = "Taurus";
        else if (yy < 119.48) Zodiac = "Gemini";
        else if (yy < 135.30) Zodiac = "Cancer";
        else if (yy < 173.34) Zodiac = "Leo";
        else if (yy < 224.17) Zodiac = "Virgo";
        else if (yy < 242.57) Zodiac = "Libra";
        else if (yy < 271.26) Zodiac = "Scorpio";
        else if (yy < 302.49) Zodiac = "Sagittarius";
        else if (yy < 311.72) Zodiac = "Capricorn";
        else if (yy < 348.58) Zodiac = "Aquarius";
        else Zodiac = "Pisces";

        // Only values above 360 are wrapped, and this happens after the zodiac has been chosen
        // from the unwrapped yy.
        if (yy > 360) longitude = yy - 360;
    }

    /**
     * Rounds to two decimals: 3.14159 gives 314.159, rounded to 314, which becomes 3.14.
     */
    private double round2(double Number) {
        double Num = Number * 100;
        return ((double) Math.round(Num) / 100);
    }

    /**
     * Keeps the fractional part in [0, 1): -0.25 minus floor(-0.25) = -0.25 - (-1) = 0.75.
     */
    private double normalize(double V) {
        V = V - Math.floor(V);
        if (V < 0) V = V + 1;
        return V;
    }
}
