/*
 * Shows a fixed layout whose only action is the up arrow, which finishes the activity; clicks
 * routed to mOnClick are ignored.
 */
package com.garvelin.mytodo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import base.BaseActivity;

public class DemoActivity extends BaseActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.activity_demo;
    }

    @Override
    public void onInit(Bundle savedInstanceState){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } // 显示左侧返回箭头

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
    public void mOnClick(View v) {
    }

}
