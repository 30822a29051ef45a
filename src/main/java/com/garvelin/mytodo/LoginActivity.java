/*
 * Handles QQ sign-in and sign-out for cloud sync, with the "session_id" shared-preference string
 * as the login state: empty means logged out, anything else logged in. When logged in, onInit
 * fetches the QQ openid for display. When logged out, the login button starts the Tencent SDK
 * flow, and its result travels through onActivityResult into QQLoginListener and then
 * loginComplete. loginComplete posts the local OilRecord list with the QQ credentials, replaces
 * the local table with the server's records if any come back, stores the new session id and
 * switches the views. Logout only clears the stored id.
 */
package com.garvelin.mytodo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.garvelin.mytodo.db.DatabaseHelper;
import com.garvelin.mytodo.models.OilRecord;
import com.garvelin.mytodo.view.HookPoressDialog;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

import utils.MyHttpUtil;

public class LoginActivity extends BaseActivity {
    private Button loginBtn;

    private Button logoutBtn;

    private TextView notice;

    private TextView copy;

    private TextView openId;

    /**
     * The openid that is shown and copied to the clipboard; it is filled by the get-openid request
     * or by loginComplete and stays null until either has run.
     */
    private String openIdStr;

    private TextView version;

    private String sessionId;

    /**
     * Progress dialog created when QQ login starts; it is closed by the listener's error and
     * cancel callbacks and by the login request's callbacks.
     */
    private HookPoressDialog dialog;

    /**
     * True while the app/user/login request is in flight; loginComplete ignores further calls
     * until onFinish clears it.
     */
    private boolean logining = false;

