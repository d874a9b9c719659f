/*
 * Finds an approximate device position without location hardware. It asks a JSON geolocation
 * service over the network and falls back in stages when the answer has no coordinates. request
 * starts one background thread that runs getLocation. getLocation first tries the service's
 * latitude and longitude. Next it tries a country code, taken from the same reply or from a second
 * plain-text request, and maps it through the getLocationForCountry table. Last it tries the
 * country of the device locale. The result may be null and is passed through AppUtil.runOnUiThread
 * to the listener, which must be set before request or the call does nothing.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.location.Location;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * An instance keeps its context, an optional listener and at most one running worker. The same
 * instance can be asked again once a lookup has been delivered. getLocation clears the stored
 * location before it starts, so each lookup begins from scratch and never reuses an earlier
 * result.
 */
public class GeoipLocationProvider {

    /**
     * Callback for the outcome of request. It is invoked through AppUtil.runOnUiThread rather than
     * directly from the worker thread. Its argument is null when the service coordinates, the
     * country lookup and the locale country all failed to give a position.
     */
    public interface LocationListener {
        /**
         * Receives either a Location built from the service's own coordinates or a fixed country
         * point from getLocationForCountry. Both carry the provider string "geoip", so the
         * receiver cannot tell from the Location which stage produced it.
         */
        void onLocationSet(Location l);
    }

    /**
     * request reads this to decide whether to start work, and the posted callback reads it again.
     * The listener present at delivery time is therefore the one called, not the one present when
     * request ran.
     */
    private LocationListener listener = null;
    /**
     * Non-null while a worker is running. request uses it to refuse a second concurrent lookup,
     * and the worker sets it back to null itself just before posting its result.
     */
    private Thread thread = null;
    /**
     * Written by the worker thread, both inside getLocation and with its result.
     */
    private Location location = null;
    /**
     * Needed only by the last fallback, to read the country of the configured locale; the two
     * network stages do not use it.
     */
    private Context context = null;

    /**
     * Leaves the listener null, so request returns at once until setLocationListener supplies one.
     */
    public GeoipLocationProvider(Context context) {
        // The context stays referenced for the life of the provider and is read on the worker
        // thread during the locale stage.
        this.context = context;
    }

    /**
     * Same as the one-argument constructor followed by setLocationListener; request can be called
     * right away.
     */
    public GeoipLocationProvider(Context context, LocationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * May be called at any time, even while a lookup runs. Setting null before the result is
     * posted drops that result, because the callback checks the field again before calling it.
     */
    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }


    /**
     * Runs the whole lookup synchronously and blocks on network I/O, which is why request calls it
     * only from a worker thread. Each stage runs only if the earlier ones left location null:
     * service coordinates, then a country code mapped to a fixed point, then the locale country.
     * IOExceptions from the network stages are printed, not rethrown. The method returns null when
     * no stage finds a position.
     */
    private Location getLocation() {
        // The reply is expected to be one JSON object. Only its latitude, longitude and
        // country_code members are used; any other member is skipped by the parse loop.
        String urlString = "http://freegeoip.net/json/";

        // Taken from the JSON reply if present. Otherwise the plain-text request may supply it.
        // The locale stage overwrites it in any case when no location has been found by then.
        String countryCode = null;
        // Boxed so that null can mean "not in the reply". A primitive double could not tell a
        // missing value from a real 0.0, such as a point on the equator or the prime meridian.
        Double latitude = null, longitude = null;
        InputStream json;

        // Stays null if the request or the reader's construction fails, which tells the finally
        // block there is nothing to close.
        JsonReader reader = null;
        // The shared field is cleared before the request, so a location left by an earlier call
        // never skips the fallbacks below.
        location = null;
        // Stage one, the JSON service. Both IOException and RuntimeException are caught below, so
        // a failure here still lets the fallback stages run with whatever values were read.
        try {
            // Blocking call. If it throws an IOException, control goes to the handler with all
            // three values still null, and the country request below is tried next.
            json = NetworkUtil.getInputStreamForUrl(urlString);
            // Decodes the response bytes as UTF-8 and parses them token by token instead of
            // building a tree, so members are handled in the order the service sends them.
            reader = new JsonReader(new InputStreamReader(json, "UTF-8"));
            // Consumes the opening brace. If the top level is not an object, gson throws
            // IllegalStateException, which the RuntimeException handler below catches.
            reader.beginObject();
            // hasNext becomes false at the object's closing brace. Each pass handles exactly one
            // token: either a member name or the value that follows a name left unconsumed.
            while (reader.hasNext()) {
                // After a recognised name, the matching next call consumes its value in the same
                // pass, so the following peek sees a name again. After an unrecognised name
                // nothing more is consumed; the next pass peeks at its value, finds no NAME and
                // skips it. Example: for {"ip":"x","latitude":48.5}, pass one reads "ip", pass two
                // skips "x", and pass three stores latitude 48.5.
                if (reader.peek() == JsonToken.NAME) {
                    String key = reader.nextName();
                    // Keys are compared case-sensitively. If a key appears twice, the later value
                    // overwrites the earlier one.
                    if (key.equals("latitude")) {
                        // Consumes the value, so the next pass peeks at the following member name.
                        // Example: "latitude":48.85 stores 48.85 here.
                        latitude = reader.nextDouble();
                    } else if (key.equals("longitude")) {
                        // Read the same way as latitude. Neither coordinate is range-checked, so
                        // whatever numbers the service sends are passed on unchanged.
                        longitude = reader.nextDouble();
                    } else if (key.equals("country_code")) {
                        // Kept only for the fallback, because it is used solely when a coordinate
                        // is missing. getLocationForCountry matches the whole string exactly, so a
                        // lower-case or padded code would find no entry.
                        countryCode = reader.nextString();
                    }
                } else {
                    // A single call skips a whole nested object or array too, so structured
                    // members the code does not use cannot disturb the name/value alternation.
                    reader.skipValue();
                }
            }
            // Consumes the closing brace; any bytes after the object are never read.
            reader.endObject();

            // Both coordinates are required. A reply with only one of them, or with country_code
            // alone, leaves location null, and the country fallback runs.
            if (latitude != null && longitude != null) {
                // Uses the same provider string as the country table, so the provider does not
                // record whether this point came from the service or a fallback.
                location = new Location("geoip");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
            }
        } catch (IOException e) {
            // Covers failed connections, read errors and malformed JSON. Values parsed before the
            // failure are kept and feed the fallbacks, just as in the unchecked case below.
            e.printStackTrace();
        } catch (RuntimeException e) {
            // A null or non-numeric value makes gson throw an unchecked exception. Values read
            // before it are kept as well and feed the fallbacks.
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the wrapped InputStreamReader and the network stream
            // under it, so this stage needs no separate close of json.
            if (reader != null) {
                try {
                    // A failure while closing is ignored, since every value that will be used has
                    // already been read.
                    reader.close();
                } catch (IOException e) {
                    // nothing to do here
                }
            }
        }

        // no coordinates: fall back to the center of the country
        if (location == null) {
            // The second request is made only when the JSON reply gave no code at all. A code that
            // was present but missing from the table skips straight to the locale stage.
            if (countryCode == null) {
                // Reset so that, if the next request throws, the finally block below does not
                // close the first stage's stream a second time.
                json = null;
                try {
                    // The whole response body is taken as the country code. getLocationForCountry
                    // needs it to equal a listed two-letter upper-case code exactly, such as "FR",
                    // with no extra characters around it.
                    json = NetworkUtil.getInputStreamForUrl(" http://www.country-info.example/info/country");
                    // Each byte read is appended as one char, which is enough for the ASCII
                    // letters of a country code.
                    StringBuilder sb = new StringBuilder();
                    int ch;
                    // read returns -1 at end of stream, which ends the loop. An IOException part
                    // way through jumps to the handler before countryCode is assigned.
                    while ((ch = json.read()) != -1) {
                        sb.append((char) ch);
                    }
                    // Assigned only after the whole body has been read, so a partially read body
                    // is never used as a code.
                    countryCode = sb.toString();
                } catch (IOException e) {
                    // Leaves countryCode null, so the table lookup below is skipped and the locale
                    // stage decides the result.
                    e.printStackTrace();
                } finally {
                    // json is null here when the request itself failed. Otherwise it holds this
                    // stage's stream, thanks to the reset above.
                    if (json != null) {
                        try {
                            json.close();
                        } catch (IOException e) {
                            // nothing to do here
                        }
                    }
                }
            }

            // Null here means both code sources failed. getLocationForCountry would also return
            // null for it, so the guard only saves a call.
            if (countryCode != null) {
                // Returns null for a code the table does not list, which leaves location null for
                // the locale stage. Example: "DE" yields latitude 51.0 and longitude 9.0.
                location = getLocationForCountry(countryCode);
            }
        }

        // last resort: the country of the device locale
        if (location == null) {
            // Overwrites any code from the earlier stages, which by this point has already failed
            // to map to a location. The configuration is read on every lookup, so a locale change
            // between requests takes effect.
            countryCode = context.getResources().getConfiguration().locale.getCountry();
            // If the locale country has no table entry, location stays null and the method returns
            // null.
            if (countryCode != null) {
                location = getLocationForCountry(countryCode);
            }
        }

        // The same value is also left in the location field; the worker stores it there again
        // after this returns.
        return location;
    }

