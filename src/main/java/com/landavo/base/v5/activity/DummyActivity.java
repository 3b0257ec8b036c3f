/*
 * Minimal activity that only runs the superclass onCreate and shows the activity_driver_note
 * layout, with no other behavior.
 */
package com.landavo.base.v5.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.landavo.base.v5.R;

public class DummyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_note);
    }
}
