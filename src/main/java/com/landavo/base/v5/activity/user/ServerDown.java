package com.landavo.base.v5.activity.user;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;

/**
 * Activity to display when the server may not be available
 */
public class ServerDown extends CabsAppCompatActivity
{
    /*
    *************************************************************
                                LIFE CYCLE
    *************************************************************
     */

    /**
     * Creates the activity
     * - Sets the content view
     *
     * @param inState saved in state
     */
    @Override
    protected void onCreate(Bundle inState)
    {
        super.onCreate(inState);

        // The buttons looked up below come from this layout. A missing id would make the
        // setOnClickListener calls throw NullPointerException.
        this.setContentView(R.layout.activity_server_down);

        Button tryAgainButton = (Button) this.findViewById(R.id.act_app_win_btn_try_again);

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgain();
            }
        });

        Button callButton = (Button) this.findViewById(R.id.act_app_win_btn_call);

        callButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callContactCentre();
            }
        });

    }

    /*
    *************************************************************

            BUTTON ACTIONS

    *************************************************************
     */
    /**
     * Ends the activity to retry the original action
     */
    void tryAgain()
    {
        // This only closes the screen. The caller beneath it is then resumed and decides whether
        // to retry.
        this.finish();
    }

    /**
     * Calls the Contact Centre, requesting the phone permission first if it is not granted
     */
    void callContactCentre()
    {
        // Check the runtime permission to make calls
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
            // If permission not granted
            requestPhonePermission();
        }
        else
        {
            // ACTION_CALL dials straight away and needs CALL_PHONE. That is why it runs only in
            // the granted branch.
            try {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:5550100"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, "We couldn't make the call right now. Please try again later.", null);
            }
        }

    }
}
