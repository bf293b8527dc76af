/*
 * Lazily builds one AppSingleton that holds a single Volley RequestQueue, and tags each request
 * added to it. getInstance is synchronized so that concurrent first calls still make only one
 * queue. The queue is built from the application context, so it does not hold on to an activity.
 */
package com.syvefen.audio_bible_en_ng;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue, made from the application context on first use.
 */
public class AppSingleton {

    private static AppSingleton appSingleton;
    private RequestQueue requestQueue;

    private AppSingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized AppSingleton getInstance(Context context) {
        if (appSingleton == null) {
            appSingleton = new AppSingleton(context);
        }
        return appSingleton;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }
}
