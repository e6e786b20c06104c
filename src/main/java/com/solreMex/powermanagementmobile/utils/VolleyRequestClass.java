/*
 * Builds one Volley RequestQueue on the first getInstance call and returns that same queue to
 * every later caller; getInstance is synchronized, so two threads cannot each create an instance.
 */
package com.solreMex.powermanagementmobile.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue, built on the application context.
 */
public class VolleyRequestClass {
    private static VolleyRequestClass mInstance;
    private final RequestQueue mRequestQueue;

    private VolleyRequestClass(Context context) {
        // The queue is built on the application context, so it does not keep alive whichever
        // Activity asked for it first.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyRequestClass getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyRequestClass(context);
        }
        return mInstance;
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }
}
