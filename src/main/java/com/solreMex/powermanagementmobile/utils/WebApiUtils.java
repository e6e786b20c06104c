/*
 * Sends GET and form POST requests through the request queue from VolleyRequestClass and reports
 * every outcome as a local broadcast with the action "com.powermgt.webrequest", never as a return
 * value. A caller's TAG travels in the broadcast as CALLTAG, so one receiver can tell calls apart.
 * Successful bodies are unwrapped from a JSON string first. Failures carry a fixed message and the
 * request URL.
 */
package com.solreMex.powermanagementmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class WebApiUtils {

    /**
     * Queues a GET for the given URL and returns at once.
     */
    public static void WebCall(final Context mContext, final String url, final String TAG) {
        StringRequest webRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is unwrapped before it is broadcast, so receivers get the inner text.
                onSuccess(unwrap(response), mContext, TAG);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error gets the same message text. The URL is sent as RetryURL so a
                // receiver can repeat the call.
                onError("No Network Connection",mContext,TAG,url);
            }
        }) {
        };
        // 10000 ms timeout and zero retries, so the backoff multiplier never takes effect.
        webRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets all GET requests be cancelled together through the queue's cancelAll.
        webRequest.setTag("POWERMGT_TAG");
        VolleyRequestClass.getInstance(mContext).getmRequestQueue().add(webRequest);

    }

    /**
     * Drops the quotes around the returned JSON string and one level of its escapes. Example: the
     * body "{\"Id\":1}" becomes {"Id":1}. A body that is no JSON string, such as an empty one, is
     * passed on as it is.
     */
    private static String unwrap(String response) {
        // The length check keeps a single quote character from being parsed.
        return response.length() > 1 && response.startsWith("\"")
                ? new Gson().fromJson(response, String.class) : response;
    }

    /**
     * A success broadcast carries successResponse and CALLTAG but no URL.
     */
    public static void onSuccess(String response, Context mContext, String TAG) {
        Intent intentSuccess = new Intent("com.powermgt.webrequest");
        intentSuccess.putExtra("successResponse", response);
        intentSuccess.putExtra("CALLTAG", TAG);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentSuccess);
    }

    /**
     * An error broadcast carries errorResponse, CALLTAG and RetryURL. A receiver can tell the
     * outcome by which key is present.
     */
    public static void onError(String response, Context mContext, String TAG,String url) {
        Intent intentErr = new Intent("com.powermgt.webrequest");
        intentErr.putExtra("errorResponse", response);
        intentErr.putExtra("CALLTAG", TAG);
        intentErr.putExtra("RetryURL", url);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentErr);
    }


    /**
     * Queues a POST whose body is Data sent as one form field.
     */
    public static void WebPost(final Context mContext, final String url, final String Data, final String TAG) {
        StringRequest webPostRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccess(unwrap(response), mContext, TAG);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError("No Network Connection",mContext,TAG,url);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the request body, with Data under the key
                // "MobileXml".
                Map<String, String> parma = new HashMap<>();
                parma.put("MobileXml", Data);
                return parma;
            }
        };

        // Same 10000 ms timeout and no retries as WebCall.
        webPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // POST requests get their own tag, so they can be cancelled apart from GETs.
        webPostRequest.setTag("POWERMGT_TAG_POST");
        VolleyRequestClass.getInstance(mContext).getmRequestQueue().add(webPostRequest);
    }
}
