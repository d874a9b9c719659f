package com.ixdalio.bugreport;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a bug report as a GET request to the report web service, one request at a time. The
 * outcome is kept until the bound activity has consumed it, so a request that ends while no
 * listener is attached is shown at the next bind.
 */
public class ServiceSendRequest extends Service {

	public interface ServiceSendRequestListener {
		public void onResult(Boolean result);
	}

	public class LocalBinder extends Binder {
		public ServiceSendRequest getService() {
			return ServiceSendRequest.this;
		}
	}

	private final String baseURL = "http://reports.example/add_bugreport.php?";

	private final IBinder binder = new LocalBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ServiceSendRequestListener listener;
	private boolean requestActive;
	private Boolean result;
	private String messageError;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The report URL naming the app; the form appends its parameters with "&".
	 */
	public String getDefaultUrl() {
		return baseURL + "app=" + getPackageName();
	}

	public void setListener(ServiceSendRequestListener listener) {
		this.listener = listener;
	}

	public void removeListener() {
		listener = null;
	}

	public boolean isRequestActive() {
		return requestActive;
	}

	/**
	 * True when the last request was answered with HTTP 200, false when it failed, null when no
	 * outcome is waiting.
	 */
	public Boolean getResult() {
		return result;
	}

	public String getMessageError() {
		return messageError;
	}

	public void notifyResultConsumed() {
		result = null;
		messageError = null;
	}

	/**
	 * Called when the form closes: nobody waits for an outcome any more.
	 */
	public void onKill() {
		listener = null;
		stopSelf();
	}

	public void startRequest(final String url) {
		requestActive = true;
		result = null;
		messageError = null;
		new Thread() {
			@Override
			public void run() {
				String error = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						connection.setConnectTimeout(10000);
						connection.setReadTimeout(10000);
						int code = connection.getResponseCode();
						if (code != HttpURLConnection.HTTP_OK) {
							error = "HTTP " + code;
						}
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					Log.d("REPORT", "Service : request failed", e);
					error = String.valueOf(e.getMessage());
				}
				final String requestError = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						requestActive = false;
						result = requestError == null;
						messageError = requestError;
						if (listener != null) {
							listener.onResult(result);
						}
					}
				});
			}
		}.start();
	}

}
