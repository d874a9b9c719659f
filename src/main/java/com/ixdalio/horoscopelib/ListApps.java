/*
 * Shows a remote page of other apps in a WebView, with a wait toast shown at start. The URL is
 * built from the device language and country, the installed version code of the horoscope package,
 * and a page parameter. That parameter comes from the intent or defaults by store flavour. Link
 * clicks never navigate inside the view: only mogo:extlink: links are opened, through a VIEW
 * intent on the rest of the URL, after which the activity closes.
 */
package com.ixdalio.horoscopelib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class ListApps extends Activity
{
  private Toast mToast;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.moreapp);
    WebView wv;
    mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    mToast.setText(getResources().getString(R.string.wait));
    mToast.show();
    wv = (WebView)findViewById(R.id.webview);
    wv.setBackgroundColor(getResources().getColor(R.color.black));
    wv.setWebViewClient(new WebViewClient()
    {
      // Returning true for every URL blocks navigation inside the view; errors while starting the
      // intent are swallowed.
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        if (url.contains("mogo:extlink:"))
        {
          try
          {
            String nurl = url.substring(("mogo:extlink:").length());
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            viewIntent.setComponent(null);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setData(Uri.parse(nurl));
            ListApps.this.startActivity(viewIntent);
            finish();
          }
          catch (Exception ex)
          {
          }
        }

        return (true);
      }

    });

    String lang = getResources().getConfiguration().locale.getLanguage();

    String country = getResources().getConfiguration().locale.getCountry();

    String url;

    String version = readVersionCode("com.ixdalio.horoscope");

    // The two branches differ only in the default page parameter.
    if (MyHoroscopeActivity.AMAZON_VERSION)
    {
      String page = getIntent().getStringExtra("page");
      if (page == null)
        page = "p0=android-amazon-horoscope-free-header";
      url = "http://content.example/multipage?" + page + "&lang=" + lang + "&country=" + country + "&app=comidmobilehoroscope&ver=" + version + "&dev=android";
      wv.loadUrl(url);
    }
    else
    {
      String page = getIntent().getStringExtra("page");
      if (page == null)
        page = "p0=android-horoscope-free-header";
      url = "http://content.example/multipage?" + page + "&lang=" + lang + "&country=" + country + "&app=comidmobilehoroscope&ver=" + version + "&dev=android";
      wv.loadUrl(url);
    }

  }

  /**
   * Returns the package's versionCode as text, an empty string if the package is not installed, or
   * - if no package info comes back.
   */
  public String readVersionCode(String packageName)
  {
    String versionName = "-";

    try
    {

      PackageInfo packageinfo = getPackageManager().getPackageInfo(packageName, 0);

      if (packageinfo != null)
      {
        versionName = String.valueOf(packageinfo.versionCode);

      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      versionName = "";
    }

    return versionName;
  }

}
