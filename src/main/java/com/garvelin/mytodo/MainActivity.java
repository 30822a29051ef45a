/*
 * Shows the main screen of a fuel log: a list of stored refuelling records, with two header rows
 * above it. The upper header shows the day's fuel price for the user's region, and the lower one
 * shows totals and fuel consumption worked out from the local database. On init the activity may
 * request coarse location. It starts the location client, stores each resolved province, city and
 * district in shared preferences, and posts them to the server to fill the price header. If the
 * network is up it also runs a version check that can open an update screen or show an advert
 * line. Each onResume re-requests prices with the stored region, may push records not yet
 * uploaded, and reloads the list and both headers through updateView and computerOil.
 */
package com.garvelin.mytodo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garvelin.mytodo.db.DatabaseHelper;
import com.garvelin.mytodo.models.OilRecord;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import utils.DateUtil;
import utils.MyHttpUtil;

/**
 * Holds the header views, the record list and the location client as fields. The adapter and the
 * statistics code read these fields instead of receiving them as arguments.
 */
public class MainActivity extends AppActivity implements AdapterView.OnItemClickListener {
    FloatingActionButton fab;
    View headView;
    View priceHeadView;
    ListView lv;
    MyAdapter myAdapter;
    List<OilRecord> list;
    /**
     * Created lazily by the first getLocation call and stopped in onDestroy. Later calls restart
     * the same client instead of building a new one.
     */
    private LocationClient mLocationClient;
    /**
     * Colour code placed inside HTML span styles by updateView and computerOil to highlight
     * numbers. It is static, so every instance shares one value.
     */
    static String color;

    public int getLayoutResource() {
        return R.layout.activity_main;

    }

    /**
     * Reflects the server's has_position flag from the last price reply. While it is false, each
     * location fix posts a new price request.
     */
    private boolean hasPosition = false;

