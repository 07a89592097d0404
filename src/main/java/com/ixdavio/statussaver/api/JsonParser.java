package com.ixdavio.statussaver.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the params as a form to the url as soon as it is built, and hands the answer's JSON to the
 * listener on the main thread.
 */
public class JsonParser {
    private static RequestQueue queue;

    public JsonParser(Context context, final onResponceListener listener, String url, final HashMap<String, String> params) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    listener.onResponce(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError) {
                    listener.onTimeOutError();
                } else {
                    listener.onNoConnectionError();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        queue.add(request);
    }

    public interface onResponceListener {
        void onResponce(JSONObject response) throws JSONException;

        void onTimeOutError();

        void onNoConnectionError();
    }
}
