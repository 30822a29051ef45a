/*
 * Collects free-text feedback and posts it to the server's site/feedback endpoint. onInit binds
 * the submit button and text field and enables the action bar's up arrow, and mOnClick rejects
 * empty text. It then shows a blocking progress dialog while the request runs and reports the
 * outcome in a toast.
 */
package com.garvelin.mytodo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import utils.MyHttpUtil;

public class FeedbackActivity extends AppActivity {

    Button button;

    EditText content;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        button = (Button) this.findViewById(R.id.feedback_submit);
        content = (EditText) this.findViewById(R.id.feedback_content);

        button.setOnClickListener(this);
    }

    /**
     * The up arrow (android.R.id.home) closes this screen, and every other menu item goes to the
     * superclass.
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
    public void mOnClick(View v) {
        String contentStr = content.getText().toString();
        // TextUtils.isEmpty treats both null and "" as empty, so whitespace-only text such as "  "
        // passes this check and is sent.
        if (TextUtils.isEmpty(contentStr)) {
            toastShort("内容不能为空~");
            return;
        }

        final ProgressDialog dialog = ProgressDialog.show(this, "", "正在提交");
        // The dialog is made non-cancelable so the back key cannot dismiss it while the request is
        // in flight; only onFinish closes it.
        dialog.setCancelable(false);
        new MyHttpUtil(this)
                .addParam("content", contentStr)
                .autoShowMsg(false)
                .doPostTask("site/feedback", new MyHttpUtil.CallBackListener() {
                    @Override
                    public void success(String msg, String jsonData) {
                        toastLong(msg);
                    }

                    @Override
                    public void fail(int code, String msg, String jsonData) {
                        // Shows the raw code and message: code 2 with msg "x" gives
                        // "code=2>>msg=x".
                        toastShort("code=" + code + ">>msg=" + msg);
                    }


                    // serverError and error show no message of their own, so closing the dialog is
                    // left to onFinish.
                    @Override
                    public void serverError(Call call, Response response) {

                    }

                    @Override
                    public void error(Call call, IOException e) {

                    }

                    @Override
                    public void onFinish() {
                        dialog.cancel();
                    }
                });


    }


}