    /**
     * Filled by the version-check reply and later passed by goAdv to the web view together with
     * advTitle. Both stay null until that reply arrives.
     */
    private String advUrl;
    private String advTitle;

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // Flattens the action bar shadow. setElevation only exists on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            getSupportActionBar().setElevation(0);
        }
        try {
            // The UMENG_CHANNEL metadata value decides the location path. On API 24+ only the
            // "xiaomi" channel starts location directly. Other channels first ask for coarse
            // location when it is not granted, and then locating begins in
            // onRequestPermissionsResult.
            ApplicationInfo appInfo = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // metaData is read without a null check, so the manifest is expected to declare
            // application meta-data.
            String value = appInfo.metaData.getString("UMENG_CHANNEL");
            if (Build.VERSION.SDK_INT >= 24) {
                if (TextUtils.equals(value, "xiaomi")) {
                    //获取位置信息
                    getLocation();
                } else {

                    // If permission is already granted, locating starts at once.
                    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
                    } else {
                        getLocation();
                    }
                }
            } else {
                //获取位置信息
                getLocation();
            }
        } catch (PackageManager.NameNotFoundException e) {

        }


        // Set here so the HTML built later in updateView and computerOil has a colour to insert.
        MainActivity.color = "#CC6600";
        fab = (FloatingActionButton) findViewById(R.id.main_fab_add);
        fab.setOnClickListener(this);

        lv = (ListView) findViewById(R.id.main_lv);
        // Both header views are inflated without a parent. They are only attached to the ListView
        // on the first updateView pass, after the adapter is set.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_mian_list_head, null);
        priceHeadView = LayoutInflater.from(this).inflate(R.layout.item_head_oil_price, null);
        ((TextView) priceHeadView.findViewById(R.id.date)).setText("今日油价 " + DateUtil.timeFormatStr(DateUtil.getSecondTimestamp(new Date()), "yyyy-MM-dd"));

        // The version check runs only with a connection. autoShowMsg(false) keeps the helper from
        // showing its own messages for this request, and the empty failure callbacks leave the
        // screen unchanged.
        if (isNetworkConnected(this)) {
            MyHttpUtil connect = new MyHttpUtil(this);
            connect.autoShowMsg(false);
            connect.doPostTask("version/check", new MyHttpUtil.CallBackListener() {
                @Override
                public void success(String message, String data) {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    // A reply flagged "has" opens UpdateActivity with the server's title and
                    // message. The advert fields below are still read in the same reply either
                    // way.
                    if (jsonObject.getBoolean("has")) {
                        startActivity(new Intent(MainActivity.this, UpdateActivity.class).putExtra("title", jsonObject.getString("title")).putExtra("message", jsonObject.getString("message")));
                    }
                    MainActivity.this.advUrl = jsonObject.getString("adv_url");
                    MainActivity.this.advTitle = jsonObject.getString("adv_title");
                    // The advert line stays hidden unless the reply carries a non-empty URL, so
                    // goAdv is only reachable once advUrl holds a value.
                    if (!TextUtils.isEmpty(MainActivity.this.advUrl)) {
                        TextView ta = (TextView) MainActivity.this.findViewById(R.id.text_adv);
                        ta.setVisibility(View.VISIBLE);
                        ta.setText(MainActivity.this.advTitle);
                    }

                }

                @Override
                public void fail(int code, String message, String data) {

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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 123 matches the requestPermissions call in onInit. Any other request code falls
        // through with no action.
        switch (requestCode) {
            case 123: {
                //获取位置信息
                getLocation();
                break;
            }

            default:
                break;
        }
    }

    /**
     * The first call builds the client with Battery_Saving mode, address resolution and bd09ll
     * coordinates, registers the listener, and starts it. A repeat call, for example from the
     * permission result after an earlier start, only restarts the existing client.
     */
    public void getLocation() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this);
            //实例化定位参数
            LocationClientOption option = new LocationClientOption();
            //设置返回地址解析
            option.setIsNeedAddress(true);
            //设置定位模式为低功耗
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            //设置返回坐标类型为百度经纬度
            option.setCoorType("bd09ll");
            //设置 LocationClientOption
            mLocationClient.setLocOption(option);
            //注册 LocationListener 监听器
            mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    String province = bdLocation.getProvince();
                    String city = bdLocation.getCity();
                    String district = bdLocation.getDistrict();
                    // Fixes without a resolved province are dropped whole, so the stored region
                    // and the price header keep their earlier values.
                    if (province != null) {
                        // The province character is removed before storing. For example, "广东省" is
                        // stored as "广东", and this stripped value is what onResume later sends.
                        // The city and district are stored as given.
                        setSPString("province", province.replace("省", ""));
                        setSPString("city", city);
                        setSPString("district", district);
                        // hasPosition is set only from the server's has_position reply. Once the
                        // server has resolved a position, new fixes still refresh the stored
                        // region but no longer trigger a price request.
                        if (!hasPosition) {
                            //未定位到位置，则请求油价
                            getOilPrice(province, city, district);
                        }
                    }
                }
            });
            mLocationClient.start();
        } else {
            mLocationClient.restart();
        }
    }

    /**
     * Posts the region to the price endpoint and writes four server strings into priceHeadView
     * through Html.fromHtml, so the replies may contain markup. It is called from the location
     * listener with fresh values and from onResume with stored ones, which are empty strings
     * before any fix.
     */
    public void getOilPrice(String province, String city, String district) {

        new MyHttpUtil(this).addParam("province", province).addParam("city", city).addParam("district", district).doPostTask("app/oil/get-price",

                new MyHttpUtil.CallBackListener() {
                    @Override
                    public void success(String message, String data) {
                        JSONObject jsonObject = JSONObject.parseObject(data);
                        // Updating this flag here is what stops later location fixes from sending
                        // price requests.
                        hasPosition = jsonObject.getBoolean("has_position");
                        ((TextView) priceHeadView.findViewById(R.id.position)).setText(Html.fromHtml(jsonObject.getString("position")));
                        ((TextView) priceHeadView.findViewById(R.id.today_price)).setText(Html.fromHtml(jsonObject.getString("today_price")));
                        ((TextView) priceHeadView.findViewById(R.id.other_price)).setText(Html.fromHtml(jsonObject.getString("other_price")));
                        ((TextView) priceHeadView.findViewById(R.id.use_model)).setText(Html.fromHtml(jsonObject.getString("oil_model")));
                    }

                    @Override
                    public void fail(int code, String message, String data) {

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

    @Override
    public void mOnClick(View v) {
        // Only the floating add button is routed here. fab registers this activity as its listener
        // in onInit.
        switch (v.getId()) {
            case R.id.main_fab_add:
                startActivity(new Intent(this, AddRecordActivity.class));
                break;
        }

    }

    /**
     * Opens the advert page with the title and URL saved from the version-check reply.
     */
    public void goAdv(View view) {
        Intent intent = new Intent(MainActivity.this, WebViewActivity.class).
                putExtra("title", this.advTitle).
                putExtra("url", this.advUrl);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView counts header rows in its positions. priceHeadView is added first (position
        // 0) and headView second (position 1), so record rows begin at 2. For example, a tap at
        // position 2 opens list.get(0), the newest record.
        if (position == 0) {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class).putExtra("title", "油价").putExtra("url", "https://app-server.example/app/oil-page/all-price");
            startActivity(intent);
        } else if (position == 1) {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class).putExtra("title", "油耗说明").putExtra("url", "https://app-server.example/version/about");
            startActivity(intent);
        } else {
            Intent intent = new Intent(MainActivity.this, DetailActivity.class);
            intent.putExtra("id", list.get(position - 2).id);
            startActivity(intent);
        }
    }

    /**
     * Each return to the screen refreshes the price header with the stored region, may sync, and
     * rebuilds the list. This is how records added in AddRecordActivity show up.
     */
    protected void onResume() {
        //对head做处理
        getOilPrice(getSPString("province", ""), getSPString("city", ""), getSPString("district", ""));
        //尝试同步
        if (isNetworkConnected(this) && !getSPString("session_id", "").equals("")) {
            OilRecord.pushUnUpload(this);
        }
        updateView();
        super.onResume();
    }

    public void updateView() {
        // The list is ordered by entry time, newest first. The totals query below is ordered by
        // oil_at, but it only sums and counts, so its order does not affect the result.
        list = OilRecord.findAll(this, " order by create_at desc");
        Cursor cursor = DatabaseHelper.getDB(this).query("select * from " + OilRecord.tableName() + " order by oil_at desc", null);
        if (cursor.getCount() > 0) {
            // The count is of all stored records. For example, three rows give a string meaning
            // "refuelled 3 times", with the 3 coloured.
            String s = "加油<span style='color:" + MainActivity.color + ";'>" + cursor.getCount() + "</span>次，";
            float price = 0;
            float capacity = 0;
            while (cursor.moveToNext()) {
                price = price + cursor.getFloat(cursor.getColumnIndex("money"));
                capacity = capacity + cursor.getFloat(cursor.getColumnIndex("capacity"));
            }
            // Capacity is formatted to two decimals, while the money total is concatenated as a
            // raw float. For example, 40.5 and 39.5 litres give "80.00".
            s += "总容量<span style='color:" + MainActivity.color + ";'>" + String.format("%.2f", capacity) + "</span>升，共支出<span style='color:" + MainActivity.color + ";'>" + price + "</span>元";
            ((TextView) headView.findViewById(R.id.total_money)).setText(Html.fromHtml(s));
        } else {
            ((TextView) headView.findViewById(R.id.total_money)).setText("本月暂无加油记录");
        }
        cursor.close();

        // The first pass sets the adapter, adds both headers and registers the click listener.
        // Later passes only notify, because the adapter reads the list field that was just
        // replaced above.
        if (myAdapter == null) {
            myAdapter = new MyAdapter();
            lv.setAdapter(myAdapter);
            lv.addHeaderView(priceHeadView);
            lv.addHeaderView(headView);
            lv.setOnItemClickListener(this);
        } else {
            myAdapter.notifyDataSetChanged();
        }

        // The notice view is shown only when there are no records. The header rows stay visible
        // either way.
        if (list == null || list.size() == 0) {
            findViewById(R.id.main_notice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_notice).setVisibility(View.GONE);
        }
        // The consumption lines are recomputed on every refresh, since they depend on the same
        // table.
        computerOil();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if getLocation ran. It is stopped after super.onDestroy.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true for the handled items. Unknown items are passed to the superclass and
        // its result is returned.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.menu_sign_in:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.menu_statistic:
                startActivity(new Intent(this, StatisticActivity.class));
                break;
            case R.id.menu_about:
                // Unlike the about link in onItemClick, this URL uses plain http.
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class).putExtra("title", "关于").putExtra("url", "http://app-server.example/version/about");
                startActivity(intent);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Reads the outer list field at every call, so it always shows whatever updateView loaded
     * last. Its positions exclude the header rows, which the ListView accounts for itself.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is not used. onItemClick looks records up by adjusted position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // Recycled rows keep their ViewHolder in the tag, so the findViewById lookups run only
            // when a row view is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_main, null);
                h = new ViewHolder();
                h.money = (TextView) convertView.findViewById(R.id.item_main_money);
                h.mileage = (TextView) convertView.findViewById(R.id.item_main_mileage);
                h.price = (TextView) convertView.findViewById(R.id.item_main_price);
                h.capacity = (TextView) convertView.findViewById(R.id.item_main_capacity);
                h.createAt = (TextView) convertView.findViewById(R.id.item_main_create_at);
                h.oilAt = (TextView) convertView.findViewById(R.id.item_main_oil_at);
                h.isFull = (TextView) convertView.findViewById(R.id.item_main_is_full);
                h.remark = (TextView) convertView.findViewById(R.id.item_main_remark);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }
            OilRecord oi = list.get(position);
            h.money.setText(String.valueOf(oi.money));

            // A mileage of zero is still shown when the record is a full fill, because full fills
            // anchor the consumption figures. For other records a zero mileage shows as blank.
            if (oi.mileage > 0 || oi.is_full == 1) {
                h.mileage.setText("里程：" + String.valueOf(oi.mileage) + "公里");
            } else {
                h.mileage.setText("");
            }

            // Both the visibility and the text are reset in each branch, because recycled views
            // may carry a previous record's remark.
            if (!TextUtils.isEmpty(oi.remark)) {
                h.remark.setVisibility(View.VISIBLE);
                h.remark.setText("备注：" + oi.remark);
            } else {
                h.remark.setVisibility(View.GONE);
                h.remark.setText("");
            }

            h.price.setText("油价：" + oi.price + "元/升");
            h.capacity.setText("容量：" + oi.capacity + "升");
            // The entry time shows month, day, hour and minute, while the fill date shows only
            // month and day.
            h.createAt.setText("录入：" + DateUtil.timeFormatStr(oi.create_at, "MM月dd日 HH:mm"));
            h.oilAt.setText("加油：" + DateUtil.timeFormatStr(oi.oil_at, "MM月dd日"));
            h.isFull.setText(oi.is_full == 1 ? "加满" : "");
            return convertView;
        }
    }

    /**
     * Caches one row's eight text views, so binding a recycled row needs no new lookups.
     */
    static class ViewHolder {
        TextView money;
        TextView mileage;
        TextView price;
        TextView capacity;
        TextView createAt;
        TextView oilAt;
        TextView isFull;
        TextView remark;
    }

    /**
     * Computes two consumption figures from full fills, meaning rows with is_full = 1. The recent
     * figure covers the stretch between the last two full fills, and the average covers the
     * stretch between the newest and oldest. The fuel counted for a stretch is every record after
     * the older full fill up to and including the newer one, ordered by oil_at and then create_at.
     * That sum is divided by the mileage difference and scaled to a per-100-km figure.
     */
    public void computerOil() {

        // Takes the two newest full fills, with create_at breaking ties within one oil_at value.
        Cursor cursor = DatabaseHelper.getDB(this).query("select * from " + OilRecord.tableName() + " where is_full = 1 order by oil_at desc,create_at desc limit 2", null);
        long select_oil_at;
        long select_create_at;
        long select_mileage;
        String mileage_s = "暂无信息";
        String cmileage_s = "";
        // With fewer than two full fills no stretch can be measured, so both lines show the
        // no-information text.
        if (cursor.getCount() == 2) {
            // The first row is the newer full fill (the select_ values) and the second is the one
            // before it (the min_ values).
            cursor.moveToNext();
            select_oil_at = cursor.getLong(cursor.getColumnIndex("oil_at"));
            select_create_at = cursor.getLong(cursor.getColumnIndex("create_at"));
            select_mileage = cursor.getLong(cursor.getColumnIndex("mileage"));
            cursor.moveToNext();
            long min_oil_at = cursor.getLong(cursor.getColumnIndex("oil_at"));
            long min_create_at = cursor.getLong(cursor.getColumnIndex("create_at"));
            long min_mileage = cursor.getLong(cursor.getColumnIndex("mileage"));
            float total_money = 0;
            float total_capacity = 0;
            // When the two full fills have different oil_at values, three sums are taken: later
            // entries on the older one's oil_at, entries up to and including the newer one on its
            // oil_at, and every record with an oil_at strictly between. The older full fill itself
            // is excluded, since its fuel belongs to the earlier stretch.
            if (min_oil_at != select_oil_at) {
                Cursor data;
                data = DatabaseHelper.getDB(this).query("select sum(money) as money_total,sum(capacity) as capacity_total from " + OilRecord.tableName() + " where oil_at = " + min_oil_at + " and create_at > " + min_create_at, null);
                if (data.moveToNext()) {
                    total_money += data.getFloat(data.getColumnIndex("money_total"));
                    total_capacity += data.getFloat(data.getColumnIndex("capacity_total"));
                }
                data.close();
                data = DatabaseHelper.getDB(this).query("select sum(money) as money_total,sum(capacity) as capacity_total from " + OilRecord.tableName() + " where oil_at = " + select_oil_at + " and create_at <=" + select_create_at, null);
                if (data.moveToNext()) {
                    total_money += data.getFloat(data.getColumnIndex("money_total"));
                    total_capacity += data.getFloat(data.getColumnIndex("capacity_total"));
                }
                data.close();

                data = DatabaseHelper.getDB(this).query("select sum(money) as money_total,sum(capacity) as capacity_total from " + OilRecord.tableName() + " where oil_at > " + min_oil_at + " and oil_at < " + select_oil_at, null);
                if (data.moveToNext()) {
                    total_money += data.getFloat(data.getColumnIndex("money_total"));
                    total_capacity += data.getFloat(data.getColumnIndex("capacity_total"));
                }
                data.close();
            } else {
                // On the same oil_at, the stretch is bounded only by entry time: after the older
                // fill and up to the newer one.
                System.out.println("beforeCreateAt=" + min_create_at);
                System.out.println("afterCreateAt=" + select_create_at);
                Cursor data = DatabaseHelper.getDB(this).query("select sum(money) as money_total,sum(capacity) as capacity_total from " + OilRecord.tableName() + " where oil_at = " + select_oil_at + " and create_at > " + min_create_at + " and create_at <= " + select_create_at, null);
                if (data.moveToNext()) {
                    total_money += data.getFloat(data.getColumnIndex("money_total"));
                    total_capacity += data.getFloat(data.getColumnIndex("capacity_total"));
                }
                data.close();
            }
            float c, m;
            // Worked example: 40 litres over 1500 − 1000 = 500 km gives 40 / 500 × 100 = 8.00
            // litres per 100 km. Equal mileages give 0 instead of dividing by zero.
            if ((select_mileage - min_mileage) != 0) {
                c = total_capacity / (select_mileage - min_mileage) * 100;
            } else {
                c = 0;
            }
            if ((select_mileage - min_mileage) != 0) {
                m = total_money / (select_mileage - min_mileage) * 100;
            } else {
                m = 0;
            }
            // This string becomes the recent line. The money per 100 km is the part wrapped in the
            // colour span.
            cmileage_s = String.format("%.2f", c) + "升/百公里，<span style='color:" + MainActivity.color + ";'>" + String.format("%.2f", m) + "</span>元/百公里";
            //取加满中，里程差最多的
            cursor.close();
            // The second pass spans all full fills. Row 0 is the newest and the last row is the
            // oldest, so the average covers the whole recorded distance. The earlier count check
            // ensures that at least two such rows exist.
            cursor = DatabaseHelper.getDB(this).query("select * from " + OilRecord.tableName() + " where is_full = 1 order by oil_at desc,create_at desc", null);
            cursor.moveToPosition(0);
            select_oil_at = cursor.getLong(cursor.getColumnIndex("oil_at"));
            select_create_at = cursor.getLong(cursor.getColumnIndex("create_at"));
            select_mileage = cursor.getLong(cursor.getColumnIndex("mileage"));
            cursor.moveToPosition(cursor.getCount() - 1);
            min_oil_at = cursor.getLong(cursor.getColumnIndex("oil_at"));
            min_create_at = cursor.getLong(cursor.getColumnIndex("create_at"));
            min_mileage = cursor.getLong(cursor.getColumnIndex("mileage"));
            cursor.close();
            total_money = 0;
            total_capacity = 0;
            // The same three-part or same-day summing as above, now between the newest and the
            // oldest full fill. The totals were reset just before.
            if (min_oil_at != select_oil_at) {
                Cursor data;
                data = DatabaseHelper.getDB(this).query("select sum(money) as money_total,sum(capacity) as capacity_total from " + OilRecord.tableName() + " where oil_at = " + min_oil_at + " and create_at > " + min_create_at, null);
                if (data.moveToNext()) {
                    total_money += data.getFloat(data.getColumnIndex("money_total"));
                    total_capacity += data.getFloat(data.getColumnIndex("capacity_total"));
                }
                data.close();
                data = DatabaseHelper.getDB(this).query("select sum(money) as money_total,sum(capacity) as capacity_total from " + OilRecord.tableName() + " where oil_at = " + select_oil_at + " and create_at <= " + select_create_at, null);
                if (data.moveToNext()) {
                    total_money += data.getFloat(data.getColumnIndex("money_total"));
                    total_capacity += data.getFloat(data.getColumnIndex("capacity_total"));
                }
                data.close();

                data = DatabaseHelper.getDB(this).query("select sum(money) as money_total,sum(capacity) as capacity_total from " + OilRecord.tableName() + " where oil_at > " + min_oil_at + " and oil_at < " + select_oil_at, null);
                if (data.moveToNext()) {
                    total_money += data.getFloat(data.getColumnIndex("money_total"));
                    total_capacity += data.getFloat(data.getColumnIndex("capacity_total"));
                }
                data.close();
            } else {
                Cursor data = DatabaseHelper.getDB(this).query("select sum(money) as money_total,sum(capacity) as capacity_total from " + OilRecord.tableName() + " where oil_at = " + select_oil_at + " and create_at > " + min_create_at + " and create_at <= " + select_create_at, null);
                if (data.moveToNext()) {
                    total_money += data.getFloat(data.getColumnIndex("money_total"));
                    total_capacity += data.getFloat(data.getColumnIndex("capacity_total"));
                }
                data.close();
            }
            if ((select_mileage - min_mileage) != 0) {
                c = total_capacity / (select_mileage - min_mileage) * 100;
            } else {
                c = 0;
            }
            if ((select_mileage - min_mileage) != 0) {
                m = total_money / (select_mileage - min_mileage) * 100;
            } else {
                m = 0;
            }
            // Replaces the no-information default with the overall average. With exactly two full
            // fills, it equals the recent figure.
            mileage_s = String.format("%.2f", c) + "升/百公里，<span style='color:" + MainActivity.color + ";'>" + String.format("%.2f", m) + "</span>元/百公里";
        } else {
            cursor.close();
            // Both lines fall back to the same no-information text.
            mileage_s = cmileage_s = "暂无信息";
        }
        ((TextView) headView.findViewById(R.id.total_oil_wear_lately)).setText(Html.fromHtml("近期油耗：" + cmileage_s));
        ((TextView) headView.findViewById(R.id.total_oil_wear_all)).setText(Html.fromHtml("平均油耗：" + mileage_s));

    }

    /**
     * Opens DemoActivity. The View parameter points to use as a layout onClick handler.
     */
    public void goDemo(View view) {
        startActivity(new Intent(MainActivity.this, DemoActivity.class));
    }
}
