/*
 * Static helpers that read version data from the package manager and open a stream for an HTTP
 * GET. getInputStreamForUrl creates its own client for each call and returns a stream whose close
 * also shuts that client down, so callers must close the stream to release the connection.
 */
package com.ixdalio.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppUtil {
	
	public static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Return "" if package not found, - if no package info, nnnn if success
	 */
	public static final String readVersionCode(final Context context, final String packageName) {
		PackageInfo pi;
		String versionCode = "-";
		try {
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
			if (pi != null) {
				versionCode = String.valueOf(pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = "";
		}
		return versionCode;
	}	
	
	public static final String getVersionName(Context context) {
		PackageInfo pInfo;
		// Stays "" when the package manager cannot find this app's own package; the stack trace is
		// printed.
		String versionName = "";     
		try	{
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}	

	public static InputStream getInputStreamForUrl(final String url, final boolean zipped) throws IOException {
		// Connection and socket read timeouts are both 60 seconds.
		final int http_timeout_millis = 60 * 1000;
		
		HttpParams my_httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(my_httpParams, http_timeout_millis);
		HttpConnectionParams.setSoTimeout(my_httpParams, http_timeout_millis);
		final HttpClient httpClient = new DefaultHttpClient(my_httpParams);
		HttpGet get = new HttpGet(url);
		
		HttpResponse response = httpClient.execute(get);
		
		int statusCode = response.getStatusLine().getStatusCode();
		// Any status other than 200 shuts the client down before throwing, since no stream is
		// returned that could close it later.
		if (statusCode != 200) {
			httpClient.getConnectionManager().shutdown();
			throw new IOException("statusCode=" + statusCode);
		}
		
		
		Header h= response.getFirstHeader("Content-Length");
		int len = 0;
		try {
			// A missing header leaves h null, so this call throws; the catch keeps len at 0, as it
			// also does for a non-numeric value.
			len = Integer.parseInt(h.getValue());
		} catch(Exception ex) {
		}

		HttpEntity entity = response.getEntity();
		InputStream content = new FilterInputStream(entity.getContent()) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		// Decompresses only when zipped is set and Content-Length is above 10, so a response
		// without that header comes back raw even when zipped is true.
		return (zipped && (len > 10)) ? new GZIPInputStream(content) : content;
	}

}
