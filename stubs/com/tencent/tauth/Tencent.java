/*
 * Stand-in for the QQ sign-in SDK (a sign-in service that can't be had here). It keeps no QQ session
 * of its own. login() opens the QQ authorisation for result with request code 11101; the result
 * that comes back (OK with extras openid and access_token, or cancelled) is handed to the listener
 * by onActivityResultData.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";

    private static Intent lastDelivered;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Always false in this stub, unlike the QQ SDK, which reports whether its stored session is
     * still valid.
     */
    public boolean isSessionValid() {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("app_id", appId).putExtra("scope", scope), REQUEST_LOGIN);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        lastDelivered = data;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("openid") && data.hasExtra("access_token")) {
            try {
                listener.onComplete(new JSONObject().put("openid", data.getStringExtra("openid"))
                        .put("access_token", data.getStringExtra("access_token")));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
        } else {
            listener.onError(new UiError(resultCode, "QQ授权失败", null));
        }
        return true;
    }

    /**
     * Hands on a result that onActivityResultData has not already delivered.
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == lastDelivered) {
            return false;
        }
        return onActivityResultData(REQUEST_LOGIN, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data, listener);
    }
}
