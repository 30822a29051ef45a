/*
 * Provides the screen for entering a new fuel purchase or editing a stored one: amount, price per
 * litre, date, mileage, full-tank flag and remark. onInit wires the fields and starts location
 * lookup, asking for permission first on API 24 and up. It also preloads the newest saved price
 * and, when an "id" extra above 0 is passed, fills the form from that record. Edits to amount or
 * price refresh the litre preview through onCapacityChange. The save button goes through mOnClick
 * to onSave, which validates the input, may ask the user to confirm a lower mileage, then updates
 * or inserts the row and finishes; new rows also take the province, city and district that the
 * location listener stored in preferences.
 */
package com.garvelin.mytodo;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garvelin.mytodo.adapter.TextViewAdapter;
import com.garvelin.mytodo.db.DatabaseHelper;
import com.garvelin.mytodo.models.OilRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import utils.DateUtil;
import utils.StringUtil;

public class AddRecordActivity extends AppActivity{
    private EditText customMoneyEt;
    private EditText priceEt;
    private EditText mileageEt;
    private EditText oliAtEt;
    private EditText remarkEt ;
    private TextView capacityTxt;
    private String lastPrice ;//最近一次保存的油钱
    private EditText fullEt;
    private DatePickerDialog dialog;
    /**
     * Mirrors the label shown in fullEt. The label's click listener and edit-mode loading set it,
     * and onSave writes it as is_full 1 or 0.
     */
    private boolean isFull = false;
    /**
     * Record being edited, taken from the "id" extra; the default 0 means a new record. onSave
     * updates the row when this is above 0 and inserts one otherwise.
     */
    private int id;


    @Override
    public int getLayoutResource() {
        return R.layout.activity_add_record;
    }

