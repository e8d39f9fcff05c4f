/*
 * Turns a Volley string response into a typed callback: the success listener parses the body with
 * Gson into cls, checks the status of a Result when verification is on, and routes the outcome to
 * onMySuccess or to onMyError. Errors carry either a negative local code or the server's own
 * status. The error listener maps any Volley transport failure to code -205. Subclasses supply the
 * two abstract callbacks, and VolleyRequest hands mSuccessListener and mErrorListener to each
 * request it builds.
 */
package com.obvavio.cdw.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.LoginActivity;
import com.obvavio.cdw.bean.model.Result;
import com.obvavio.cdw.config.ActivityPageManager;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.dialog.ServiceErrorDialog;

/**
 * vollery返回结果处理类
 */
public abstract class VolleyInterFace<T> {
    /**
     * 返回的用于解析的对象
     */
    private Class<T> cls;
    /**
     * Fallback message loaded from the error string resource by the two-argument constructor; used
     * for the locally generated error codes and for server errors that carry no info.
     */
    private String error;
    /**
     * 是否验证字段
     */
    private boolean isverify = true;

    /**
     * Field initializers run before this body, so the listeners passed here replace the built-in
     * parsing and error listeners.
     */
    public VolleyInterFace(Class<T> cls, Response.Listener<String> mSuccessListener, Response.ErrorListener mErrorListener) {
        this.cls = cls;
        this.mSuccessListener = mSuccessListener;
        this.mErrorListener = mErrorListener;
    }

    public VolleyInterFace(Class<T> cls, boolean isverify) {
        this.cls = cls;
        error = MyApplication.instance.getResources().getString(R.string.error);
        this.isverify = isverify;
    }

    public VolleyInterFace(Class<T> cls) {
        this(cls, true);
    }

    /**
     * 网络请求的success
     */
    public Response.Listener<String> mSuccessListener = new Response.Listener<String>() {
        @Override
        @SuppressWarnings("unchecked")
        public void onResponse(String response) {
            DebugUtility.showLog("====返回结果:" + response);
            Gson gson = new Gson();
            Object lr = null;
            try {
                lr = gson.fromJson(response, cls);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Unparseable JSON or a type mismatch ends here with code -203, and onMySuccess is
                // not called.
                onMyError(-203, error);
                return;
            }
            if (lr == null) {
                onMyError(-204, error);
                return;
            }
            // With verification on, cls must produce a Result, and any other type yields -202.
            // Status 200 succeeds, 100 maps to -200 and 500 maps to -201.
            if (isverify) {
                if (lr instanceof Result) {
                    Result rm = (Result) lr;
                    if (rm.getStatus() == 200) {
                        onMySuccess((T) lr);
                    } else {
                        if (rm.getStatus() == 100) {
                            onMyError(-200, "参数错误");
                        } else if (rm.getStatus() == 500) {
                            onMyError(-201, "接口调用失败");
                        } else if (rm.getStatus() == 300) {
                            // For status 300 neither callback runs. The session is cleared, and if
                            // an activity is in front, tapping the dialog opens the login screen
                            // and closes that activity.
                            final Activity activity = ActivityPageManager.getInstance().currentActivity();
                            MyApplication.instance.logout();
                            if (activity != null) {
                                ServiceErrorDialog.showSheet(activity, new ServiceErrorDialog.OnActionSheetSelected() {
                                            @Override
                                            public void onClick(int whichButton) {
                                                LoginActivity.create(activity, LoginActivity.BACK, activity.getClass().getName());
                                                activity.finish();
                                            }
                                        }, null
                                        , "登录已过期/已在其它终端登录").show();
                            }
                        } else {
                            // A status not matched above passes through with an empty info
                            // replaced by the fallback message, e.g. status 404 with no info
                            // becomes (404, error string).
                            if (TextUtils.isEmpty(rm.getInfo())) {
                                rm.setInfo(error);
                            }
                            onMyError(rm.getStatus(), rm.getInfo());
                        }
                    }
                } else {
                    onMyError(-202, error);
                }
            } else {
                // Without verification the parsed object is delivered as is; the cast holds
                // because Gson built it from cls.
                onMySuccess((T) lr);
            }
        }
    };
    /**
     * 网络请求的error
     */
    public Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError err) {
            DebugUtility.showLog("====错误结果:" + err.getMessage());
            onMyError(-205, error);
        }
    };

    public abstract void onMySuccess(T result);

    public abstract void onMyError(int errorNo, String strMsg);
}
