package com.ixdalio.android;

/**
 * Outcome of a task that ends later: loading or showing an ad, loading the more-apps list.
 * onCancelled has an empty body, so a listener that never cancels need not write it.
 */
public abstract class TaskListener {

	public abstract void onSucceed(Object result);

	public abstract void onFailed(Object cause);

	public void onCancelled() {
	}
}