    @Override
    public void onInit(Bundle savedInstanceState){
        super.onInit(savedInstanceState);
        // The location permission is asked for only on API 24 and up. Older devices locate at
        // once.
        if (Build.VERSION.SDK_INT >= 24) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 123 is the one onRequestPermissionsResult matches. That callback
                // starts location lookup without reading grantResults.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
            }else{
                getLocation();
            }
        }else{
            getLocation();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } // 显示左侧返回箭头

        GridView moneyLayout = (GridView)findViewById(R.id.add_record_money_gv);
        mileageEt = (EditText)findViewById(R.id.add_record_mileage_et) ;
        oliAtEt =(EditText)findViewById(R.id.add_record_oli_at_et);
        remarkEt = (EditText)findViewById(R.id.add_record_remark);

        // Defaults to today in yyyy-MM-dd, the same pattern onSave parses back into a timestamp.
        oliAtEt.setText(DateUtil.timeFormatStr(DateUtil.getSecondTimestamp(new Date()),"yyyy-MM-dd"));
        oliAtEt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Calendar ca = Calendar.getInstance();
                int mYear = ca.get(Calendar.YEAR);
                int mMonth = ca.get(Calendar.MONTH);
                int mDay = ca.get(Calendar.DAY_OF_MONTH);
               // A new picker is built on each tap and always opens on today, not on the date
               // already in the field. It is kept in the dialog field so onDateSet can dismiss it.
               dialog = new DatePickerDialog(AddRecordActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based. Adding 1 and zero-padding turns month
                        // 2, day 5 into "03" and "05", which matches the yyyy-MM-dd pattern.
                        month = month + 1;
                        String monthStr = "";
                        if(month >= 10){
                            monthStr = ""+month;
                        }else{
                            monthStr= "0"+month;
                        }
                        String dayStr = "";
                        if(day >= 10){
                            dayStr = ""+day ;
                        }else{
                            dayStr = "0" + day;
                        }

                        oliAtEt.setText(year+"-"+monthStr+"-"+dayStr);
                        dialog.dismiss();
                    }
                },mYear, mMonth, mDay);
                // Days after now cannot be picked; onSave still rejects a later date typed by
                // other means.
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
            }
        });

        capacityTxt = (TextView)findViewById(R.id.add_record_capacity);
        customMoneyEt = (EditText)findViewById(R.id.add_record_custom_money);
        customMoneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both the amount and price watchers call onCapacityChange, so the preview follows
                // every edit, including text set in code.
                onCapacityChange();
            }
        });

        priceEt = (EditText) findViewById(R.id.add_record_price_et);
        priceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                onCapacityChange();
            }
        });

        Button saveBtn = (Button)findViewById(R.id.add_record_save);
        saveBtn.setOnClickListener(this);

        fullEt = (EditText) findViewById(R.id.add_record_full_et);
        fullEt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Only the exact "not full" label switches to full; any other text switches back
                // to "not full".
                if(fullEt.getText().toString().equals("未加满")){
                    fullEt.setText("已加满");
                    isFull = true;
                }else{
                    isFull = false;
                    fullEt.setText("未加满");
                }
            }
        });

        // Preset amounts for the grid. Tapping one copies it into customMoneyEt, and that field's
        // watcher then refreshes the preview.
        moneyList = new String[]{"50","100","150","200","250","300","350","400"};

        // The newest row by create_at supplies lastPrice. With an empty table the notice stays
        // hidden, lastPrice stays null and the last-price button gets no listener.
        Cursor cursor = DatabaseHelper.getDB(this).query("select * from " + OilRecord.tableName() + " order by create_at desc limit 1",null);
        if(cursor.moveToNext()){
            findViewById(R.id.add_record_price_notice).setVisibility(View.VISIBLE);
            lastPrice = cursor.getString(cursor.getColumnIndex("price"));
            ((TextView)findViewById(R.id.add_record_last_price_notice)).setText("最近一次保存 "+lastPrice+" 元/升，若油价无变动");
            findViewById(R.id.add_record_last_price_btn).setOnClickListener(this);
        }
        cursor.close();
        textViewAdapter = new TextViewAdapter(this,moneyList);
        moneyLayout.setAdapter(textViewAdapter);
        moneyLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                textViewAdapter.setLightPostion(position);
                textViewAdapter.notifyDataSetChanged();
                customMoneyEt.setText(moneyList[position]);
            }
        });

        // An id above 0 switches the form to edit mode.
        id = getIntent().getIntExtra("id",0);
        if(id > 0){
            OilRecord oilRecord = OilRecord.findOne(id,this);
            // Each of these setText calls fires a watcher, so the preview is recomputed twice
            // before the stored capacity replaces it a few lines below.
            customMoneyEt.setText(oilRecord.money+"");
            priceEt.setText(oilRecord.price+"");
            // isFull starts false, so only the full case needs setting here.
            if(oilRecord.is_full == 1) {
                fullEt.setText("已加满");
                isFull = true;
            }
            oliAtEt.setText(DateUtil.timeFormatStr(oilRecord.oil_at,"yyyy-MM-dd"));
            mileageEt.setText(oilRecord.mileage+"");
            capacityTxt.setText("本次加油量："+oilRecord.capacity+"升");
            remarkEt.setText(oilRecord.remark);
        }

    }

    /**
     * Recomputes the capacity preview, for example 200 / 7.50 = "26.67". The preview is blank when
     * either field is empty, not a number (such as a lone "."), or either value is 0 or less.
     */
    public void onCapacityChange(){
        String customerMoneyStr = customMoneyEt.getText().toString();
        String priceStr = priceEt.getText().toString();
        if(TextUtils.isEmpty(customerMoneyStr) || TextUtils.isEmpty(priceStr)){
            capacityTxt.setText("");
            return;
        }
        Float customerMoney;
        Float price;
        try {
            customerMoney = Float.parseFloat(customerMoneyStr);
            price = Float.parseFloat(priceStr);
        } catch (NumberFormatException e) {
            capacityTxt.setText("");
            return;
        }
        if(customerMoney > 0 && price > 0){
            capacityTxt.setText("本次加油量："+String.format("%.2f", customerMoney / price)+"升");
        }else{
            capacityTxt.setText("");
        }
    }

    @Override
    public void mOnClick(View v){
        // The last-price button copies lastPrice into priceEt, and its watcher refreshes the
        // preview. Save calls onSave(true) so that the mileage check runs.
        switch(v.getId()){
            case R.id.add_record_last_price_btn:
                priceEt.setText(lastPrice);
                break;
            case R.id.add_record_save:
                onSave(true);
                break;
        }

    }

    /**
     * Checks run in order, and each failure shows a toast and returns before anything is written.
     * checkMileage is false only when re-entered from the "save anyway" button, which skips the
     * lower-mileage warning but repeats every other check.
     */
    private void onSave(Boolean checkMileage){
        ContentValues values = new ContentValues();
        String moneyStr = customMoneyEt.getText().toString();
        if(TextUtils.isEmpty(moneyStr)){
            toastShort("加油金额必填");
            return;
        }
        // Only text accepted by StringUtil.isDouble or StringUtil.isInteger reaches Float.valueOf
        // below.
        if(!StringUtil.isDouble(moneyStr) && !StringUtil.isInteger(moneyStr)){
            toastShort("加油金额不是数字");
            return;
        }

        final float money = Float.valueOf(moneyStr);
        if (money <= 0) {
            toastShort("加油金额必须大于0");
            return;
        }

        values.put("money", money);
        if (TextUtils.isEmpty(priceEt.getText().toString())) {
            toastShort("请填写油价");
            return;
        }
        float price;
        try {
            price = Float.valueOf(priceEt.getText().toString());
        } catch (NumberFormatException e) {
            toastShort("油价不是数字");
            return;
        }
        if (price <= 0) {
            toastShort("油价必须大于0");
            return;
        }
        // Stored as a two-decimal string; for example, 7.5 becomes "7.50".
        values.put("price", String.format("%.2f", price));


        //日期处理
        long createAt;
        long oilAt;
        try {
            // Both values go through DateUtil.getSecondTimestamp and so share one unit. The parsed
            // date is the start of the chosen day, so today passes and only later days are
            // rejected.
            createAt = DateUtil.getSecondTimestamp(new Date());
            oilAt = DateUtil.getSecondTimestamp(new SimpleDateFormat("yyyy-MM-dd").parse(oliAtEt.getText().toString()));
            if (oilAt > createAt) {
                toastShort("加油日期不能大于今天");
               return;
            }
        } catch (ParseException e) {
            toastShort("日期异常");
            return;
        }


        String mileageEtValue = mileageEt.getText().toString();
        //是否加满加油
        if (isFull) {
            values.put("is_full", 1);
            if(TextUtils.isEmpty(mileageEtValue)){
                toastShort("已加满必须填写里程数");
                return;
            }
        } else {
            values.put("is_full", 0);
        }

        //里程数处理
        if (!TextUtils.isEmpty(mileageEtValue)) {
            //判断是否数字
            if (!StringUtil.isNumeric(mileageEtValue)) {
                toastShort("里程数格式不正确");
                return;
            }
            // The text has already passed StringUtil.isNumeric before it is converted here.
            int mileage = Integer.valueOf(mileageEtValue);
            if (mileage < 0) {
                toastShort("里程数必须大于0");
                return;
            }

            //判断最新的油耗记录是否小于已有记录

            Cursor cursor = DatabaseHelper.getDB(this).query("select * from "+OilRecord.tableName()+" where oil_at <= " +oilAt + " and mileage != '' and mileage > "+mileage,null);
            // Nothing has been saved when the dialog appears, because the method returns. "Save
            // anyway" calls onSave(false); "back to edit" only closes the dialog.
            if (checkMileage && cursor.moveToNext()) {
                cursor.close();
                AlertDialog.Builder normalDialog =
                        new AlertDialog.Builder(AddRecordActivity.this);
                normalDialog.setTitle("温馨提示");
                normalDialog.setMessage("本次记录里程公里数小于之前记录的公里数，有可能导致油耗计算结果不准确！确认无误后再操作");
                normalDialog.setPositiveButton("仍然保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onSave(false);
                    }
                });
                normalDialog.setNeutralButton("返回修改",null);
                normalDialog.show();
                return;
            }
            cursor.close();
            values.put("mileage", mileage);
        } else {
            // An empty mileage is stored as an empty string, and the mileage != '' clause above
            // leaves such rows out of the comparison.
            values.put("mileage", "");
        }

        values.put("oil_at", oilAt);
        values.put("remark",remarkEt.getText().toString());
        // Capacity is recomputed from the checked values in the preview's format; for example, 200
        // / 7.5 gives "26.67".
        values.put("capacity", String.format("%.2f", money / price));

        if(id > 0){
            //修改记录
            values.put("uploaded", 0);
            DatabaseHelper.getDB(this).update(OilRecord.tableName(), values, "id = "+ id,null);

        }else{

            //添加一条记录
            values.put("create_at", createAt);
            // A 32-character hex id without dashes. DetailActivity sends it as terminal_uuid when
            // deleting on the server.
            values.put("uuid", UUID.randomUUID().toString().replaceAll("-",""));
            values.put("remark",remarkEt.getText().toString());

            // Values come from preferences written by getLocation's listener, and are empty
            // strings if no location has arrived yet.
            values.put("city",getSPString("city",""));
            values.put("province",getSPString("province",""));
            values.put("district",getSPString("district",""));

            DatabaseHelper.getDB(this).insert(OilRecord.tableName(), values);
        }
        toastShort("已保存");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if getLocation ran, so it is stopped only when it is not null.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                getLocation();
                break;
            default:
                break;
        }
    }

    /**
     * The first call builds the client with address lookup on (province, city and district need
     * it), registers the listener and starts it. Later calls, such as after the permission result,
     * restart the same client.
     */
    public void getLocation(){
        if(mLocationClient == null){
            mLocationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            option.setCoorType("bd09ll");
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    String province = bdLocation.getProvince();
                    String city = bdLocation.getCity();
                    String district = bdLocation.getDistrict();
                    // Results are saved only when a province is present. The province-suffix
                    // character is stripped before storing the name.
                    if ( province!= null){
                        setSPString("province",province.replace("省",""));
                        setSPString("city",city);
                        setSPString("district",district);
                    }
                }
            });
            mLocationClient.start();
      }else{
            mLocationClient.restart();
      }
    }

    private String[] moneyList;
    private TextViewAdapter textViewAdapter;
    private LocationClient mLocationClient;
}
