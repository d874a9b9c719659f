package com.ixdalio.android.moreapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.menus_manager.AppItemMenu;
import com.ixdalio.android.menus_manager.MenuAppsManager;

import java.util.List;

/**
 * The "more apps" popup: the list of our other apps that the more-apps web service gives for this
 * app and store (through MenuAppsManager), shown in a dialog where a tap opens the app's store
 * page.
 */
public class MoreappsManager {

	private final Activity activity;
	private final int store;

	private List<AppItemMenu> apps;
	private TaskListener loadListener;

	public MoreappsManager(Activity activity, int store, String gaTrackingId) {
		this.activity = activity;
		this.store = store;
	}

	public boolean isReady() {
		return apps != null && !apps.isEmpty();
	}

	/**
	 * Reads the list off the main thread, then reports on the main thread: onSucceed with the list,
	 * or onFailed when there is no app to show. The titles come from the app's resources, in the
	 * user's language.
	 */
	public void load(String language, TaskListener listener) {
		loadListener = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AppItemMenu> list = new MenuAppsManager(activity, store).getListApps();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						TaskListener listener = loadListener;
						if (listener == null) {
							return; // cancelled
						}
						loadListener = null;
						apps = list;
						if (isReady()) {
							listener.onSucceed(apps);
						} else {
							listener.onFailed("no apps");
						}
					}
				});
			}
		}).start();
	}

	public void showMoreapps() {
		String[] titles = new String[apps.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = apps.get(i).getTitleItem();
		}
		new AlertDialog.Builder(activity)
				.setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(apps.get(which).getIntentItem());
					}
				})
				.show();
	}

	public void cancel() {
		TaskListener listener = loadListener;
		loadListener = null;
		if (listener != null) {
			listener.onCancelled();
		}
	}
}
