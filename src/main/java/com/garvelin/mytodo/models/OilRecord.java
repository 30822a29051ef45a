/*
 * Plain model of one oil_record row, with static helpers that read rows through DatabaseHelper and
 * sync them with a server. findOne and findAll build raw SQL and copy each cursor column into the
 * public field of the same name. pushUnUpload sends every local row as JSON, marks rows as
 * uploaded on success, inserts records returned by the server whose uuid is not yet stored, and
 * finally asks MainActivity to refresh. fastjson maps the fields to JSON keys in both directions,
 * so field names must stay equal to the server's keys and the column names.
 */
package com.garvelin.mytodo.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvelin.mytodo.MainActivity;
import com.garvelin.mytodo.db.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import utils.LogUtil;
import utils.MyHttpUtil;

public class OilRecord {
    public int id;
    public String uuid;
    public String remark;
    public String province;
    public String city;
    public String district;

    /**
     * Boxed Floats filled from DECIMAL columns through getFloat, so values pass through float
     * precision.
     */
    public Float capacity;
    public Float money;
    public Float price;
    public int mileage;
    public long create_at;//记录创建时间
    public long oil_at;//加油时间
    /**
     * 0/1 flags; uploaded becomes 1 when pushUnUpload succeeds, and records that come from the
     * server are stored with 1.
     */
    public int is_full;
    public int uploaded;

    public static String tableName() {
        return "oil_record";
    }

    /**
     * Returns null when no row matches. The id is concatenated into the SQL, so a null id gives
     * "id = null", which matches nothing. Only the first row is read (break), and data.id is taken
     * from the argument rather than the column.
     */
    public static OilRecord findOne(Integer id, Context context) {
        OilRecord data = null;
        Cursor cursor = DatabaseHelper.getDB(context).query("select * from " + OilRecord.tableName() + " where id = " + id, null);
        while (cursor.moveToNext()) {
            data = new OilRecord();
            data.id = id;
            data.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            data.capacity = cursor.getFloat(cursor.getColumnIndex("capacity"));
            data.money = cursor.getFloat(cursor.getColumnIndex("money"));
            data.price = cursor.getFloat(cursor.getColumnIndex("price"));
            data.mileage = cursor.getInt(cursor.getColumnIndex("mileage"));
            data.create_at = cursor.getLong(cursor.getColumnIndex("create_at"));
            data.oil_at = cursor.getLong(cursor.getColumnIndex("oil_at"));
            data.is_full = cursor.getInt(cursor.getColumnIndex("is_full"));
            data.uploaded = cursor.getInt(cursor.getColumnIndex("uploaded"));
            data.remark = cursor.getString(cursor.getColumnIndex("remark"));
            data.city = cursor.getString(cursor.getColumnIndex("city"));
            data.province = cursor.getString(cursor.getColumnIndex("province"));
            data.district = cursor.getString(cursor.getColumnIndex("district"));
            break;
        }
        cursor.close();
        return data;
    }

    /**
     * tail is appended after the table name as raw SQL, e.g. "where uuid = 'a1'" or "" for every
     * row. No match gives an empty list, not null.
     */
    public static List<OilRecord> findAll(Context context, String tail) {
        String sql = "select * from " + OilRecord.tableName() + " " + tail;
        Cursor cursor = DatabaseHelper.getDB(context).query(sql, null);
        OilRecord data;
        List<OilRecord> list = new ArrayList<OilRecord>();
        while (cursor.moveToNext()) {
            data = new OilRecord();
            data.id = cursor.getInt(cursor.getColumnIndex("id"));
            data.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            data.remark = cursor.getString(cursor.getColumnIndex("remark"));
            data.province = cursor.getString(cursor.getColumnIndex("province"));
            data.city = cursor.getString(cursor.getColumnIndex("city"));
            data.district = cursor.getString(cursor.getColumnIndex("district"));

            data.capacity = cursor.getFloat(cursor.getColumnIndex("capacity"));
            data.money = cursor.getFloat(cursor.getColumnIndex("money"));
            data.price = cursor.getFloat(cursor.getColumnIndex("price"));
            data.mileage = cursor.getInt(cursor.getColumnIndex("mileage"));
            data.create_at = cursor.getLong(cursor.getColumnIndex("create_at"));
            data.oil_at = cursor.getLong(cursor.getColumnIndex("oil_at"));
            data.is_full = cursor.getInt(cursor.getColumnIndex("is_full"));
            data.uploaded = cursor.getInt(cursor.getColumnIndex("uploaded"));
            list.add(data);
        }
        cursor.close();
        return list;
    }


    /**
     * Passing "" selects every row, not only rows with uploaded = 0, so the server receives the
     * full local list each time.
     */
    public static void pushUnUpload(final MainActivity context) {
        List<OilRecord> list = findAll(context, "");
        String localList = JSONObject.toJSONString(list);
        new MyHttpUtil(context).autoShowMsg(false).addParam("local_list", localList)
                .doPostTask("app/oil-record/add", new MyHttpUtil.CallBackListener() {
            @Override
            public void success(String msg, String jsonData) {
                if (jsonData != null) LogUtil.logD("tom", jsonData);

                // Every row with uploaded = 0 is set to 1 before the response is parsed, so the
                // rows stay marked even when parsing below throws.
                ContentValues values = new ContentValues();
                values.put("uploaded", 1);
                DatabaseHelper.getDB(context).update(OilRecord.tableName(), values, "uploaded = 0", null);
                try {
                    // Expects an object with an "add_list" array. A null jsonData, a missing key
                    // or a bad element throws, and the empty catch silently skips the remaining
                    // inserts.
                    JSONObject object = JSONObject.parseObject(jsonData);
                    JSONArray array = object.getJSONArray("add_list");
                    List<OilRecord> list = JSONObject.parseArray(array.toString(), OilRecord.class);
                    if (list.size() > 0) {
                        DatabaseHelper db = DatabaseHelper.getDB(context);
                        for (OilRecord oil : list) {
                            ContentValues values1 = new ContentValues();
                            values1.put("uuid", oil.uuid);
                            values1.put("mileage", oil.mileage);
                            values1.put("money", oil.money);
                            values1.put("oil_at", oil.oil_at);
                            values1.put("is_full", oil.is_full);
                            values1.put("price", oil.price);
                            values1.put("create_at", oil.create_at);
                            values1.put("capacity", oil.capacity);
                            values1.put("province", oil.province);
                            values1.put("city", oil.city);
                            values1.put("district", oil.district);
                            values1.put("remark", oil.remark);
                            values1.put("uploaded", 1);
                            // Dedupes by uuid. sqlEscapeString quotes the value, and
                            // String.valueOf turns a null uuid into "null". Example: if the server
                            // returns uuid "a1" and a local row has "a1", findAll finds 1 row and
                            // nothing is inserted.
                            if(OilRecord.findAll(context, "where uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(oil.uuid))).size() == 0){
                                db.insert(OilRecord.tableName(), values1);
                            }
                        }
                    }
                }catch (Exception e){}
            }

            @Override
            public void fail(int errorCode, String msg, String jsonData) {
            }

            @Override
            public void serverError(Call call, Response response) {

            }

            @Override
            public void error(Call call, IOException e) {

            }

            // The fail and error callbacks do nothing themselves; any view refresh happens only
            // here through MainActivity.updateView.
            @Override
            public void onFinish() {
                context.updateView();
            }
        });
    }
}