    /**
     * Starts an asynchronous lookup and returns at once. The result arrives later through the
     * listener, possibly as null.
     */
    public void request() {
        // Without a listener the result would have nowhere to go, so no thread and no network
        // request is started.
        if (listener == null) {
            return;
        }
        // While a worker is running, further calls are ignored and do not queue another lookup.
        // The single pending result goes to whichever listener is set when it is delivered.
        if (thread == null) {
            // The worker is an anonymous Runnable on a plain Thread, so it holds this provider,
            // and through it the context, until getLocation returns.
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // All blocking network work happens here, off the thread that called request.
                    final Location result = getLocation();
                    // Stores the result in the shared field; getLocation has already set the field
                    // to this same value.
                    location = result;
                    // Cleared before posting, so a request made from inside the listener callback
                    // starts a fresh lookup instead of being ignored.
                    thread = null;
                    // Hands delivery to AppUtil.runOnUiThread so the listener is not called on the
                    // worker. result is a final local, so the value captured here is delivered,
                    // not whatever the field holds later.
                    AppUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked at delivery time because setLocationListener may have
                            // replaced or cleared the listener while the lookup was running.
                            if (listener != null) {
                                // Called once per worker that was started, with the result that
                                // may be null.
                                listener.onLocationSet(result);
                            }
                        }
                    });
                }
            });
            // Started only after the field is assigned, so this assignment cannot overwrite the
            // worker's own later reset of the field to null.
            thread.start();
        }
    }

    /**
     * Maps an exact two-letter country code to a fixed point, creating a new Location with
     * provider "geoip" on every call, so a caller may change the returned object without affecting
     * later lookups. Matching is case-sensitive and covers the whole string: "de", " DE" or "DEU"
     * return null, as does null or any unlisted code. It touches no shared state, so any thread
     * may call it.
     */
    private static Location getLocationForCountry(String countryCode) {
        Location l = null;
        // Handled first because every later branch calls equals on the code, which would throw on
        // null.
        if (countryCode == null) {
            l = null;
        } else if (countryCode.equals("AL")) {
            l = new Location("geoip");
            l.setLatitude(41.0);
            l.setLongitude(20.0);
        } else if (countryCode.equals("DZ")) {
            l = new Location("geoip");
            l.setLatitude(28.0);
            l.setLongitude(3.0);
        } else if (countryCode.equals("AS")) {
            l = new Location("geoip");
            l.setLatitude(-14.3333);
            l.setLongitude(-170.0);
        } else if (countryCode.equals("AD")) {
            l = new Location("geoip");
            l.setLatitude(42.5);
            l.setLongitude(1.6);
        } else if (countryCode.equals("AO")) {
            l = new Location("geoip");
            l.setLatitude(-12.5);
            l.setLongitude(18.5);
        } else if (countryCode.equals("AI")) {
            l = new Location("geoip");
            l.setLatitude(18.25);
            l.setLongitude(-63.1667);
        } else if (countryCode.equals("AQ")) {
            l = new Location("geoip");
            l.setLatitude(-90.0);
            l.setLongitude(0.0);
        } else if (countryCode.equals("AG")) {
            l = new Location("geoip");
            l.setLatitude(17.05);
            l.setLongitude(-61.8);
        } else if (countryCode.equals("AR")) {
            l = new Location("geoip");
            l.setLatitude(-34.0);
            l.setLongitude(-64.0);
        } else if (countryCode.equals("AM")) {
            l = new Location("geoip");
            l.setLatitude(40.0);
            l.setLongitude(45.0);
        } else if (countryCode.equals("AW")) {
            l = new Location("geoip");
            l.setLatitude(12.5);
            l.setLongitude(-69.9667);
        } else if (countryCode.equals("AU")) {
            l = new Location("geoip");
            l.setLatitude(-27.0);
            l.setLongitude(133.0);
        } else if (countryCode.equals("AT")) {
            l = new Location("geoip");
            l.setLatitude(47.3333);
            l.setLongitude(13.3333);
        } else if (countryCode.equals("AZ")) {
            l = new Location("geoip");
            l.setLatitude(40.5);
            l.setLongitude(47.5);
        } else if (countryCode.equals("BS")) {
            l = new Location("geoip");
            l.setLatitude(24.25);
            l.setLongitude(-76.0);
        } else if (countryCode.equals("BH")) {
            l = new Location("geoip");
            l.setLatitude(26.0);
            l.setLongitude(50.55);
        } else if (countryCode.equals("BD")) {
            l = new Location("geoip");
            l.setLatitude(24.0);
            l.setLongitude(90.0);
        } else if (countryCode.equals("BB")) {
            l = new Location("geoip");
            l.setLatitude(13.1667);
            l.setLongitude(-59.5333);
        } else if (countryCode.equals("BY")) {
            l = new Location("geoip");
            l.setLatitude(53.0);
            l.setLongitude(28.0);
        } else if (countryCode.equals("BE")) {
            l = new Location("geoip");
            l.setLatitude(50.8333);
            l.setLongitude(4.0);
        } else if (countryCode.equals("BZ")) {
            l = new Location("geoip");
            l.setLatitude(17.25);
            l.setLongitude(-88.75);
        } else if (countryCode.equals("BJ")) {
            l = new Location("geoip");
            l.setLatitude(9.5);
            l.setLongitude(2.25);
        } else if (countryCode.equals("BM")) {
            l = new Location("geoip");
            l.setLatitude(32.3333);
            l.setLongitude(-64.75);
        } else if (countryCode.equals("BT")) {
            l = new Location("geoip");
            l.setLatitude(27.5);
            l.setLongitude(90.5);
        } else if (countryCode.equals("BO")) {
            l = new Location("geoip");
            l.setLatitude(-17.0);
            l.setLongitude(-65.0);
        } else if (countryCode.equals("BA")) {
            l = new Location("geoip");
            l.setLatitude(44.0);
            l.setLongitude(18.0);
        } else if (countryCode.equals("BW")) {
            l = new Location("geoip");
            l.setLatitude(-22.0);
            l.setLongitude(24.0);
        } else if (countryCode.equals("BV")) {
            l = new Location("geoip");
            l.setLatitude(-54.4333);
            l.setLongitude(3.4);
        } else if (countryCode.equals("BR")) {
            l = new Location("geoip");
            l.setLatitude(-10.0);
            l.setLongitude(-55.0);
        } else if (countryCode.equals("IO")) {
            l = new Location("geoip");
            l.setLatitude(-6.0);
            l.setLongitude(71.5);
        } else if (countryCode.equals("BN")) {
            l = new Location("geoip");
            l.setLatitude(4.5);
            l.setLongitude(114.6667);
        } else if (countryCode.equals("BG")) {
            l = new Location("geoip");
            l.setLatitude(43.0);
            l.setLongitude(25.0);
        } else if (countryCode.equals("BF")) {
            l = new Location("geoip");
            l.setLatitude(13.0);
            l.setLongitude(-2.0);
        } else if (countryCode.equals("BI")) {
            l = new Location("geoip");
            l.setLatitude(-3.5);
            l.setLongitude(30.0);
        } else if (countryCode.equals("KH")) {
            l = new Location("geoip");
            l.setLatitude(13.0);
            l.setLongitude(105.0);
        } else if (countryCode.equals("CM")) {
            l = new Location("geoip");
            l.setLatitude(6.0);
            l.setLongitude(12.0);
        } else if (countryCode.equals("CA")) {
            l = new Location("geoip");
            l.setLatitude(60.0);
            l.setLongitude(-95.0);
        } else if (countryCode.equals("CV")) {
            l = new Location("geoip");
            l.setLatitude(16.0);
            l.setLongitude(-24.0);
        } else if (countryCode.equals("KY")) {
            l = new Location("geoip");
            l.setLatitude(19.5);
            l.setLongitude(-80.5);
        } else if (countryCode.equals("CF")) {
            l = new Location("geoip");
            l.setLatitude(7.0);
            l.setLongitude(21.0);
        } else if (countryCode.equals("TD")) {
            l = new Location("geoip");
            l.setLatitude(15.0);
            l.setLongitude(19.0);
        } else if (countryCode.equals("CL")) {
            l = new Location("geoip");
            l.setLatitude(-30.0);
            l.setLongitude(-71.0);
        } else if (countryCode.equals("CN")) {
            l = new Location("geoip");
            l.setLatitude(35.0);
            l.setLongitude(105.0);
        } else if (countryCode.equals("CX")) {
            l = new Location("geoip");
            l.setLatitude(-10.5);
            l.setLongitude(105.6667);
        } else if (countryCode.equals("CC")) {
            l = new Location("geoip");
            l.setLatitude(-12.5);
            l.setLongitude(96.8333);
        } else if (countryCode.equals("CO")) {
            l = new Location("geoip");
            l.setLatitude(4.0);
            l.setLongitude(-72.0);
        } else if (countryCode.equals("KM")) {
            l = new Location("geoip");
            l.setLatitude(-12.1667);
            l.setLongitude(44.25);
        } else if (countryCode.equals("CG")) {
            l = new Location("geoip");
            l.setLatitude(-1.0);
            l.setLongitude(15.0);
        } else if (countryCode.equals("CD")) {
            l = new Location("geoip");
            l.setLatitude(0.0);
            l.setLongitude(25.0);
        } else if (countryCode.equals("CK")) {
            l = new Location("geoip");
            l.setLatitude(-21.2333);
            l.setLongitude(-159.7667);
        } else if (countryCode.equals("CR")) {
            l = new Location("geoip");
            l.setLatitude(10.0);
            l.setLongitude(-84.0);
        } else if (countryCode.equals("CI")) {
            l = new Location("geoip");
            l.setLatitude(8.0);
            l.setLongitude(-5.0);
        } else if (countryCode.equals("HR")) {
            l = new Location("geoip");
            l.setLatitude(45.1667);
            l.setLongitude(15.5);
        } else if (countryCode.equals("CU")) {
            l = new Location("geoip");
            l.setLatitude(21.5);
            l.setLongitude(-80.0);
        } else if (countryCode.equals("CY")) {
            l = new Location("geoip");
            l.setLatitude(35.0);
            l.setLongitude(33.0);
        } else if (countryCode.equals("CZ")) {
            l = new Location("geoip");
            l.setLatitude(49.75);
            l.setLongitude(15.5);
        } else if (countryCode.equals("DK")) {
            l = new Location("geoip");
            l.setLatitude(56.0);
            l.setLongitude(10.0);
        } else if (countryCode.equals("DJ")) {
            l = new Location("geoip");
            l.setLatitude(11.5);
            l.setLongitude(43.0);
        } else if (countryCode.equals("DM")) {
            l = new Location("geoip");
            l.setLatitude(15.4167);
            l.setLongitude(-61.3333);
        } else if (countryCode.equals("DO")) {
            l = new Location("geoip");
            l.setLatitude(19.0);
            l.setLongitude(-70.6667);
        } else if (countryCode.equals("EC")) {
            l = new Location("geoip");
            l.setLatitude(-2.0);
            l.setLongitude(-77.5);
        } else if (countryCode.equals("EG")) {
            l = new Location("geoip");
            l.setLatitude(27.0);
            l.setLongitude(30.0);
        } else if (countryCode.equals("SV")) {
            l = new Location("geoip");
            l.setLatitude(13.8333);
            l.setLongitude(-88.9167);
        } else if (countryCode.equals("GQ")) {
            l = new Location("geoip");
            l.setLatitude(2.0);
            l.setLongitude(10.0);
        } else if (countryCode.equals("ER")) {
            l = new Location("geoip");
            l.setLatitude(15.0);
            l.setLongitude(39.0);
        } else if (countryCode.equals("EE")) {
            l = new Location("geoip");
            l.setLatitude(59.0);
            l.setLongitude(26.0);
        } else if (countryCode.equals("ET")) {
            l = new Location("geoip");
            l.setLatitude(8.0);
            l.setLongitude(38.0);
        } else if (countryCode.equals("FK")) {
            l = new Location("geoip");
            l.setLatitude(-51.75);
            l.setLongitude(-59.0);
        } else if (countryCode.equals("FO")) {
            l = new Location("geoip");
            l.setLatitude(62.0);
            l.setLongitude(-7.0);
        } else if (countryCode.equals("FJ")) {
            l = new Location("geoip");
            l.setLatitude(-18.0);
            l.setLongitude(175.0);
        } else if (countryCode.equals("FI")) {
            l = new Location("geoip");
            l.setLatitude(64.0);
            l.setLongitude(26.0);
        } else if (countryCode.equals("FR")) {
            l = new Location("geoip");
            l.setLatitude(46.0);
            l.setLongitude(2.0);
        } else if (countryCode.equals("GF")) {
            l = new Location("geoip");
            l.setLatitude(4.0);
            l.setLongitude(-53.0);
        } else if (countryCode.equals("PF")) {
            l = new Location("geoip");
            l.setLatitude(-15.0);
            l.setLongitude(-140.0);
        } else if (countryCode.equals("TF")) {
            l = new Location("geoip");
            l.setLatitude(-43.0);
            l.setLongitude(67.0);
        } else if (countryCode.equals("GA")) {
            l = new Location("geoip");
            l.setLatitude(-1.0);
            l.setLongitude(11.75);
        } else if (countryCode.equals("GM")) {
            l = new Location("geoip");
            l.setLatitude(13.4667);
            l.setLongitude(-16.5667);
        } else if (countryCode.equals("GE")) {
            l = new Location("geoip");
            l.setLatitude(42.0);
            l.setLongitude(43.5);
        } else if (countryCode.equals("DE")) {
            l = new Location("geoip");
            l.setLatitude(51.0);
            l.setLongitude(9.0);
        } else if (countryCode.equals("GH")) {
            l = new Location("geoip");
            l.setLatitude(8.0);
            l.setLongitude(-2.0);
        } else if (countryCode.equals("GI")) {
            l = new Location("geoip");
            l.setLatitude(36.1833);
            l.setLongitude(-5.3667);
        } else if (countryCode.equals("GR")) {
            l = new Location("geoip");
            l.setLatitude(39.0);
            l.setLongitude(22.0);
        } else if (countryCode.equals("GL")) {
            l = new Location("geoip");
            l.setLatitude(72.0);
            l.setLongitude(-40.0);
        } else if (countryCode.equals("GD")) {
            l = new Location("geoip");
            l.setLatitude(12.1167);
            l.setLongitude(-61.6667);
        } else if (countryCode.equals("GP")) {
            l = new Location("geoip");
            l.setLatitude(16.25);
            l.setLongitude(-61.5833);
        } else if (countryCode.equals("GU")) {
            l = new Location("geoip");
            l.setLatitude(13.4667);
            l.setLongitude(144.7833);
        } else if (countryCode.equals("GT")) {
            l = new Location("geoip");
            l.setLatitude(15.5);
            l.setLongitude(-90.25);
        } else if (countryCode.equals("GG")) {
            l = new Location("geoip");
            l.setLatitude(49.5);
            l.setLongitude(-2.56);
        } else if (countryCode.equals("GN")) {
            l = new Location("geoip");
            l.setLatitude(11.0);
            l.setLongitude(-10.0);
        } else if (countryCode.equals("GW")) {
            l = new Location("geoip");
            l.setLatitude(12.0);
            l.setLongitude(-15.0);
        } else if (countryCode.equals("GY")) {
            l = new Location("geoip");
            l.setLatitude(5.0);
            l.setLongitude(-59.0);
        } else if (countryCode.equals("HT")) {
            l = new Location("geoip");
            l.setLatitude(19.0);
            l.setLongitude(-72.4167);
        } else if (countryCode.equals("HM")) {
            l = new Location("geoip");
            l.setLatitude(-53.1);
            l.setLongitude(72.5167);
        } else if (countryCode.equals("VA")) {
            l = new Location("geoip");
            l.setLatitude(41.9);
            l.setLongitude(12.45);
        } else if (countryCode.equals("HN")) {
            l = new Location("geoip");
            l.setLatitude(15.0);
            l.setLongitude(-86.5);
        } else if (countryCode.equals("HK")) {
            l = new Location("geoip");
            l.setLatitude(22.25);
            l.setLongitude(114.1667);
        } else if (countryCode.equals("HU")) {
            l = new Location("geoip");
            l.setLatitude(47.0);
            l.setLongitude(20.0);
        } else if (countryCode.equals("IS")) {
            l = new Location("geoip");
            l.setLatitude(65.0);
            l.setLongitude(-18.0);
        } else if (countryCode.equals("IN")) {
            l = new Location("geoip");
            l.setLatitude(20.0);
            l.setLongitude(77.0);
        } else if (countryCode.equals("ID")) {
            l = new Location("geoip");
            l.setLatitude(-5.0);
            l.setLongitude(120.0);
        } else if (countryCode.equals("IR")) {
            l = new Location("geoip");
            l.setLatitude(32.0);
            l.setLongitude(53.0);
        } else if (countryCode.equals("IQ")) {
            l = new Location("geoip");
            l.setLatitude(33.0);
            l.setLongitude(44.0);
        } else if (countryCode.equals("IE")) {
            l = new Location("geoip");
            l.setLatitude(53.0);
            l.setLongitude(-8.0);
        } else if (countryCode.equals("IM")) {
            l = new Location("geoip");
            l.setLatitude(54.23);
            l.setLongitude(-4.55);
        } else if (countryCode.equals("IL")) {
            l = new Location("geoip");
            l.setLatitude(31.5);
            l.setLongitude(34.75);
        } else if (countryCode.equals("IT")) {
            l = new Location("geoip");
            l.setLatitude(42.8333);
            l.setLongitude(12.8333);
        } else if (countryCode.equals("JM")) {
            l = new Location("geoip");
            l.setLatitude(18.25);
            l.setLongitude(-77.5);
        } else if (countryCode.equals("JP")) {
            l = new Location("geoip");
            l.setLatitude(36.0);
            l.setLongitude(138.0);
        } else if (countryCode.equals("JE")) {
            l = new Location("geoip");
            l.setLatitude(49.21);
            l.setLongitude(-2.13);
        } else if (countryCode.equals("JO")) {
            l = new Location("geoip");
            l.setLatitude(31.0);
            l.setLongitude(36.0);
        } else if (countryCode.equals("KZ")) {
            l = new Location("geoip");
            l.setLatitude(48.0);
            l.setLongitude(68.0);
        } else if (countryCode.equals("KE")) {
            l = new Location("geoip");
            l.setLatitude(1.0);
            l.setLongitude(38.0);
        } else if (countryCode.equals("KI")) {
            l = new Location("geoip");
            l.setLatitude(1.4167);
            l.setLongitude(173.0);
        } else if (countryCode.equals("KP")) {
            l = new Location("geoip");
            l.setLatitude(40.0);
            l.setLongitude(127.0);
        } else if (countryCode.equals("KR")) {
            l = new Location("geoip");
            l.setLatitude(37.0);
            l.setLongitude(127.5);
        } else if (countryCode.equals("KW")) {
            l = new Location("geoip");
            l.setLatitude(29.3375);
            l.setLongitude(47.6581);
        } else if (countryCode.equals("KG")) {
            l = new Location("geoip");
            l.setLatitude(41.0);
            l.setLongitude(75.0);
        } else if (countryCode.equals("LA")) {
            l = new Location("geoip");
            l.setLatitude(18.0);
            l.setLongitude(105.0);
        } else if (countryCode.equals("LV")) {
            l = new Location("geoip");
            l.setLatitude(57.0);
            l.setLongitude(25.0);
        } else if (countryCode.equals("LB")) {
            l = new Location("geoip");
            l.setLatitude(33.8333);
            l.setLongitude(35.8333);
        } else if (countryCode.equals("LS")) {
            l = new Location("geoip");
            l.setLatitude(-29.5);
            l.setLongitude(28.5);
        } else if (countryCode.equals("LR")) {
            l = new Location("geoip");
            l.setLatitude(6.5);
            l.setLongitude(-9.5);
        } else if (countryCode.equals("LY")) {
            l = new Location("geoip");
            l.setLatitude(25.0);
            l.setLongitude(17.0);
        } else if (countryCode.equals("LI")) {
            l = new Location("geoip");
            l.setLatitude(47.1667);
            l.setLongitude(9.5333);
        } else if (countryCode.equals("LT")) {
            l = new Location("geoip");
            l.setLatitude(56.0);
            l.setLongitude(24.0);
        } else if (countryCode.equals("LU")) {
            l = new Location("geoip");
            l.setLatitude(49.75);
            l.setLongitude(6.1667);
        } else if (countryCode.equals("MO")) {
            l = new Location("geoip");
            l.setLatitude(22.1667);
            l.setLongitude(113.55);
        } else if (countryCode.equals("MK")) {
            l = new Location("geoip");
            l.setLatitude(41.8333);
            l.setLongitude(22.0);
        } else if (countryCode.equals("MG")) {
            l = new Location("geoip");
            l.setLatitude(-20.0);
            l.setLongitude(47.0);
        } else if (countryCode.equals("MW")) {
            l = new Location("geoip");
            l.setLatitude(-13.5);
            l.setLongitude(34.0);
        } else if (countryCode.equals("MY")) {
            l = new Location("geoip");
            l.setLatitude(2.5);
            l.setLongitude(112.5);
        } else if (countryCode.equals("MV")) {
            l = new Location("geoip");
            l.setLatitude(3.25);
            l.setLongitude(73.0);
        } else if (countryCode.equals("ML")) {
            l = new Location("geoip");
            l.setLatitude(17.0);
            l.setLongitude(-4.0);
        } else if (countryCode.equals("MT")) {
            l = new Location("geoip");
            l.setLatitude(35.8333);
            l.setLongitude(14.5833);
        } else if (countryCode.equals("MH")) {
            l = new Location("geoip");
            l.setLatitude(9.0);
            l.setLongitude(168.0);
        } else if (countryCode.equals("MQ")) {
            l = new Location("geoip");
            l.setLatitude(14.6667);
            l.setLongitude(-61.0);
        } else if (countryCode.equals("MR")) {
            l = new Location("geoip");
            l.setLatitude(20.0);
            l.setLongitude(-12.0);
        } else if (countryCode.equals("MU")) {
            l = new Location("geoip");
            l.setLatitude(-20.2833);
            l.setLongitude(57.55);
        } else if (countryCode.equals("YT")) {
            l = new Location("geoip");
            l.setLatitude(-12.8333);
            l.setLongitude(45.1667);
        } else if (countryCode.equals("MX")) {
            l = new Location("geoip");
            l.setLatitude(23.0);
            l.setLongitude(-102.0);
        } else if (countryCode.equals("FM")) {
            l = new Location("geoip");
            l.setLatitude(6.9167);
            l.setLongitude(158.25);
        } else if (countryCode.equals("MD")) {
            l = new Location("geoip");
            l.setLatitude(47.0);
            l.setLongitude(29.0);
        } else if (countryCode.equals("MC")) {
            l = new Location("geoip");
            l.setLatitude(43.7333);
            l.setLongitude(7.4);
        } else if (countryCode.equals("MN")) {
            l = new Location("geoip");
            l.setLatitude(46.0);
            l.setLongitude(105.0);
        } else if (countryCode.equals("ME")) {
            l = new Location("geoip");
            l.setLatitude(42.0);
            l.setLongitude(19.0);
        } else if (countryCode.equals("MS")) {
            l = new Location("geoip");
            l.setLatitude(16.75);
            l.setLongitude(-62.2);
        } else if (countryCode.equals("MA")) {
            l = new Location("geoip");
            l.setLatitude(32.0);
            l.setLongitude(-5.0);
        } else if (countryCode.equals("MZ")) {
            l = new Location("geoip");
            l.setLatitude(-18.25);
            l.setLongitude(35.0);
        } else if (countryCode.equals("MM")) {
            l = new Location("geoip");
            l.setLatitude(22.0);
            l.setLongitude(98.0);
        } else if (countryCode.equals("NA")) {
            l = new Location("geoip");
            l.setLatitude(-22.0);
            l.setLongitude(17.0);
        } else if (countryCode.equals("NR")) {
            l = new Location("geoip");
            l.setLatitude(-0.5333);
            l.setLongitude(166.9167);
        } else if (countryCode.equals("NP")) {
            l = new Location("geoip");
            l.setLatitude(28.0);
            l.setLongitude(84.0);
        } else if (countryCode.equals("NL")) {
            l = new Location("geoip");
            l.setLatitude(52.5);
            l.setLongitude(5.75);
        } else if (countryCode.equals("AN")) {
            l = new Location("geoip");
            l.setLatitude(12.25);
            l.setLongitude(-68.75);
        } else if (countryCode.equals("NC")) {
            l = new Location("geoip");
            l.setLatitude(-21.5);
            l.setLongitude(165.5);
        } else if (countryCode.equals("NZ")) {
            l = new Location("geoip");
            l.setLatitude(-41.0);
            l.setLongitude(174.0);
        } else if (countryCode.equals("NI")) {
            l = new Location("geoip");
            l.setLatitude(13.0);
            l.setLongitude(-85.0);
        } else if (countryCode.equals("NE")) {
            l = new Location("geoip");
            l.setLatitude(16.0);
            l.setLongitude(8.0);
        } else if (countryCode.equals("NG")) {
            l = new Location("geoip");
            l.setLatitude(10.0);
            l.setLongitude(8.0);
        } else if (countryCode.equals("NU")) {
            l = new Location("geoip");
            l.setLatitude(-19.0333);
            l.setLongitude(-169.8667);
        } else if (countryCode.equals("NF")) {
            l = new Location("geoip");
            l.setLatitude(-29.0333);
            l.setLongitude(167.95);
        } else if (countryCode.equals("MP")) {
            l = new Location("geoip");
            l.setLatitude(15.2);
            l.setLongitude(145.75);
        } else if (countryCode.equals("NO")) {
            l = new Location("geoip");
            l.setLatitude(62.0);
            l.setLongitude(10.0);
        } else if (countryCode.equals("OM")) {
            l = new Location("geoip");
            l.setLatitude(21.0);
            l.setLongitude(57.0);
        } else if (countryCode.equals("PK")) {
            l = new Location("geoip");
            l.setLatitude(30.0);
            l.setLongitude(70.0);
        } else if (countryCode.equals("PW")) {
            l = new Location("geoip");
            l.setLatitude(7.5);
            l.setLongitude(134.5);
        } else if (countryCode.equals("PS")) {
            l = new Location("geoip");
            l.setLatitude(32.0);
            l.setLongitude(35.25);
        } else if (countryCode.equals("PA")) {
            l = new Location("geoip");
            l.setLatitude(9.0);
            l.setLongitude(-80.0);
        } else if (countryCode.equals("PG")) {
            l = new Location("geoip");
            l.setLatitude(-6.0);
            l.setLongitude(147.0);
        } else if (countryCode.equals("PY")) {
            l = new Location("geoip");
            l.setLatitude(-23.0);
            l.setLongitude(-58.0);
        } else if (countryCode.equals("PE")) {
            l = new Location("geoip");
            l.setLatitude(-10.0);
            l.setLongitude(-76.0);
        } else if (countryCode.equals("PH")) {
            l = new Location("geoip");
            l.setLatitude(13.0);
            l.setLongitude(122.0);
        } else if (countryCode.equals("PN")) {
            l = new Location("geoip");
            l.setLatitude(-24.7);
            l.setLongitude(-127.4);
        } else if (countryCode.equals("PL")) {
            l = new Location("geoip");
            l.setLatitude(52.0);
            l.setLongitude(20.0);
        } else if (countryCode.equals("PT")) {
            l = new Location("geoip");
            l.setLatitude(39.5);
            l.setLongitude(-8.0);
        } else if (countryCode.equals("PR")) {
            l = new Location("geoip");
            l.setLatitude(18.25);
            l.setLongitude(-66.5);
        } else if (countryCode.equals("QA")) {
            l = new Location("geoip");
            l.setLatitude(25.5);
            l.setLongitude(51.25);
        } else if (countryCode.equals("RE")) {
            l = new Location("geoip");
            l.setLatitude(-21.1);
            l.setLongitude(55.6);
        } else if (countryCode.equals("RO")) {
            l = new Location("geoip");
            l.setLatitude(46.0);
            l.setLongitude(25.0);
        } else if (countryCode.equals("RU")) {
            l = new Location("geoip");
            l.setLatitude(60.0);
            l.setLongitude(100.0);
        } else if (countryCode.equals("RW")) {
            l = new Location("geoip");
            l.setLatitude(-2.0);
            l.setLongitude(30.0);
        } else if (countryCode.equals("SH")) {
            l = new Location("geoip");
            l.setLatitude(-15.9333);
            l.setLongitude(-5.7);
        } else if (countryCode.equals("KN")) {
            l = new Location("geoip");
            l.setLatitude(17.3333);
            l.setLongitude(-62.75);
        } else if (countryCode.equals("LC")) {
            l = new Location("geoip");
            l.setLatitude(13.8833);
            l.setLongitude(-61.1333);
        } else if (countryCode.equals("PM")) {
            l = new Location("geoip");
            l.setLatitude(46.8333);
            l.setLongitude(-56.3333);
        } else if (countryCode.equals("VC")) {
            l = new Location("geoip");
            l.setLatitude(13.25);
            l.setLongitude(-61.2);
        } else if (countryCode.equals("WS")) {
            l = new Location("geoip");
            l.setLatitude(-13.5833);
            l.setLongitude(-172.3333);
        } else if (countryCode.equals("SM")) {
            l = new Location("geoip");
            l.setLatitude(43.7667);
            l.setLongitude(12.4167);
        } else if (countryCode.equals("ST")) {
            l = new Location("geoip");
            l.setLatitude(1.0);
            l.setLongitude(7.0);
        } else if (countryCode.equals("SA")) {
            l = new Location("geoip");
            l.setLatitude(25.0);
            l.setLongitude(45.0);
        } else if (countryCode.equals("SN")) {
            l = new Location("geoip");
            l.setLatitude(14.0);
            l.setLongitude(-14.0);
        } else if (countryCode.equals("RS")) {
            l = new Location("geoip");
            l.setLatitude(44.0);
            l.setLongitude(21.0);
        } else if (countryCode.equals("SC")) {
            l = new Location("geoip");
            l.setLatitude(-4.5833);
            l.setLongitude(55.6667);
        } else if (countryCode.equals("SL")) {
            l = new Location("geoip");
            l.setLatitude(8.5);
            l.setLongitude(-11.5);
        } else if (countryCode.equals("SG")) {
            l = new Location("geoip");
            l.setLatitude(1.3667);
            l.setLongitude(103.8);
        } else if (countryCode.equals("SK")) {
            l = new Location("geoip");
            l.setLatitude(48.6667);
            l.setLongitude(19.5);
        } else if (countryCode.equals("SI")) {
            l = new Location("geoip");
            l.setLatitude(46.0);
            l.setLongitude(15.0);
        } else if (countryCode.equals("SB")) {
            l = new Location("geoip");
            l.setLatitude(-8.0);
            l.setLongitude(159.0);
        } else if (countryCode.equals("SO")) {
            l = new Location("geoip");
            l.setLatitude(10.0);
            l.setLongitude(49.0);
        } else if (countryCode.equals("ZA")) {
            l = new Location("geoip");
            l.setLatitude(-29.0);
            l.setLongitude(24.0);
        } else if (countryCode.equals("GS")) {
            l = new Location("geoip");
            l.setLatitude(-54.5);
            l.setLongitude(-37.0);
        } else if (countryCode.equals("ES")) {
            l = new Location("geoip");
            l.setLatitude(40.0);
            l.setLongitude(-4.0);
        } else if (countryCode.equals("LK")) {
            l = new Location("geoip");
            l.setLatitude(7.0);
            l.setLongitude(81.0);
        } else if (countryCode.equals("SD")) {
            l = new Location("geoip");
            l.setLatitude(15.0);
            l.setLongitude(30.0);
        } else if (countryCode.equals("SR")) {
            l = new Location("geoip");
            l.setLatitude(4.0);
            l.setLongitude(-56.0);
        } else if (countryCode.equals("SJ")) {
            l = new Location("geoip");
            l.setLatitude(78.0);
            l.setLongitude(20.0);
        } else if (countryCode.equals("SZ")) {
            l = new Location("geoip");
            l.setLatitude(-26.5);
            l.setLongitude(31.5);
        } else if (countryCode.equals("SE")) {
            l = new Location("geoip");
            l.setLatitude(62.0);
            l.setLongitude(15.0);
        } else if (countryCode.equals("CH")) {
            l = new Location("geoip");
            l.setLatitude(47.0);
            l.setLongitude(8.0);
        } else if (countryCode.equals("SY")) {
            l = new Location("geoip");
            l.setLatitude(35.0);
            l.setLongitude(38.0);
        } else if (countryCode.equals("TW")) {
            l = new Location("geoip");
            l.setLatitude(23.5);
            l.setLongitude(121.0);
        } else if (countryCode.equals("TJ")) {
            l = new Location("geoip");
            l.setLatitude(39.0);
            l.setLongitude(71.0);
        } else if (countryCode.equals("TZ")) {
            l = new Location("geoip");
            l.setLatitude(-6.0);
            l.setLongitude(35.0);
        } else if (countryCode.equals("TH")) {
            l = new Location("geoip");
            l.setLatitude(15.0);
            l.setLongitude(100.0);
        } else if (countryCode.equals("TL")) {
            l = new Location("geoip");
            l.setLatitude(-8.55);
            l.setLongitude(125.5167);
        } else if (countryCode.equals("TG")) {
            l = new Location("geoip");
            l.setLatitude(8.0);
            l.setLongitude(1.1667);
        } else if (countryCode.equals("TK")) {
            l = new Location("geoip");
            l.setLatitude(-9.0);
            l.setLongitude(-172.0);
        } else if (countryCode.equals("TO")) {
            l = new Location("geoip");
            l.setLatitude(-20.0);
            l.setLongitude(-175.0);
        } else if (countryCode.equals("TT")) {
            l = new Location("geoip");
            l.setLatitude(11.0);
            l.setLongitude(-61.0);
        } else if (countryCode.equals("TN")) {
            l = new Location("geoip");
            l.setLatitude(34.0);
            l.setLongitude(9.0);
        } else if (countryCode.equals("TR")) {
            l = new Location("geoip");
            l.setLatitude(39.0);
            l.setLongitude(35.0);
        } else if (countryCode.equals("TM")) {
            l = new Location("geoip");
            l.setLatitude(40.0);
            l.setLongitude(60.0);
        } else if (countryCode.equals("TC")) {
            l = new Location("geoip");
            l.setLatitude(21.75);
            l.setLongitude(-71.5833);
        } else if (countryCode.equals("TV")) {
            l = new Location("geoip");
            l.setLatitude(-8.0);
            l.setLongitude(178.0);
        } else if (countryCode.equals("UG")) {
            l = new Location("geoip");
            l.setLatitude(1.0);
            l.setLongitude(32.0);
        } else if (countryCode.equals("UA")) {
            l = new Location("geoip");
            l.setLatitude(49.0);
            l.setLongitude(32.0);
        } else if (countryCode.equals("AE")) {
            l = new Location("geoip");
            l.setLatitude(24.0);
            l.setLongitude(54.0);
        } else if (countryCode.equals("GB")) {
            l = new Location("geoip");
            l.setLatitude(54.0);
            l.setLongitude(-2.0);
        } else if (countryCode.equals("US")) {
            l = new Location("geoip");
            l.setLatitude(38.0);
            l.setLongitude(-97.0);
        } else if (countryCode.equals("UM")) {
            l = new Location("geoip");
            l.setLatitude(19.2833);
            l.setLongitude(166.6);
        } else if (countryCode.equals("UY")) {
            l = new Location("geoip");
            l.setLatitude(-33.0);
            l.setLongitude(-56.0);
        } else if (countryCode.equals("UZ")) {
            l = new Location("geoip");
            l.setLatitude(41.0);
            l.setLongitude(64.0);
        } else if (countryCode.equals("VU")) {
            l = new Location("geoip");
            l.setLatitude(-16.0);
            l.setLongitude(167.0);
        } else if (countryCode.equals("VE")) {
            l = new Location("geoip");
            l.setLatitude(8.0);
            l.setLongitude(-66.0);
        } else if (countryCode.equals("VN")) {
            l = new Location("geoip");
            l.setLatitude(16.0);
            l.setLongitude(106.0);
        } else if (countryCode.equals("VG")) {
            l = new Location("geoip");
            l.setLatitude(18.5);
            l.setLongitude(-64.5);
        } else if (countryCode.equals("VI")) {
            l = new Location("geoip");
            l.setLatitude(18.3333);
            l.setLongitude(-64.8333);
        } else if (countryCode.equals("WF")) {
            l = new Location("geoip");
            l.setLatitude(-13.3);
            l.setLongitude(-176.2);
        } else if (countryCode.equals("EH")) {
            l = new Location("geoip");
            l.setLatitude(24.5);
            l.setLongitude(-13.0);
        } else if (countryCode.equals("YE")) {
            l = new Location("geoip");
            l.setLatitude(15.0);
            l.setLongitude(48.0);
        } else if (countryCode.equals("ZM")) {
            l = new Location("geoip");
            l.setLatitude(-15.0);
            l.setLongitude(30.0);
        } else if (countryCode.equals("ZW")) {
            l = new Location("geoip");
            l.setLatitude(-20.0);
            l.setLongitude(30.0);
        } else if (countryCode.equals("AF")) {
            l = new Location("geoip");
            l.setLatitude(33.0);
            l.setLongitude(65.0);
        }
        // Null for null or any unmatched code, which getLocation treats as a failed stage before
        // moving on.
        return l;
    }
}
