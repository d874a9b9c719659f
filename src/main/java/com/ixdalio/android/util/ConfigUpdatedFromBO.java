package com.ixdalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Class to implement when an app needs to get a set of parameters from a server,
 * and to store this set into the SharedPreferences
 */
public abstract class ConfigUpdatedFromBO<K> {

    static String KEY_PREFERENCES_TIMESTAMP = "timestamp";

    long MAX_INTERVAL;

    protected Context context;

    SharedPreferences sharedPreferences;
    boolean stateRestored;

    volatile K currentConfig;


    /**
     * getDefaultConfig()
     * @return an instance implementing K, with the default values
     */
    protected abstract K getDefaultConfig();

    /**
     * getUrlUpdateServer()
     * @return the URL of the server to get the configuration
     */
    protected abstract String getUrlUpdateServer();

    /**
     * parseStringIntoConfig(String)
     * @return an instance implementing K, if the string can be parse, null otherwise
     */
    protected abstract K parseStringIntoConfig(String stringConfig);

    /**
     * getPreferencesKey()
     * @return a key to identify the class
     */
    protected abstract String getPreferencesKey();

    /**
     * getIntervalFailedRequestInMillis()
     * @return the interval (in Milliseconds) between two tries to update the config
     * when the last one failed
     */
    protected abstract long getIntervalFailedRequestInMillis();

    /**
     * getIntervalSuccessRequestInMillis()
     * @return the interval (in Milliseconds) between two tries to update the config
     * when the last one succeeded
     */
    protected abstract long getIntervalSuccessRequestInMillis();

    public ConfigUpdatedFromBO(Context context){
        this.context = context;
        this.sharedPreferences = PreferencesUtil.getPreferences(context);
        this.stateRestored = false;
    }

    public void restoreStateIfNeeded(){

        if(!this.stateRestored) {

            // Set before the work below, so later calls return at once even while the first
            // refresh is still running.
            this.stateRestored = true;
            // Refresh times further ahead than this bound are pulled back in configNeedsUpdate.
            // For example, success 24 h and failure 1 h give 24 h.
            this.MAX_INTERVAL = Math.max(getIntervalSuccessHelper(), getIntervalFailureHelper());

            String storedConfig = retrieveConfigFromPreferences();
            // Gets null when nothing has been stored yet, so implementations must return null for
            // a null string.
            K config = parseStringIntoConfig(storedConfig);

            if (config != null) {
                this.currentConfig = config;
            } else {
                this.currentConfig = getDefaultConfigHelper();
            }

            // On first run no timestamp is stored, getNextRefreshTime returns 0, and a refresh
            // always starts.
            if (configNeedsUpdate()) {
                refreshConfigFromServer();
            }
        }
    }

    /**
     * Check if the config needs to be updated from the server
     *
     * @return true if the config is not up-to-date yet
     */
    boolean configNeedsUpdate(){

        long currentTime = System.currentTimeMillis();
        long refreshTime = getNextRefreshTime();

        // Strictly greater: when the current time equals the refresh time, no update is made yet.
        if(currentTime > refreshTime){
            return true;
        } else {
            // If the refreshTime is further away than MAX_INTERVAL, bring it back to MAX_INTERVAL
            if (refreshTime > currentTime + MAX_INTERVAL) {
                setNextRefreshDelay(MAX_INTERVAL);
            }
            return false;
        }
    }

    /**
     * Update the config from the server, and stores it into the SharedPreferences
     */
    void refreshConfigFromServer(){

        // Each call starts a new thread, and the request runs off the calling thread.
        // currentConfig is volatile, so getCurrentConfig sees a config set here.
        Thread updateServerConfig = new Thread(new Runnable() {
            @Override
            public void run() {

                String stringConfig = NetworkUtil.makeHttpRequest(getUrlUpdateServer());
                K config = parseStringIntoConfig(stringConfig);

                boolean success;
                if (config != null) {
                    success = true;
                    // The raw string is persisted only once it parses, so the next restore can
                    // rebuild the same config.
                    storeConfigIntoPreferences(stringConfig);
                    currentConfig = config;
                } else {
                    success = false;
                }


                if (success) {
                    setNextRefreshDelay(getIntervalSuccessHelper());
                } else {
                    // A failed request keeps the current config and schedules a retry after the
                    // failure interval.
                    setNextRefreshDelay(getIntervalFailureHelper());
                }
            }
        });
        updateServerConfig.start();
    }

    // Getters / Setters for the preference
    void setNextRefreshDelay(long delayInMillis){

        if (delayInMillis < 0){
            throw new IllegalStateException();
        }

        // Stored as an absolute time in milliseconds, not as the delay itself.
        long time = System.currentTimeMillis() + delayInMillis;
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        // The timestamp key is the class key plus "timestamp", and the config itself is stored
        // under the bare class key. Subclasses need distinct keys.
        editor.putLong(getPreferencesKey() + KEY_PREFERENCES_TIMESTAMP, time);
        boolean committed = editor.commit();
        if (!committed) {
            Log.e("IDMOBILE", "ConfigUpdatedFromBO.setNextRefreshDelay: error committing preferences, trying using apply()");
            editor.apply();
        }
    }

    long getNextRefreshTime(){
        return this.sharedPreferences.getLong(getPreferencesKey() + KEY_PREFERENCES_TIMESTAMP, 0);
    }

    String retrieveConfigFromPreferences(){
        return this.sharedPreferences.getString(getPreferencesKey(), null);
    }

    void storeConfigIntoPreferences(String config){
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(getPreferencesKey(), config);
        boolean committed = editor.commit();
        if (!committed) {
            Log.e("IDMOBILE", "ConfigUpdatedFromBO.storeConfigIntoPreferences: error committing preferences, trying using apply()");
            editor.apply();
        }
    }

    long getIntervalSuccessHelper(){
        long interval = getIntervalSuccessRequestInMillis();
        // Zero or negative intervals are rejected here, so setNextRefreshDelay only receives
        // positive delays from these helpers.
        if (interval <= 0){
            throw new IllegalStateException("Interval should be strictly positive");
        }
        return interval;
    }

    long getIntervalFailureHelper(){
        long interval = getIntervalFailedRequestInMillis();
        if (interval <= 0){
            throw new IllegalStateException("Interval should be strictly positive");
        }
        return interval;
    }

    K getDefaultConfigHelper(){
        K defaultConfig = getDefaultConfig();
        if (defaultConfig == null){
            throw new IllegalStateException("The default config should not be null");
        }
        return defaultConfig;
    }

    public K getCurrentConfig(){
        // Null until restoreStateIfNeeded has run.
        return this.currentConfig;
    }
}