    @Override
    public int getLayoutResource() {
        return R.layout.actvity_login;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // The up arrow enabled here is handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        loginBtn = (Button) this.findViewById(R.id.qq_login_btn);
        logoutBtn = (Button) this.findViewById(R.id.qq_logout_btn);
        notice = (TextView) this.findViewById(R.id.qq_login_notice);
        copy = (TextView) this.findViewById(R.id.login_copy_openid);
        openId = (TextView) this.findViewById(R.id.login_openid);
        version = (TextView) this.findViewById(R.id.login_version);
        try {
            // Shows the installed versionName; if the lookup fails, the exception is printed and
            // the view keeps its layout text.
            version.setText("版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The empty default means a fresh install reads as logged out.
        sessionId = getSPString("session_id", "");

        loginBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        copy.setOnClickListener(this);

        // Logged-out branch: logout, copy and the openid line are hidden and a skip link is
        // offered.
        if (TextUtils.isEmpty(sessionId)) {
            logoutBtn.setVisibility(View.GONE);
            copy.setVisibility(View.GONE);
            openId.setVisibility(View.GONE);
            notice.setText("您尚未登录无法保存云端，更换手机或卸载应用数据无法找回");
            // The view with id skin serves as a skip link that only closes this screen.
            TextView skip = (TextView) this.findViewById(R.id.skin);
            skip.setText("暂不登录，跳过");
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity.this.finish();
                }
            });
        } else {
            // Logged-in branch: the login button is hidden, and logout, copy and the openid line
            // keep their layout visibility.
            loginBtn.setVisibility(View.GONE);
            notice.setText("已开启云端同步");

            // Asks the server for the QQ openid so it can be displayed and copied.
            new MyHttpUtil(this).doPostTask("app/user/get-openid", new MyHttpUtil.CallBackListener() {
                @Override
                public void success(String msg, String jsonData) {
                    // The response data is a JSON object whose qq_openid field becomes openIdStr.
                    JSONObject object = JSONObject.parseObject(jsonData);
                    openIdStr = object.getString("qq_openid");
                    openId.setText("ID:" + openIdStr);
                }

                @Override
                public void fail(int code, String msg, String jsonData) {
                    toastLong(msg);
                }

                @Override
                public void serverError(Call call, Response response) {

                }

                @Override
                public void error(Call call, IOException e) {

                }

                @Override
                public void onFinish() {

                }
            });


        }
    }

    @Override
    public void mOnClick(View v) {
        // Handles clicks from the three views registered in onInit, chosen by view id.
        switch (v.getId()) {
            case R.id.qq_login_btn:
                // A new Tencent instance is created on each click from the app id and the
                // application context.
                Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                // When the SDK already holds a valid session the click does nothing: no login
                // starts and no dialog shows.
                if (!tencent.isSessionValid()) {
                    qqLoginListener = new QQLoginListener();
                    // Requests the "all" scope, and the login result comes back through
                    // onActivityResult, which hands it to this same listener.
                    tencent.login(this, "all", qqLoginListener);
                    dialog = new HookPoressDialog(this);
                    dialog.show("正在启动QQ登录");
                }
                break;
            case R.id.qq_logout_btn:
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
                normalDialog.setTitle("提示");
                normalDialog.setMessage("您已登录，是否退出?");
                normalDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logging out only clears the stored id and resets the views. No
                                // request is sent, local records stay in the database, and the
                                // skip link is not shown again.
                                setSPString("session_id", "");
                                loginBtn.setVisibility(View.VISIBLE);
                                logoutBtn.setVisibility(View.GONE);
                                copy.setVisibility(View.GONE);
                                openId.setVisibility(View.GONE);
                                notice.setText("登录后数据将存储到云端，更换设备找回记录更方便");
                            }
                        });
                normalDialog.setNegativeButton("取消",
                        null);

                normalDialog.show();

                break;
            case R.id.login_copy_openid:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    // Copies openIdStr as plain text, the value fetched in onInit or set by
                    // loginComplete.
                    ClipData mClipData = ClipData.newPlainText("Label", openIdStr);
                    cm.setPrimaryClip(mClipData);
                    toastShort("ID已复制，在输入框长按即可粘贴~");
                }
                break;
            default:
        }
    }

    void back() {
        finish();
    }

    QQLoginListener qqLoginListener;

    /**
     * Receives the Tencent SDK result. On success the result is an org.json object whose openid
     * and access_token fields are passed to loginComplete, and on an error or cancel the progress
     * dialog closes with a toast.
     */
    class QQLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            org.json.JSONObject json = (org.json.JSONObject) o;
            try {
                loginComplete(json.getString("openid"), json.getString("access_token"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            dialog.cancel();
            toastShort("登录失败");
        }

        @Override
        public void onCancel() {
            dialog.cancel();
            toastShort("登录取消");
        }
    }

    /**
     * Records the openid, then signs in to the app server with the QQ credentials, sends all local
     * records along, and on success syncs the table and switches the screen to the logged-in
     * state.
     */
    private void loginComplete(final String openid, String access_token) {
        openIdStr = openid;
        // A second call while a login request is in flight is ignored, so one authorization cannot
        // start two requests.
        if (!logining) {
            dialog.changeMsg("QQ授权成功，正在登录");
            logining = true;

            // All local records, from findAll with an empty second argument, are serialized to a
            // JSON string and sent as local_list.
            String localList = JSONObject.toJSONString(OilRecord.findAll(getApplicationContext(), ""));
            new MyHttpUtil(this)
                    .addParam("openid", openid)
                    .addParam("access_token", access_token)
                    .addParam("login_type", "qq")
                    .addParam("local_list", localList)
                    .doPostTask("app/user/login", new MyHttpUtil.CallBackListener() {
                        @Override
                        public void success(String msg, String jsonData) {

                            JSONObject object = JSONObject.parseObject(jsonData);
                            sessionId = object.getString("session_id");
                            List<OilRecord> list = JSONObject.parseArray(object.getJSONArray("list").toString(),
                                    OilRecord.class);

                            // Only a non-empty server list overwrites local data: the table is
                            // cleared and each server record is inserted with uploaded set to 1.
                            // An empty list leaves the local rows as they are.
                            if (list.size() > 0) {
                                //已有记录
                                DatabaseHelper db = DatabaseHelper.getDB(getApplicationContext());
                                db.delete(OilRecord.tableName(), null, null);
                                for (OilRecord oil : list) {
                                    ContentValues values = new ContentValues();
                                    values.put("uuid", oil.uuid);
                                    values.put("mileage", oil.mileage);
                                    values.put("money", oil.money);
                                    values.put("oil_at", oil.oil_at);
                                    values.put("is_full", oil.is_full);
                                    values.put("price", oil.price);
                                    values.put("create_at", oil.create_at);
                                    values.put("capacity", oil.capacity);
                                    values.put("uploaded", 1);
                                    values.put("remark", oil.remark);
                                    db.insert(OilRecord.tableName(), values);

                                }

                            }

                            // Storing the id flips the state that onInit reads, so the next time
                            // this screen opens it shows as logged in.
                            setSPString("session_id", sessionId);
                            dialog.finish("登录成功，已开启同步");
                            loginBtn.setVisibility(View.GONE);
                            logoutBtn.setVisibility(View.VISIBLE);
                            openId.setVisibility(View.VISIBLE);
                            openId.setText("ID:" + openid);
                            copy.setVisibility(View.VISIBLE);
                            findViewById(R.id.skin).setVisibility(View.GONE);
                            notice.setText("已开启云端同步");


                        }

                        @Override
                        public void fail(int code, String msg, String jsonData) {
                            toastLong(msg);
                            dialog.cancel();
                        }

                        // On a server or network failure the dialog closes without a message, and
                        // logining is reset in onFinish.
                        @Override
                        public void serverError(Call call, Response response) {
                            dialog.cancel();

                        }

                        @Override
                        public void error(Call call, IOException e) {

                            dialog.cancel();
                        }

                        // Clearing the guard here lets the user try again after any outcome.
                        @Override
                        public void onFinish() {
                            logining = false;
                        }
                    });


        }
    }

    private void uploadOriRecord(final String msg, final List<OilRecord> list) {


    }


    /**
     * The up arrow closes this screen, and every other menu item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the SDK with the listener registered at login, so the
        // SDK can dispatch its callbacks.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        // request code of the QQ login activity
        if (requestCode == 11101) {
            Tencent.handleResultData(data, qqLoginListener);
        }
    }
}
