package com.landavo.base.v5.activity.legal;

import android.os.Bundle;

import com.landavo.base.v5.activity.common.HelpActivity;
import com.landavo.base.v5.global.BundleKey;

/**
 * Shows the privacy policy page (WEB_VIEW_URL) under the WEB_VIEW_TITLE title; up or back closes it.
 */
public class PrivatePolicyActivity extends HelpActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(BundleKey.WEB_VIEW_TITLE.key));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
