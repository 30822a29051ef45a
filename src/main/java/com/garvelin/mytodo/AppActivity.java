/*
 * Base for the app's screens, built on BaseActivity. It gives them an empty onInit that subclasses
 * call through super, closes the screen when the action bar's home arrow is tapped, and checks
 * whether the device is online.
 */
package com.garvelin.mytodo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;

import base.BaseActivity;

/**
 * Base of the app's own screens.
 */
public abstract class AppActivity extends BaseActivity {

    @Override
    public void onInit(Bundle savedInstanceState) {
    }

    /**
     * The back arrow on the action bar closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline, and so does having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
