package base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import utils.SpUtil;

/**
 * Every screen sets its layout from getLayoutResource, starts in onInit and gets its clicks in
 * mOnClick. The SP pair reads and writes the "user-info" store that MyHttpUtil reads too.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The layout is set before onInit runs, so subclasses can look up their views there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        onInit(savedInstanceState);
    }

    public abstract int getLayoutResource();

    public abstract void onInit(Bundle savedInstanceState);

    public abstract void mOnClick(View v);

    /**
     * Screens register this activity as their click listener, so every click they wire up ends in
     * mOnClick.
     */
    @Override
    public void onClick(View v) {
        mOnClick(v);
    }

    public void toastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void toastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Getter and setter share the one file, so a value set here reads back at once.
     */
    public String getSPString(String key, String defValue) {
        return SpUtil.getStringValue(this, "user-info", key, defValue);
    }

    public void setSPString(String key, String value) {
        SpUtil.setStringValue(this, "user-info", key, value);
    }
}
