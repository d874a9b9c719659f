/*
 * Fetches one day's horoscope data for every sign on a background thread and keeps it in a shared
 * singleton. fetchData or fetchDataOtherDay start run(), which builds a checksummed GET request.
 * It tries a primary host, then a fallback host, and then the last good reply cached in
 * SharedPreferences. parseData splits the §-delimited reply into a hash, an ad id, a rating flag,
 * a date and Sign records appended to mvSigns, and run() then reports through IdataLoaded. Only
 * one worker runs at a time, guarded by mThread; a fetchData call for another language is queued
 * until the current run ends.
 */
package com.ixdalio.horoscopelib;

import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DataLoader implements Runnable
{
  private static DataLoader instance;
  private String mDate = "";

  /**
   * Day offset from today used for the request date; 0 means today, the only case whose reply is
   * written to the cache.
   */
  private int mDeltaDay = 0;

  /**
   * Replaced with a new empty Vector at the start of each fetch and filled by the worker thread,
   * so readers may see it empty or growing until notifyLoaded.
   */
  private Vector<Sign> mvSigns;
  private Random mRandom;
  /**
   * Static so getLang works without the instance; holds the language of the most recently started
   * fetch.
   */
  private static String mLang = "";
  private IdataLoaded mParent;
  /**
   * Non-null while a fetch runs; both fetch methods check it under the object lock, so only one
   * worker exists at a time.
   */
  private Thread mThread;
  private SharedPreferences mPrefs;
  /**
   * Sent with each request; fetchData loads it from preferences, a parsed reply replaces it, and a
   * reply without the OK prefix resets it to 0.
   */
  private String mHash = "0";
  /**
   * Queued request from fetchData; a later call overwrites an earlier one, so only the last is
   * started when the current fetch ends.
   */
  private String mPendingLang;
  private IdataLoaded mPendingParent;
  private SharedPreferences mPendingPrefs;
  /**
   * Parsed only from live replies, never from the cached copy.
   */
  private int mPubId;
  private boolean mRating = true;

  public interface IdataLoaded
  {
    /**
     * Called on the worker thread after each fetch; isError is true when no data could be parsed
     * or an exception occurred.
     */
    public abstract void notifyLoaded(boolean isError);
  }

  public boolean getMustRate()
  {
    return mRating;
  }

  public int getPubId()
  {
    return mPubId;
  }

  public static String getLang()
  {
    return mLang;
  }

  private DataLoader()
  {
    mRandom = new Random(System.currentTimeMillis());
  }

  public static synchronized DataLoader getInstance()
  {
    if (instance == null)
    {
      instance = new DataLoader();
    }

    return instance;
  }

  /**
   * Starts a fetch for today plus deltaDay and keeps the current mHash; a call made while a fetch
   * is running is dropped, not queued.
   */
  public synchronized void fetchDataOtherDay(IdataLoaded parent, String lang, SharedPreferences prefs, int deltaDay)
  {
    if (mThread == null)
    {
      mvSigns = new Vector<Sign>();

      mLang = lang;
      mPrefs = prefs;
      mParent = parent;
      mDeltaDay = deltaDay;
      mThread = new Thread(this);
      mThread.start();
    }
  }

  /**
   * A call made while a fetch runs for another language is recorded for run() to start later; a
   * call for the same language while running is dropped.
   */
  public synchronized void fetchData(IdataLoaded parent, String lang, SharedPreferences prefs)
  {
    if (mThread != null && !lang.equals(mLang))
    {
      mPendingLang = lang;
      mPendingParent = parent;
      mPendingPrefs = prefs;
    }
    else if (mThread == null)
    {
      mvSigns = new Vector<Sign>();

      mLang = lang;
      mPrefs = prefs;
      // A missing or empty stored hash is sent as 0.
      mHash = mPrefs.getString(HASH_DS, "0");
      if ((mHash == null) || (mHash.equals("")))
        mHash = "0";
      mParent = parent;
      mDeltaDay = 0;
      mThread = new Thread(this);
      mThread.start();
    }
  }

  /**
   * Returns the lowercase hex MD5 of the message bytes in the platform default charset, or an
   * empty string if MD5 is unavailable.
   */
  public String md5(String message)
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");

      md.update(message.getBytes());

      byte[] b = md.digest();

      String temp = "";
      StringBuffer resultNew = new StringBuffer();

      for (int i = 0; i < b.length; i++)
      {
        // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff instead
        // of a sign-extended int.
        temp = Integer.toHexString(b[i] & 0xff);

        // Pads single-digit values, so byte 0x0a gives 0a rather than a and every byte takes two
        // characters.
        if (temp.length() < 2)
        {
          temp = "0" + temp;
        }
        resultNew.append(temp);
      }

      return resultNew.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }

    return "";
  }

  public int getCurDeltaDay()
  {
    return mDeltaDay;
  }

  final String HASH_DS = "hashnew";

  @Override
  public void run()
  {
    HttpEntity entity = null;

    boolean notify = false;
    StringBuffer sb = new StringBuffer();

    try
    {
      String rnd = String.valueOf(Math.abs(mRandom.nextLong()));
      Calendar cal = Calendar.getInstance();
      if (mDeltaDay != 0)
      {
        // add rolls over into larger fields, so -1 on January 1 gives December 31 of the previous
        // year.
        cal.add(Calendar.DAY_OF_MONTH, mDeltaDay);
      }
      String year = "" + cal.get(Calendar.YEAR);
      // Calendar.MONTH is zero-based, hence +1; values are not zero-padded, so March 5 gives month
      // 3 and day 5.
      String month = "" + (cal.get(Calendar.MONTH) + 1);
      String day = "" + (cal.get(Calendar.DAY_OF_MONTH));
      // The checksum covers a fixed prefix, the nonce and the date parts in the same order as the
      // query sends them.
      String chk = md5("CHECKSUM_SALT_PLACEHOLDER" + rnd + year + month + day);

      String host = "data-primary.example";

      // zh and ru languages use the fallback host
      if (mLang.toLowerCase().startsWith("zh") || mLang.toLowerCase().startsWith("ru"))
        host = "data-fallback.example";
      String request = "http://" + host + "/horoscope_getDataAndAdType?lang=" + mLang + "&rd=" + rnd + "&chk=" + chk + "&day=" + day + "&month=" + month + "&year=" + year + "&os=android&rate=on" + "&hash=" + mHash;
      HttpResponse httpResponse = sendHttpRequest(request);
      // A null response means the request threw, so the same query is retried once on the fallback
      // host.
      if (httpResponse == null)
      {
        host = "data-fallback.example";
        request = "http://" + host + "/horoscope_getDataAndAdType?lang=" + mLang + "&rd=" + rnd + "&chk=" + chk + "&day=" + day + "&month=" + month + "&year=" + year + "&os=android&rate=on" + "&hash=" + mHash;
        httpResponse = sendHttpRequest(request);
      }
      // With no response or a non-200 status, the cached raw reply is reused; with no cache, sb
      // stays empty, parseData throws, and the caller gets an error.
      if (httpResponse == null || httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
      {
        if (mPrefs.getString("hdata", null) != null)
        {
          sb.append(mPrefs.getString("hdata", null));

        }
        else
          notify = true;
      }
      else
      {
        // Get hold of the response entity
        entity = httpResponse.getEntity();
        BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), "utf-8"));
        String line;
        while ((line = br.readLine()) != null)
        {
          sb.append(line).append("\n");
        }
      }

      // Only a successful parse for today stores the hash and the raw text, so fetches for other
      // days never overwrite the cache.
      if (parseData(sb.toString(), true))
      {
        if (mDeltaDay == 0)
        {
          mPrefs.edit().putString(HASH_DS, mHash).commit();
          mPrefs.edit().putString("hdata", sb.toString()).commit();
        }
      }
      else
      {
        // A reply lacking the date section makes parseData return false, so the cached text is
        // parsed instead without touching mPubId.
        parseData(mPrefs.getString("hdata", ""), false);
      }

    }
    catch (Exception e)
    {
      notify = true;
      e.printStackTrace();
    }
    finally
    {
      if (entity != null)
      {
        try
        {
          entity.consumeContent();
        }
        catch (Exception ignore)
        {
        }
      }
      // Captures the parent before the queued fetchData can replace mParent.
      IdataLoaded parent = mParent;
      synchronized (this)
      {
        // Clearing mThread under the lock lets the queued fetchData start a new worker; the
        // notification below happens after the lock is released.
        mThread = null;
        if (mPendingLang != null)
        {
          String lang = mPendingLang;
          mPendingLang = null;
          fetchData(mPendingParent, lang, mPendingPrefs);
        }
      }
      parent.notifyLoaded(notify);
    }
  }

  /**
   * Runs a blocking GET on a fresh client with 8-second connect and read timeouts, returning null
   * on a protocol or I/O failure instead of throwing.
   */
  private HttpResponse sendHttpRequest(String url)
  {
    HttpParams my_httpParams = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(my_httpParams, 8000);
    HttpConnectionParams.setSoTimeout(my_httpParams, 8000);
    // Prepare a request object
    HttpClient httpClient = new DefaultHttpClient(my_httpParams);
    HttpGet httpGet = new HttpGet(url);

    // Execute the request
    HttpResponse response = null;

    try
    {
      response = httpClient.execute(httpGet);
    }
    catch (ClientProtocolException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return response;
  }

  public Vector<Sign> getAllSings()
  {
    return mvSigns;
  }

  /**
   * Returns null for positions at or past the current size.
   */
  public Sign getSign(int pos)
  {
    if (pos < mvSigns.size())
      return mvSigns.elementAt(pos);
    else
      return null;
  }

  public class Sign
  {
    public String mt1;
    public String mt2;
    public String mt3;

    public String ms1;
    public String ms2;
    public String ms3;

    public void setValue(String val, int pos)
    {
      // Indices alternate between mt and ms fields: 0 sets mt1, 1 sets ms1, 2 sets mt2, and so on;
      // index 6 or above sets nothing.
      switch (pos)
      {
        case 0:
          mt1 = val;
          break;

        case 1:
          ms1 = val;
          break;

        case 2:
          mt2 = val;
          break;

        case 3:
          ms2 = val;
          break;

        case 4:
          mt3 = val;
          break;

        case 5:
          ms3 = val;
          break;
      }
    }
  }

  /**
   * Parses OK§hash§pubid§rating§date§sign§sign... For OK§h1§7§on§D§x|y^z|w it sets mHash to h1,
   * mPubId to 7, mRating to true and mDate to D. It adds one Sign with mt1 x, ms1 y, mt2 z and ms2
   * w, and returns true. It returns false when no § follows the rating field.
   */
  private boolean parseData(String sb, boolean getPub) throws Exception
  {
    if (sb.startsWith("OK§"))
    {
      sb = sb.substring(3);
      // Get hash code

      int idMarker = sb.indexOf("§");
      mHash = sb.substring(0, idMarker);
      sb = sb.substring(idMarker + 1);

      idMarker = sb.indexOf("§");
      //Here get pubid
      if (getPub)
      {
        try
        {
          if (idMarker == -1)
          {
            mPubId = Integer.parseInt(sb.substring(0, 1));
          }
          else
            mPubId = Integer.parseInt(sb.substring(0, idMarker));

          mPubId = Integer.parseInt(sb.substring(0, idMarker));
        }
        catch (Exception e2)
        {
        }
      }
      // Get rating
      sb = sb.substring(idMarker + 1);

      idMarker = sb.indexOf("§");

      // Read before the § check, so the rating is updated even when the method returns false.
      mRating = sb.startsWith("on");
      if (idMarker != -1)
      {
        sb = sb.substring(idMarker + 1);
        // Get date
        idMarker = sb.indexOf("§");
        mDate = sb.substring(0, idMarker);
        // The backslash makes § a literal in the regex; each resulting piece is one sign, split by
        // ^ into groups and by | into values.
        String[] titreSigne = sb.substring(idMarker + 1).split("\\§");

        for (int i = 0; i < titreSigne.length; i++)
        {
          String[] dec = null;
          dec = titreSigne[i].split("\\^");
          Sign sign = new Sign();
          int index = 0;
          for (int loop = 0; loop < dec.length; loop++)
          {

            String[] d = dec[loop].split("\\|");
            for (int loop2 = 0; loop2 < d.length; loop2++)
            {
              sign.setValue(d[loop2], index);
              index++;
            }
          }
          // Signs are appended in reply order, so getSign(0) is the first record after the date.
          mvSigns.add(sign);
        }
        return true;
      }

    }
    else
    {
      // Resets the hash in memory and in preferences before failing, so the next request sends
      // hash 0.
      mHash = "0";
      try
      {
        mPrefs.edit().putString(HASH_DS, mHash).commit();
      }
      catch (Exception e)
      {

      }
      throw new Exception("no data");

    }
    return false;
  }

  public String getDateString()
  {
    return mDate;
  }
}
