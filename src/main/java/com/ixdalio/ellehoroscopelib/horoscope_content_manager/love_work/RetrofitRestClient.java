package com.ixdalio.ellehoroscopelib.horoscope_content_manager.love_work;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the love and work web service at baseUrl (R.string.url_webservice, ending with '/'). Answers
 * are kept in the given HTTP cache, and callbacks run on the main thread.
 */
public class RetrofitRestClient {

    public HoroscopeService horoscopeService;

    public RetrofitRestClient(Cache cache, String baseUrl) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().cache(cache).build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainThread.post(command);
                    }
                })
                .build();
        horoscopeService = retrofit.create(HoroscopeService.class);
    }
}
