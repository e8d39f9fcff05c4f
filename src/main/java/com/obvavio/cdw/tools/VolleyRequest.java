/*
 * Builds Volley string requests for GET and POST, with or without custom headers, wires them to
 * the listeners of a VolleyInterFace and queues them on the application's shared queue. Each
 * method first checks connectivity. It then cancels queued requests with the same tag, so only the
 * newest request for that tag reaches its callbacks, and applies a common timeout and retry
 * policy. The static stringRequest field holds the request built by the latest call to any method.
 */
package com.obvavio.cdw.tools;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.obvavio.cdw.R;
import com.obvavio.cdw.config.MyApplication;

import java.util.Map;

/**
 * vollery请求类型
 */
public class VolleyRequest {
    public static StringRequest stringRequest;

    /**
     * 普通访问网络
     *
     * @param mContext
     * @param url
     * @param tag
     * @param vif
     */
    public static void RequestGet(Context mContext, String url, String tag,
                                  VolleyInterFace<?> vif) {
        // When offline, this variant only shows a toast; unlike the other three it does not call
        // onMyError, so the callback receives nothing.
        if (!NetManager.isNetworkConnected(mContext)) {
            ToastUtils.showToast(mContext.getResources().getString(R.string.no_network_prompt));
        } else {
            // Cancelling by tag first means a repeated call, such as a second tap, supersedes the
            // earlier request instead of running alongside it.
            MyApplication.getHttpQueues().cancelAll(tag);
            stringRequest = new StringRequest(Request.Method.GET, url, vif.mSuccessListener,
                    vif.mErrorListener);
            // Volley's DefaultRetryPolicy grows the timeout by itself times the multiplier on each
            // retry, so the first try waits 10 s and the two retries wait 20 s and then 40 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000, 2, 1.0f));
            stringRequest.setTag(tag);
            stringRequest.setShouldCache(true);
            MyApplication.getHttpQueues().add(stringRequest);
        }
    }

    /**
     * 普通访问网络,可添加请求头
     *
     * @param mContext
     * @param url
     * @param tag
     * @param headParams
     * @param vif
     */
    public static void RequestAddHeadGet(Context mContext, String url, String tag,final Map<String, String> headParams,
                                         VolleyInterFace<?> vif) {
        if (!NetManager.isNetworkConnected(mContext)) {
            // When offline, the callback gets code -100 with the no-network message and nothing is
            // queued.
            vif.onMyError(-100,mContext.getResources().getString(R.string.no_network_prompt));
        } else {
            MyApplication.getHttpQueues().cancelAll(tag);
            // These entries are written into the caller's map, so the map must be non-null and
            // mutable, and the caller sees the added keys afterwards.
            headParams.put("If-Modified-Since", "0"); // 防止网络请求缓存
            headParams.put("Cache-Control", "no-cache"); // 防止获取本地缓存
            stringRequest = new StringRequest(Request.Method.GET, url, vif.mSuccessListener, vif.mErrorListener){
                // Volley sends exactly this map as the request headers, including the two cache
                // entries added above.
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headParams;
                };
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000, 2, 1.0f));
            stringRequest.setTag(tag);
            stringRequest.setShouldCache(true);
            MyApplication.getHttpQueues().add(stringRequest);
        }
    }

    /**
     * post访问网络
     *
     * @param url
     * @param tag
     * @param params
     * @param vif
     */
    public static void RequestPost(Context mContext, String url, String tag,final Map<String, String> params,
                                   VolleyInterFace<?> vif) {
        if (!NetManager.isNetworkConnected(mContext)) {
            vif.onMyError(-100,mContext.getResources().getString(R.string.no_network_prompt));
        } else {
            DebugUtility.showLog(url);
            MyApplication.getHttpQueues().cancelAll(tag);
            stringRequest = new StringRequest(Request.Method.POST, url, vif.mSuccessListener, vif.mErrorListener) {
                // Volley form-encodes this map into the POST body.
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    return params;
                }

            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000, 2, 1.0f));
            stringRequest.setTag(tag);
            stringRequest.setShouldCache(true);
            MyApplication.getHttpQueues().add(stringRequest);
        }
    }
    /**
     * post访问网络,可添加请求头
     *
     * @param url
     * @param tag
     * @param headParams
     * @param vif
     */
    public static void RequestAddHeadPost(Context mContext, String url, String tag,final Map<String, String> headParams,
                                          VolleyInterFace<?> vif) {
        if (!NetManager.isNetworkConnected(mContext)) {
            vif.onMyError(-100,mContext.getResources().getString(R.string.no_network_prompt));
        } else {
            MyApplication.getHttpQueues().cancelAll(tag);
            headParams.put("If-Modified-Since", "0"); // 防止网络请求缓存
            headParams.put("Cache-Control", "no-cache"); // 防止获取本地缓存
            // Only the headers are overridden here, so, unlike RequestPost, the body carries no
            // form parameters.
            stringRequest = new StringRequest(Request.Method.POST, url, vif.mSuccessListener, vif.mErrorListener){
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headParams;
                };
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000, 2, 1.0f));
            stringRequest.setTag(tag);
            stringRequest.setShouldCache(true);
            MyApplication.getHttpQueues().add(stringRequest);
        }
    }
}
