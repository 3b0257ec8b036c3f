/*
 * Full-screen message for one IllustrationCategory, with a title, picture, text and two buttons
 * whose labels and actions depend on the category. The category comes from saved state after
 * recreation, otherwise from the launching intent, and is saved again in onSaveInstanceState.
 * Buttons finish the screen with or without RESULT_OK, place a phone call, or open location
 * settings. For location, the choice between turning location on and entering it manually goes
 * back in the result intent, keyed by the Splash.LOCATION_SELECT class name. Back presses are
 * ignored, so the screen closes only through these handlers.
 */
package com.landavo.base.v5.activity.illustration;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.base.CabsBaseActivity;
import com.landavo.base.v5.global.BundleKey;

public class IllustrationActivity extends CabsBaseActivity {

    /**
     * Request code for the location settings screen; onActivityResult reacts only to this code.
     */
    public static final int REQUEST_LOCATION_SETTINGS = 9999;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.message)
    TextView message;
    @BindView(R.id.borderButton)
    Button borderButton;
    @BindView(R.id.solidButton)
    Button solidButton;

    private IllustrationCategory illustrationCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illustralated_screen);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // The toolbar serves as the action bar with its title hidden; the category title goes in
        // the title view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Saved state is checked first, and the intent extra is read only on a fresh start.
        if (null != savedInstanceState) {
            illustrationCategory = (IllustrationCategory) savedInstanceState.getSerializable("illustrationCategory");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey(BundleKey.ILLUSTRATION_TYPE.key)) {
                    illustrationCategory = (IllustrationCategory) extras.getSerializable(BundleKey.ILLUSTRATION_TYPE.key);
                }
            }
        }
        // With no category from either source, the views keep their layout defaults and the
        // buttons get no listeners.
        if (null != illustrationCategory) {
            switch (illustrationCategory) {

                case CANCEL_BOOKING:

                    title.setText(R.string.cancel_bokking_illustrated_title);
                    imageView.setImageResource(R.drawable.illust_cancel);
                    message.setText(R.string.cancel_bokking_illustrated_messagee);
                    solidButton.setText(R.string.cancel_bokking_illustrated_solid_button_text);
                    borderButton.setText(R.string.cancel_bokking_illustrated_border_button_text);
                    // Finishing without setResult returns RESULT_CANCELED to the caller, while the
                    // border button returns RESULT_OK.
                    solidButton.setOnClickListener((view) -> {
                        finish();
                    });
                    borderButton.setOnClickListener((view) -> {
                        setResult(RESULT_OK);
                        finish();
                    });
                    break;

                case NETWORK_DOWN:
                    title.setText(R.string.network_down_illustrated_title);
                    imageView.setImageResource(R.drawable.illust_networkdown);
                    message.setText(R.string.network_down_illustrated_messagee);
                    solidButton.setText(R.string.network_down_illustrated_solid_button_text);
                    borderButton.setText(R.string.network_down_illustrated_border_button_text);
                    solidButton.setOnClickListener((view) -> {
                        // May first ask for the phone permission, in which case
                        // onRequestPermissionsResult makes the call later.
                        call13CABS();
                    });
                    borderButton.setOnClickListener((view) -> {
                        setResult(RESULT_OK);
                        finish();
                    });
                    break;
                case BOOKING_NOT_THROUGH:
                    title.setText(R.string.booking_not_through_illustrated_title);
                    imageView.setImageResource(R.drawable.illust_booking_fail);
                    message.setText(R.string.booking_not_through_illustrated_messagee);
                    solidButton.setText(R.string.booking_not_through_illustrated_solid_button_text);
                    borderButton.setText(R.string.booking_not_through_illustrated_border_button_text);
                    solidButton.setOnClickListener((view) -> {

                    });
                    borderButton.setOnClickListener((view) -> {
                    });
                    break;
                case CAB_CANT_TRACK:
                    title.setText(R.string.cab_cant_track_illustrated_title);
                    imageView.setImageResource(R.drawable.illust_live_tracking);
                    message.setText(R.string.cab_cant_track_illustrated_messagee);
                    solidButton.setText(R.string.cab_cant_track_illustrated_solid_button_text);
                    borderButton.setText(R.string.cab_cant_track_illustrated_border_button_text);
                    solidButton.setOnClickListener((view) -> {

                    });
                    borderButton.setOnClickListener((view) -> {
                    });
                    break;
                case LOCATION_SERVICE:
                    title.setText(R.string.location_service_illustrated_title);
                    imageView.setImageResource(R.drawable.illust_find_you);
                    message.setText(R.string.location_service_illustrated_messagee);
                    solidButton.setText(R.string.location_service_illustrated_solid_button_text);
                    borderButton.setText(R.string.location_service_illustrated_border_button_text);
                    solidButton.setOnClickListener((view) -> {

                        // Disabled so repeated taps cannot open settings twice; the screen
                        // finishes in onActivityResult once settings returns.
                        solidButton.setEnabled(false);
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
                    });
                    borderButton.setOnClickListener((view) -> {

                        borderButton.setEnabled(false);
                        Intent intent = new Intent();
                        // The enum constant's name is sent as a string under the enum's class
                        // name, so the caller can read it back by name.
                        intent.putExtra(Splash.LOCATION_SELECT.class.getName(), Splash.LOCATION_SELECT.ENTER_MANUALLY.name());
                        setResult(RESULT_OK, intent);
                        finish();
                    });
                    break;
                case TECHNICAL_ISSUE:
                    title.setText(R.string.technical_issue_illustrated_title);
                    imageView.setImageResource(R.drawable.illust_technical_difficulty);
                    message.setText(R.string.technical_issue_illustrated_messagee);
                    solidButton.setText(R.string.technical_issue_illustrated_solid_button_text);
                    borderButton.setText(R.string.technical_issue_illustrated_border_button_text);
                    solidButton.setOnClickListener((view) -> {

                    });
                    borderButton.setOnClickListener((view) -> {
                    });
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Calls the fixed number only when CALL_PHONE is granted; otherwise it asks for the permission
     * and returns, and onRequestPermissionsResult makes the call later.
     */
    protected void call13CABS() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
            return;
        }
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + "132227"));
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, "We couldn't make the call right now. Please try again later.", null);
        }
    }

    /**
     * Uses request code 111, the code onRequestPermissionsResult checks for.
     */
    protected void requestPhonePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CALL_PHONE}, 111);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CALL_PHONE}, 111);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 111) {
            // Calls only when the single requested permission was granted; a denial, or an empty
            // result from a cancelled request, does nothing.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call13CABS();
            }
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same key that onCreate reads back; the enum is Serializable, so it can be
        // stored in the bundle.
        outState.putSerializable("illustrationCategory", illustrationCategory);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from settings, including a cancel, is reported as TURN_ON_LOCATION, whatever
        // the user did there.
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            Intent intent = new Intent();
            intent.putExtra(Splash.LOCATION_SELECT.class.getName(), Splash.LOCATION_SELECT.TURN_ON_LOCATION.name());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
