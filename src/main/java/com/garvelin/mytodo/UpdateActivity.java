package com.garvelin.mytodo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Tells of a newer version: the title and message the server sent, and a button that closes it.
 */
public class UpdateActivity extends AppActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.activity_update;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        ((TextView) findViewById(R.id.update_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.update_message)).setText(getIntent().getStringExtra("message"));
        // Only the close button is wired to this screen, so any click that reaches mOnClick closes
        // it.
        findViewById(R.id.update_close).setOnClickListener(this);
    }

    @Override
    public void mOnClick(View v) {
        finish();
    }
}
