/*
 * Sends one form-encoded POST to the API host and reports the outcome to a listener on the main
 * thread. Callers chain addParam, addHeader and autoShowMsg, then call doPostTask. It adds
 * version, session, uuid and channel headers, builds the request from the accumulated builders and
 * enqueues it on the shared OkHttp client. A 200 reply must be JSON with an integer code: 0 means
 * success, anything else fail, and -100 also clears the stored session. endTask cancels the
 * pending call.
 */
package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 基于 OkHttp 的表单 POST 请求工具
 */
public class MyHttpUtil {
    /**
     * Last enqueued call, kept so endTask can cancel it; null until doPostTask runs.
     */
    private Call call;
    private Context mContext;
    /**
     * Set by doPostTask to the api.host system property, or the default host, followed by the
     * page.
     */
    private String hostUrl = "";
    private Request.Builder requestBuilder;
    private FormBody.Builder builder;
    /**
     * Bound to the main looper because OkHttp runs callbacks on a worker thread, and toasts and
     * listener code need the UI thread.
     */
    Handler handler;
    /**
     * Read when each posted Runnable runs; a code -100 reply toasts regardless.
     */
    private boolean showMsg = true;

    /**
     * Code 0 maps to success, other codes to fail with ret set to the code, a non-200 status or
     * unparseable body to serverError, and a network failure to error; onFinish follows each of
     * these.
     */
    public interface CallBackListener {
        void success(String msg, String data);

        void fail(int ret, String msg, String data);

        void serverError(Call call, Response response);

        void error(Call call, IOException e);

        void onFinish();
    }


    public MyHttpUtil(Context cxt) {
        this.mContext = cxt;
        handler = new Handler(Looper.getMainLooper());
        requestBuilder = new Request.Builder();
        builder = new FormBody.Builder();
    }

    /**
     * Null values are skipped: addParam("a", null).addParam("b", "1") posts only b=1. Returns this
     * for chaining.
     */
    public MyHttpUtil addParam(String key, String val) {
        if (val != null) builder.add(key, val);
        return this;
    }

    /**
     * OkHttp's addHeader appends, so a repeated name is sent with several values rather than
     * replaced.
     */
    public MyHttpUtil addHeader(String key, String val) {
        requestBuilder.addHeader(key, val);
        return this;
    }

    public void doPostTask(String page, CallBackListener listener) {
        this.hostUrl = System.getProperty("api.host", "http://api-server.example/") + page;
        doPostTask(listener);
    }

    private void doPostTask(CallBackListener listener) {
        try {
            // If this lookup throws, none of the four automatic headers is added, but the request
            // is still sent.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            addHeader("version", packageInfo.versionCode + "");
            // Values come from the user-info preferences and are empty strings when unset.
            addHeader("session-id", SpUtil.getStringValue(mContext, "user-info", "session_id", ""));
            addHeader("uuid", SpUtil.getStringValue(mContext, "user-info", "uuid", ""));
            // A failure here skips only the app-channel header.
            try {
                // 得到ApplicationInfo 对象
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                // 得到 Value
                String channel = appInfo.metaData.getString("UMENG_CHANNEL");
                addHeader("app-channel", channel);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Built from everything accumulated so far, so every addParam and addHeader call must come
        // before doPostTask.
        RequestBody body = builder.build();
        Request request = requestBuilder.url(hostUrl).post(body).build();
        OkHttpClient okHttpClient = SingleOkHttpClient.getSingle();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // endTask cancelled it on purpose: nothing to tell.
                if (call.isCanceled()) return;
                System.out.println("onFailure>>>>>>>>>>>>>>>");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showMsg)
                            Toast.makeText(mContext, "连接失败了~请检查网络或重试", Toast.LENGTH_SHORT).show();
                        // error is reported before onFinish.
                        listener.error(call, e);
                        listener.onFinish();
                    }
                });
                System.out.println(e.getStackTrace());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                int responseCode = response.code();
                System.out.println("api>>>>>>>>>>>>>>>" + hostUrl);
                final ResponseBody responseBody = response.body();
                // Only status 200 is parsed. Any other status, including 204, goes to serverError.
                if (responseCode == 200) {
                    // The body can be read only once; this text is the single copy used below.
                    final String responseText = responseBody.string();
                    System.out.println("json>>>>>>>>>>>>>>>" + responseText);
                    JSONObject json;
                    try {
                        json = JSONObject.parseObject(responseText);
                        // An empty body or a reply without code is no answer of the API either.
                        if (json == null || json.getInteger("code") == null) {
                            throw new JSONException("no code");
                        }
                    } catch (Exception e) {
                        System.out.println("返回数据不是json >>>>>>");
                        System.out.println(response.body());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.serverError(call, response);
                                listener.onFinish();
                                if (showMsg)
                                    Toast.makeText(mContext, "服务器出了些状况", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // Final copy needed for capture by the anonymous Runnable.
                    final JSONObject jsonObject = json;
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 发现登录信息错误的全局拦截
                                int code = jsonObject.getInteger("code");
                                if (code == 0) {
                                    listener.success(jsonObject.getString("msg"), jsonObject.getString("data"));
                                } else {
                                    // Clearing session_id makes the next request send an empty
                                    // session-id header.
                                    if (code == -100)
                                        SpUtil.setStringValue(mContext, "user-info", "session_id", "");
                                    listener.fail(code, jsonObject.getString("msg"), jsonObject.getString("data"));
                                    // Code -100 shows the server message even after
                                    // autoShowMsg(false).
                                    if (showMsg || code == -100)
                                        Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                                listener.onFinish();
                            }
                        });
                    }
                } else {
                    System.out.println("server responseCode = " + responseCode);
                    // Reads the error body only to print it.
                    System.out.println(response.body().string());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (showMsg)
                                Toast.makeText(mContext, "服务器出了些状况", Toast.LENGTH_SHORT).show();
                            listener.serverError(call, response);
                            listener.onFinish();
                        }
                    });
                }
            }
        });
    }

    /**
     * A cancelled call that ends in onFailure reports nothing, not even onFinish, because of the
     * isCanceled check.
     */
    public void endTask() {
        if (call != null)
            call.cancel();
    }

    /**
     * Example: autoShowMsg(false) suppresses toasts for every outcome except code -100.
     */
    public MyHttpUtil autoShowMsg(boolean show) {
        showMsg = show;
        return this;
    }
}
