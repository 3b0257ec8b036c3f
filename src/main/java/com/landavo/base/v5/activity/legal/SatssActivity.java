package com.landavo.base.v5.activity.legal;

import android.os.Bundle;

import com.landavo.base.v5.base.CabsBaseActivity;

/**
 * Asks once whether the user travels with SATSS (South Australian Transport Subsidy Scheme)
 * vouchers. Either answer is stored, which also records that the question was asked, and the
 * screen closes with RESULT_OK.
 */
public class SatssActivity extends CabsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popupDialogManager.showChoiceMessage("SATSS vouchers",
                "Do you use SATSS vouchers to pay for your trips? SATSS vouchers can only be used in taxis.",
                "Yes", "No",
                (dialog, which) -> answer(true),
                (dialog, which) -> answer(false));
    }

    private void answer(boolean satssUser) {
        sharedPreferencesHelper.setIsSATSSUser(satssUser);
        setResult(RESULT_OK);
        finish();
    }
}
