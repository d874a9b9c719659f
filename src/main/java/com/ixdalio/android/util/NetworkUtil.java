package com.ixdalio.android.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class NetworkUtil {

	/**
	 * @return the body of a GET on the url as UTF-8 text, or null on any failure (no connection,
	 * a status other than 200)
	 */
	public static String makeHttpRequest(String url) {
		try {
			InputStream in = getInputStreamForUrl(url);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("IDMOBILE", "NetworkUtil.makeHttpRequest: " + url + " failed: " + e);
			return null;
		}
	}

	public static InputStream getInputStreamForUrl(String url) throws IOException {
		return getInputStreamForUrl(url, false);
	}

	/**
	 * Same as com.ixdalio.android.AppUtil.getInputStreamForUrl: 60 s timeouts, any status but 200
	 * is an IOException, and the body is unzipped only when zipped is true and the declared
	 * length is above 10 bytes. The caller must close the stream.
	 */
	public static InputStream getInputStreamForUrl(String url, boolean zipped) throws IOException {
		final int http_timeout_millis = 60 * 1000;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(http_timeout_millis);
		connection.setReadTimeout(http_timeout_millis);
		// HttpURLConnection would unzip a gzip body by itself: ask for it as the server sends it.
		connection.setRequestProperty("Accept-Encoding", "identity");
		int statusCode = connection.getResponseCode();
		if (statusCode != 200) {
			connection.disconnect();
			throw new IOException("statusCode=" + statusCode);
		}
		InputStream body = connection.getInputStream();
		return (zipped && connection.getContentLength() > 10) ? new GZIPInputStream(body) : body;
	}
}
