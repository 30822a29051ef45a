/*
 * Shows one fuel record, chosen by the "id" extra, and lets the user delete or edit it. onResume
 * reloads the record each time, so returning from an edit in AddRecordActivity shows fresh values,
 * and a missing record closes the screen. Deleting asks for confirmation. When a session_id is
 * stored, deleting also needs a network connection and a successful server delete by the record's
 * uuid before deleteLocal removes the row and finishes.
 */
package com.garvelin.mytodo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garvelin.mytodo.db.DatabaseHelper;
import com.garvelin.mytodo.models.OilRecord;
import com.garvelin.mytodo.view.HookPoressDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import utils.DateUtil;
import utils.MyHttpUtil;

public class DetailActivity extends AppActivity{
    HookPoressDialog  hookPoressDialog;
    private OilRecord oilRecord;
    /**
     * Read once in onInit, then passed to findOne on every resume and to AddRecordActivity for
     * editing.
     */
    private Integer id;
    @Override
    public void onInit(Bundle savedInstanceState){
        super.onInit(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } // 显示左侧返回箭头
        id = getIntent().getIntExtra("id",0);
    }

    protected void onResume() {
        super.onResume();

       // Loaded here rather than in onInit so changes saved by AddRecordActivity appear when this
       // screen returns to the front.
       oilRecord = OilRecord.findOne(id,this);
        if(oilRecord == null){
            toastShort("记录不存在或已删除");
            finish();
            return;
        }
        // Buttons get their listeners only after a record is found.
        findViewById(R.id.detail_delete).setOnClickListener(this);
        findViewById(R.id.detail_edit).setOnClickListener(this);
        ((TextView)findViewById(R.id.detail_money)).setText("支出："+ oilRecord.money + "元");
        ((TextView)findViewById(R.id.detail_price)).setText("油价："+ oilRecord.price + "元/升");
        ((TextView)findViewById(R.id.detail_capacity)).setText("油量："+ oilRecord.capacity + "升");
        ((TextView)findViewById(R.id.detail_mileage)).setText("里程："+ oilRecord.mileage + "公里");
        ((TextView)findViewById(R.id.detail_oil_at)).setText("加油日期："+ DateUtil.timeFormatStr(oilRecord.oil_at,"yyyy-MM-dd"));
        ((TextView)findViewById(R.id.detail_create_at)).setText("录入日期："+ DateUtil.timeFormatStr(oilRecord.create_at,"yyyy-MM-dd HH:mm"));
        ((TextView)findViewById(R.id.detail_remark)).setText("备注："+ oilRecord.remark);
    }

    @Override
    public int getLayoutResource(){
        return R.layout.activity_detail;
    }

    public void mOnClick(View v){
        switch (v.getId()){
            case R.id.detail_delete:
                // A stored session_id marks sync as on. With sync on and no network, deletion is
                // refused before any dialog is shown.
                if(!getSPString("session_id","").equals("") && !isNetworkConnected(getApplicationContext())){
                    toastLong("您已开启同步，需要联网才能删除");
                }else {
                    AlertDialog.Builder normalDialog =
                            new AlertDialog.Builder(this);
                    normalDialog.setTitle("提示");
                    normalDialog.setMessage("是否删除?(如果已登录同步数据也将删除)");
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Without a session, only the local row is deleted. With a
                                    // session, the local row is deleted only after the server
                                    // delete succeeds. The progress dialog is closed either way;
                                    // on any failure both copies are kept.
                                    if (getSPString("session_id", "").equals("")) {
                                        deleteLocal(id);
                                    } else {
                                        hookPoressDialog = new HookPoressDialog(DetailActivity.this);
                                        hookPoressDialog.show("正在删除");
                                        new MyHttpUtil(getApplicationContext())
                                                .addParam("terminal_uuid", oilRecord.uuid)
                                                .doPostTask("app/oil-record/delete", new MyHttpUtil.CallBackListener() {
                                                    @Override
                                                    public void success(String msg, String jsonData) {
                                                        hookPoressDialog.cancel();
                                                        deleteLocal(id);
                                                    }

                                                    @Override
                                                    public void fail(int code, String msg, String jsonData) {
                                                        hookPoressDialog.cancel();
                                                    }

                                                    @Override
                                                    public void serverError(Call call, Response response) {
                                                        hookPoressDialog.cancel();
                                                    }

                                                    @Override
                                                    public void error(Call call, IOException e) {
                                                        hookPoressDialog.cancel();
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                    }
                                                });
                                    }
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    normalDialog.show();
                }
                break;
            case R.id.detail_edit:
                // Passing the same id opens AddRecordActivity in edit mode, and onResume reloads
                // the record afterwards.
                startActivity(new Intent(this,AddRecordActivity.class).putExtra("id",id));
                break;
        }
    }

    /**
     * Shows the deleted toast only when a row was actually removed, and finishes the screen either
     * way.
     */
    private void deleteLocal(Integer id) {
	if(DatabaseHelper.getDB(this).delete(OilRecord.tableName(), "id = " + id,null) > 0) {
             toastShort("已刪除");
         }
      finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow closes the screen; other items go to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

}
