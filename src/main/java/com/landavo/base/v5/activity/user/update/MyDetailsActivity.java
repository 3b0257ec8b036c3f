/*
 * Shows and edits the signed-in user's profile. Name, phone, email and avatar are reloaded from
 * shared preferences on every resume, and changing the name, phone or password first asks for the
 * account password in a dialog. A new avatar comes from the camera or gallery, goes through a crop
 * step in onActivityResult, and reaches submitImage, which encodes it and starts
 * UploadUserImageTask. A two-page YES/NO pager manages taxi subsidy schemes: the YES fragment
 * reports chosen schemes through onDataPass, and choosing NO sends the held schemes back as
 * disabled; both requests go through PutSubsidySchemeTask while the stored list in shared
 * preferences is updated to match. Both tasks report to handleCallback, and one shared Handler
 * runnable acts as a timeout that cancels whatever is still running.
 */
package com.landavo.base.v5.activity.user.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccUserV2;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeDataBinder;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeModel;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.activity.user.signup.CreateProfile;
import com.landavo.base.v5.activity.user.subsidy.TaxiSubsidyNoFragment;
import com.landavo.base.v5.activity.user.subsidy.TaxiSubsidyYesFragment;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.UploadUserImageTask;
import com.landavo.base.v5.asyctask.subsidy.PutSubsidySchemeTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.RequestCodes;
import com.landavo.base.v5.global.SignInMethod;
import com.landavo.base.v5.util.CabImageUtil;
import com.landavo.base.v5.util.CabUtils;
import com.landavo.base.v5.view.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * Gets the YES fragment's scheme selections through OnDataPass and the upload and subsidy task
 * results through AsyncTaskCallback.
 */
public class MyDetailsActivity extends CabsAppCompatActivity implements TaxiSubsidyYesFragment.OnDataPass,AsyncTaskCallback{

    public static final String TAXI_SUBSIDY_HASHMAP_KEY = "TAXI_SUBSIDY_HASHMAP_KEY";

    @BindView(R.id.act_my_details_iv_user_avatar)
    RoundedImageView userAvatar;
    @BindView(R.id.act_my_details_tv_user_avatar)
    TextView tvUserAvatar;
    @BindView(R.id.act_sign_up_et_full_name)
    TextView contactNameField;
    @BindView(R.id.act_sign_up_et_mobile)
    TextView phoneNumberField;
    @BindView(R.id.act_sign_up_et_email)
    TextView emailField;
    @BindView(R.id.changePasswordText)
    TextView changePassword;

    @BindView(R.id.act_my_details_rlayout_name)
    RelativeLayout rLayoutName;
    @BindView(R.id.act_my_details_rlayout_password)
    RelativeLayout rlayoutPassword;
    @BindView(R.id.sign_out)
    TextView signOut;

    @BindView(R.id.are_you_member_text)
    TextView taxiSubsidyLabel;
    @BindView(R.id.taxi_subsidy_scheme_container)
    LinearLayout subsidyContainer;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager viewPager;

    private boolean tabSelected;
    /**
     * Records whether the extra scheme options are expanded; moreOrLessClicked sets it, and it is
     * passed to every pager height adjustment.
     */
    private boolean isSeeMoreClicked;
    /**
     * Fixed file path that the camera result is read from before cropping; onCreate sets it.
     */
    private String mCurrentPhotoPath;
    /**
     * File path resolved from the gallery result URI by getPath.
     */
    private String mGalleryPhotoPath;
    /**
     * Schemes currently held for the YES tab; onDataPass replaces this reference with the
     * fragment's own list, and removeModel changes it in place.
     */
    ArrayList<SubsidySchemeDataBinder> putSchemeModelList = new ArrayList<>();
    /**
     * Copies of the held schemes marked disabled, built when the NO tab is chosen, sent as the
     * subsidy request and exposed through getUpdatedRadioList.
     */
    ArrayList<SubsidySchemeDataBinder> updatedRadioList = new ArrayList<>();
    /**
     * Id of the radio button that is checked, or -1 when none is; onRadioButtonClicked uses it to
     * detect a second tap.
     */
    int selectedRadioButtonId = -1;
    /**
     * Kept as a field so onDestroy can close the last cursor that getPath opened.
     */
    private Cursor cursor = null;

    private BccUserV2 user;

    /**
     * Replaced in onCreate with the address unwrapped from the launching intent.
     */
    private BccAddress currentAddress = new BccAddress();

    private PutSubsidySchemeTask putSubsidySchemeTask;
    private ArrayList<SubsidySchemeModel> subsidyScheme;


    /**
     * Voucher list loaded from shared preferences, used only to choose which pager page opens
     * first.
     */
    private ArrayList<SubsidySchemeDataBinder> storedSubsidyBinders = new ArrayList<>();
    Dialog subsidySchemeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_details);

        ButterKnife.bind(this);
        Intent intent=getIntent();
        // The address extra is a Parceler wrapper, so Parcels.unwrap turns it back into a
        // BccAddress.
        if (intent!=null){currentAddress = Parcels.unwrap(intent.getParcelableExtra(BundleKey.ADDRESS.key));}

        // The shared layout toolbar is hidden and the screen-specific toolbar below becomes the
        // action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.act_my_details_toolbar);
        toolbar.setVerticalFadingEdgeEnabled(true);
        toolbar.setTitle(getString(R.string.act_my_details_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The back arrow logs an analytics event and then closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("eventCategory", "Button");
                bundle.putString("eventAction", "Touch");
                bundle.putString("eventLabel", "Back");
                CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

                finish();
            }
        });

        // Without a contact the screen closes and the splash screen opens; the rest of onCreate
        // still runs in that call.
        if(!checkContact()){
            finish();
            startActivity(new Intent(this,Splash.class));
        }

        // From Android N on, the one-argument Html.fromHtml is deprecated, so the legacy mode flag
        // is passed explicitly; both branches render the label's markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            taxiSubsidyLabel.setText(Html.fromHtml(taxiSubsidyLabel.getText().toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            taxiSubsidyLabel.setText(Html.fromHtml(taxiSubsidyLabel.getText().toString()));
        }
        initTabLayoutView();
        // Accounts signed in through Facebook or Google don't get the password-change row.
        SignInMethod signInMethod = sharedPreferencesHelper.getSignInMethod();
        if (signInMethod == SignInMethod.FACEBOOK || signInMethod == SignInMethod.GOOGLE) {
            rlayoutPassword.setVisibility(View.GONE);
        }
        mCurrentPhotoPath = Params.USER_AVATAR_PATH;

    }

    private void initTabLayoutView() {
        tabLayout.addTab(tabLayout.newTab().setText(("YES")));
        tabLayout.addTab(tabLayout.newTab().setText(("NO")));
        // FragmentPagerAdapter calls getItem only when it has no fragment for that position, so
        // the setup here runs once per page rather than on every swipe.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(BundleKey.EDIT_PROFILE.key, true);
                        CabUtils.adjustViewPagerHeightFromFragment(MyDetailsActivity.this, subsidyContainer, false, isSeeMoreClicked);
                        TaxiSubsidyYesFragment taxiSubsidyYesFragment = new TaxiSubsidyYesFragment();
                        // The YES fragment reports selections back to this activity through this
                        // delegate, which ends in onDataPass.
                        taxiSubsidyYesFragment.myDetailsActivityDelegate = MyDetailsActivity.this;
                        taxiSubsidyYesFragment.setArguments(bundle);
                        return taxiSubsidyYesFragment;
                    case 1:
                        CabUtils.adjustViewPagerHeightFromFragment(MyDetailsActivity.this, subsidyContainer, true, isSeeMoreClicked);
                        return new TaxiSubsidyNoFragment();
                    default:
                        // getCount returns 2, so only positions 0 and 1 are ever requested.
                        return null;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

        };
        viewPager.setAdapter(adapter);
        // Keeps the tab highlight in step with swipes; the tab listener below handles the opposite
        // direction, from tab taps to pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 1) {

                    Bundle bundle = new Bundle();
                    bundle.putString("eventCategory", "Button");
                    bundle.putString("eventAction", "Touch");
                    bundle.putString("eventLabel", "No");

                    CabUtils.adjustViewPagerHeightFromFragment(MyDetailsActivity.this, subsidyContainer, false, isSeeMoreClicked);

                    // For example, with schemes 3 and 7 held, the first loop adds disabled copies
                    // for ids 3 and 7 to updatedRadioList, the second empties putSchemeModelList
                    // and stores the empty list, and one request then sends both disabled copies.
                    if (putSchemeModelList.size() > 0) {
                        for (SubsidySchemeDataBinder subsidySchemeDataBinder : putSchemeModelList) {
                            SubsidySchemeDataBinder subsidyModel = new SubsidySchemeDataBinder();
                            subsidySchemeDataBinder.isEnabled = true;
                            subsidyModel.setSchemeId(subsidySchemeDataBinder.schemeId);
                            subsidyModel.setEnabled(false);
                            updatedRadioList.add(subsidyModel);
                        }

                        // The loop runs over a copy because removeModel deletes from
                        // putSchemeModelList itself; the stored preference list is rewritten after
                        // each removal, so it ends up empty.
                        for (SubsidySchemeDataBinder subsidySchemeDataBinder : new ArrayList<>(putSchemeModelList)) {
                            putSchemeModelList = removeModel(subsidySchemeDataBinder.schemeId);
                            sharedPreferencesHelper.setACCCVoucherStateList(putSchemeModelList);
                        }

                        if(updatedRadioList.size()>0)
                            putSubsidySchemeData(updatedRadioList);
                    }
                    CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
                }
                if (tab.getPosition() == 0) {

                    Bundle bundle = new Bundle();
                    bundle.putString("eventCategory", "Button");
                    bundle.putString("eventAction", "Touch");
                    bundle.putString("eventLabel", "Yes");

                    // The delegate is set again on every YES selection because a cached fragment
                    // never goes back through getItem.
                    TaxiSubsidyYesFragment.myDetailsActivityDelegate = MyDetailsActivity.this;
                    CabUtils.adjustViewPagerHeightFromFragment(MyDetailsActivity.this, subsidyContainer, true, isSeeMoreClicked);

                    CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A stored voucher list with entries opens the YES page and an empty or missing list opens
        // NO. Moving to page 1 also selects the NO tab through the page listener;
        // putSchemeModelList is still empty at that point, so no request is sent.
        storedSubsidyBinders = sharedPreferencesHelper.getACCCVoucherStateList();
        if (storedSubsidyBinders != null && storedSubsidyBinders.size() > 0) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Removes every held entry whose schemeId matches, duplicates included, working over a copy so
     * the removal does not break the iteration. It returns the same list instance, which callers
     * store back into putSchemeModelList.
     */
    private ArrayList<SubsidySchemeDataBinder> removeModel(int schemeId) {
        for (SubsidySchemeDataBinder subsidySchemeDataBinder : new ArrayList<>(putSchemeModelList)) {
            if (subsidySchemeDataBinder.schemeId == schemeId) {
                putSchemeModelList.remove(subsidySchemeDataBinder);
            }
        }
        return putSchemeModelList;
    }

    /**
     * Either the avatar image or its caption opens the photo source picker after the tap is
     * logged.
     */
    @OnClick({R.id.act_my_details_iv_user_avatar, R.id.act_my_details_tv_user_avatar})
    public void clickAvatarImage() {

        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Button");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Edit Photo");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

        editSelfie();
    }

    /**
     * Asks for the account password and opens the name editor only if the trimmed input matches
     * the stored password; otherwise an error popup is shown.
     */
    @OnClick(R.id.act_my_details_rlayout_name)
    public void clickChangeName() {

        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Form");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Name");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

        showSoftKeyboard();

        // The same input-box layout is used for all three password prompts; only the
        // change-password prompt sets a hint on it.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_dialog_input_box, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);

        final EditText userInput = (EditText) view.findViewById(R.id.popup_dialog_input_box_et_input);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Submit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                hideSoftKeyboard();
                                if(user.password.equals(userInput.getEditableText().toString().trim())) {
                                    changeName();
                                }
                                else
                                {
                                    popupDialogManager.showErrorMessage("Verify password","We are unable to verify your password. Please try again",null);

                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                hideSoftKeyboard();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_blackbg_popup);
        alertDialog.show();
    }

    @OnClick(R.id.act_my_details_rlayout_phone_number)
    public void clickChangeMobileNumber() {

        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Button");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Phone Number");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

        showSoftKeyboard();
        View promptsView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_dialog_input_box, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.popup_dialog_input_box_et_input);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Submit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                hideKeyboardForView(promptsView);
                                if(user.password.equals(userInput.getEditableText().toString().trim())) {
                                    changePhoneNumber();
                                }
                                else
                                {
                                    popupDialogManager.showErrorMessage("Verify password","We are unable to verify your password. Please try again",null);
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                hideSoftKeyboard();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_blackbg_popup);
        alertDialog.show();

    }

    /**
     * Uses the same password check, then opens ChangePasswordForm on success.
     */
    @OnClick(R.id.changePasswordText)
    public void clickChangePassword() {

        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Form");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Change Password");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

        showSoftKeyboard();

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_dialog_input_box, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);

        final EditText userInput = (EditText) view.findViewById(R.id.popup_dialog_input_box_et_input);
        userInput.setHint("Password");
        userInput.setHintTextColor(getResources().getColor(R.color.grey));
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Submit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                hideSoftKeyboard();
                                if(user.password.equals(userInput.getEditableText().toString().trim())) {
                                    Intent intent=new Intent(MyDetailsActivity.this, ChangePasswordForm.class);
                                    startActivity(intent);
                                }
                                else
                                {
                                    popupDialogManager.showErrorMessage("Verify password","We are unable to verify your password. Please try again",null);
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                hideSoftKeyboard();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_blackbg_popup);
        alertDialog.show();
    }


    /**
     * Signs out only after the confirmation dialog is accepted; the confirm popup is hidden before
     * logOut runs.
     */
    @OnClick(R.id.sign_out)
    public void clickSignOut() {

        Bundle bundle = new Bundle();
        bundle.putString("eventCategory", "Link");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Sign Out");
        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);

        popupDialogManager.showConfirmMessage(getString(R.string.info_title_confirmation), getString(R.string.info_confirmation_sign_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                popupDialogManager.hideConfirmMessage();
                logOut();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The user is reloaded on every resume so that changes made on the name, phone or password
     * screens show when this screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        user = sharedPreferencesHelper.getLoggedInUserV2();
        AppEventLogger.logScreen(this, "user_profile");

        // An unverified phone sends the user to verification, and that call also finishes this
        // screen.
        if(!user.isContactPhoneVerified){
            verifyMobileNumber();
        }

        phoneNumberField.setText(user.contactPhone);
        contactNameField.setText(user.firstName + " " + user.lastName);
        emailField.setText(user.contactEmail);
        // After an upload this session, handleCallback has already shown the new avatar, so it is
        // not reloaded here.
        if (!isImageChanged){
            updateProfilePic(user.imgUrl);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The camera grant must be the only result, while the storage grant only needs its first
     * result; a denial of either shows the same message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                showCameraPreview();
            }
            else{
                showPermissionDeniedMessage();
            }
        }
        else if(requestCode == REQUEST_READ_EXTERNAL_STORAGE){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                getImageFromGallery();
            }
            else{
                showPermissionDeniedMessage();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results both go to cropping, and the crop result is the image that
        // gets uploaded.
        if (requestCode == RequestCodes.TAKE_PHOTO.value) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    CabImageUtil.performCropImage(this, this, mCurrentPhotoPath);
                } catch (Exception e) {
                    // cropping could not be started; let the user know
                    Toast.makeText(MyDetailsActivity.this, "Couldn't edit the photo! Try again.", Toast.LENGTH_SHORT).show();
                }

            }
        } else if (requestCode == RequestCodes.SELECT_IMAGE_FROM_GALLERY.value) {
            if (resultCode == Activity.RESULT_OK) {

                try {
                    // getPath turns the picked content URI into a file path before it is handed to
                    // the cropper.
                    mGalleryPhotoPath = getPath(data.getData());
                    CabImageUtil.performCropImage(this, this, mGalleryPhotoPath);
                } catch (Exception e) {
                    // cropping could not be started; let the user know
                    Toast.makeText(MyDetailsActivity.this, "Couldn't load the selected image! Try again.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == RequestCodes.CROP_IMAGE.value) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop result URI is decoded and uploaded by submitImage.
                submitImage(data.getData());
            }
        }

    }

    /**
     * Clears the pending timeout first so it can't fire after pause, then cancels a running upload
     * and closes popups.
     */
    @Override
    protected void onPause() {
        if (stopHandler != null) {
            stopHandler.removeCallbacks(mStopTaskRunnable);
        }
        stopTasks();
        popupDialogManager.hideWaitMessage();
        super.onPause();
    }

    /**
     * Loads the avatar with Picasso while skipping its memory and disk caches, so an image just
     * uploaded is fetched fresh; the empty-profile drawable shows while loading and if loading
     * fails.
     */
    public void updateProfilePic(String url){
        Picasso.with(this)
                .load(user.imgUrl)
                .placeholder(R.drawable.menu_ic_profile_empty_state)
                .error(R.drawable.menu_ic_profile_empty_state)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(userAvatar);
    }

    /**
     * The shared timeout is cleared and the wait popup hidden before the result type is checked.
     * Because removeCallbacks drops every pending post of that runnable, a reply from either task
     * also clears the timeout set for the other.
     */
    @Override
    public void handleCallback(Object object, AsyncTaskType type, boolean hasError) {
        stopHandler.removeCallbacks(mStopTaskRunnable);
        popupDialogManager.hideWaitMessage();
        switch (type) {
            case UPLOAD_USER_IMAGE:
                popupDialogManager.hideWaitMessage();
                if (!hasError) {
                    // On success the upload task returns the new image URL, which is saved into
                    // the stored user and shown at once.
                    String url = (String) object;
                    user.imgUrl = url;
                    sharedPreferencesHelper.setLoggedInUserV2(user);
                    updateProfilePic(user.imgUrl);
                    isImageChanged = true;
                    // Tells the screen that launched this one that the profile changed.
                    setResult(RESULT_OK);
                } else {
                    // The message text is whatever setErrorMsg stored last.
                    popupDialogManager.showErrorMessage(getString(R.string.info_title_error), errors.toString(), null);
                }
                break;
            case SAVE_USER_SETTING:
                if(hasError) {
                    Toast.makeText(MyDetailsActivity.this,"Couldn't Save Setting! Try again.",Toast.LENGTH_SHORT).show();
                }
                break;
            case PUT_SUBSIDY_SCHEME:
                if (!hasError) {
                    // After a successful subsidy request, disabled entries are dropped and the
                    // rest are saved; for example, held schemes 3 enabled and 5 disabled leave
                    // only 3 in the stored list.
                    for (SubsidySchemeDataBinder subsidySchemeDataBinder : new ArrayList<>(putSchemeModelList)) {
                        if (!subsidySchemeDataBinder.isEnabled)
                            putSchemeModelList = removeModel(subsidySchemeDataBinder.schemeId);
                    }
                    sharedPreferencesHelper.setACCCVoucherStateList(putSchemeModelList);
                }
                break;
        }
    }

    /**
     * Created when the activity is constructed, so timeouts run on the main thread.
     */
    private Handler stopHandler = new Handler();

    /**
     * Timeout action posted by uploadUserImage and putSubsidySchemeData. It cancels an upload that
     * is still running and offers a retry with the saved bytes, and it cancels a subsidy task that
     * hasn't finished, which gets no retry.
     */
    private Runnable mStopTaskRunnable = new Runnable() {
        @Override
        public void run() {
            popupDialogManager.hideWaitMessage();
            if (uploadUserImageTask != null && uploadUserImageTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                uploadUserImageTask.cancel(true);
                popupDialogManager.showChoiceMessage(getString(R.string.info_title_error)
                        , getString(R.string.error_connection_error)
                        , getString(R.string.btn_try_again)
                        , getString(R.string.btn_cancel)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retries with the bytes kept from the last submitImage call.
                                uploadUserImage(imageBytes);
                            }
                        }, null);
            }
            if (putSubsidySchemeTask!=null && !putSubsidySchemeTask.getStatus().equals(AsyncTask.Status.FINISHED)){
                putSubsidySchemeTask.cancel(true);
            }

        }
    };

    /**
     * Holds only the latest error message, because setErrorMsg clears it before appending.
     */
    private StringBuilder errors = new StringBuilder();
    @Override
    public void setErrorMsg(String msg) {
        errors.setLength(0);
        errors.append(msg);
    }

    /**
     * Last encoded avatar, kept so the timeout dialog can retry the same upload.
     */
    private byte[] imageBytes = null;
    private UploadUserImageTask uploadUserImageTask;
    /**
     * Set after a successful upload so that onResume doesn't overwrite the new avatar.
     */
    private boolean isImageChanged = false;
    @Override
    public void onDestroy(){
        // Closes the cursor from the last gallery path lookup; earlier cursors have already been
        // replaced in the field.
        super.onDestroy();
        if(cursor != null){
            cursor.close();
        }
    }
    /**
     * Opens the profile form in name-edit mode; the updated name shows when onResume reloads the
     * user.
     */
    private void changeName() {
        Intent intent = new Intent(MyDetailsActivity.this, CreateProfile.class);
        intent.putExtra(BundleKey.EDIT_NAME.key, true);
        startActivityForResult(intent, RequestCodes.UPDATE_PROFILE.value);

    }

    /**
     * Item 0 opens the camera flow. Item 1 opens the gallery only when read permission is already
     * granted; otherwise it requests permission, and onRequestPermissionsResult opens the gallery
     * if access is granted.
     */
    private void editSelfie() {
        CharSequence[] items = {"Take photo", "Choose from gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        takeUserSelfie();
                        break;
                    case 1:
                        if(checkReadPermission()){
                            getImageFromGallery();
                        }
                        else{
                            requestReadExternalStoragePermission();
                        }
                        break;
                }
            }
        });

        builder.show();
    }

    /**
     * Does nothing for null bytes and shows an error without starting a task when offline.
     * Otherwise it starts the upload and allows 50000 ms, which is 50 seconds, before the timeout
     * runnable steps in.
     */
    public void uploadUserImage(byte[] imageBytes) {
        if (imageBytes == null) return;
        if (isInternetConnected()) {
            popupDialogManager.showWaitMessage();
            uploadUserImageTask = new UploadUserImageTask(MyDetailsActivity.this, this);
            uploadUserImageTask.execute(imageBytes);
            stopHandler.postDelayed(mStopTaskRunnable, 50000L);
        } else {
            popupDialogManager.showErrorMessage(getString(R.string.info_title_error), getString(R.string.error_internet_error), null);

        }
    }

    /**
     * Cancels only a running upload task and hides every popup; onPause relies on it.
     */
    private void stopTasks() {
        popupDialogManager.hideAll();
        if (uploadUserImageTask != null && uploadUserImageTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            uploadUserImageTask.cancel(true);
        }
    }

    /**
     * Both phone flows open the mobile form in verify-only mode and close this screen; the extra
     * tells the form whether the user asked to change the number or is verifying it.
     */
    private void changePhoneNumber() {
        Intent intent = new Intent(MyDetailsActivity.this, ChangeMobileFormActivity.class);
        intent.putExtra(BundleKey.VERIFY_ONLY.key, true);
        intent.putExtra(BundleKey.IS_FROM_CHANGE_PHONE_NUMBER.key,true);
        startActivity(intent);
        finish();
    }
    private void verifyMobileNumber() {
        Intent intent = new Intent(MyDetailsActivity.this, ChangeMobileFormActivity.class);
        intent.putExtra(BundleKey.VERIFY_ONLY.key, true);
        intent.putExtra(BundleKey.IS_FROM_CHANGE_PHONE_NUMBER.key,false);
        startActivity(intent);
        finish();
    }

    /**
     * Decodes the cropped image, encodes it as PNG and uploads it. PNG is lossless, so the quality
     * value of 10 has no effect on it. Any decoding or encoding failure shows a toast, and nothing
     * is uploaded.
     */
    private void submitImage(Uri selectedImage) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
            imageBytes = stream.toByteArray();
            uploadUserImage(imageBytes);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MyDetailsActivity.this, "Couldn't upload the photo! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the file path in the media store's DATA column for the URI and falls back to the
     * URI's own path when the query returns no cursor; a null URI gives null.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // this method will be called for image uri from gallery
        cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null,
                null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }

    /**
     * Has the public single-View signature that XML onClick handlers use; it logs the tap and
     * opens the scheme information dialog.
     */
    public void subsidySchemeClicked(View v) {
        Bundle bundle = new Bundle();

        bundle.putString("eventCategory", "Link");
        bundle.putString("eventAction", "Touch");
        bundle.putString("eventLabel", "Taxi Subsidy Scheme");


        CabsApplication.getFirebaseAnalytics().logEvent("view_item", bundle);
        showSubsidySchemeDialog();
    }

    /**
     * Dismisses the scheme dialog and clears the field; calling it again does nothing.
     */
    public void subsidySchemeDialogCloseClicked(View view) {
        if (subsidySchemeDialog != null) {
            subsidySchemeDialog.dismiss();
            subsidySchemeDialog = null;
        }
    }

    /**
     * Back presses don't close the dialog because it isn't cancelable, so
     * subsidySchemeDialogCloseClicked is the way it closes. Its text is parsed as HTML in the same
     * version-dependent way as in onCreate.
     */
    private void showSubsidySchemeDialog() {
        subsidySchemeDialog = new Dialog(MyDetailsActivity.this, R.style.transparent_dialog_borderless);
        subsidySchemeDialog.setCancelable(false);
        subsidySchemeDialog.setContentView(R.layout.taxi_subsidy_scheme_dialog);
        TextView subsidyScheme = (TextView) subsidySchemeDialog.findViewById(R.id.taxi_subsidy_schemes_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            subsidyScheme.setText(Html.fromHtml(subsidyScheme.getText().toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            subsidyScheme.setText(Html.fromHtml(subsidyScheme.getText().toString()));
        }
        subsidySchemeDialog.show();
    }

    /**
     * Returns the live list, not a copy, so callers see later additions.
     */
    public ArrayList<SubsidySchemeDataBinder> getUpdatedRadioList() {

        return updatedRadioList;
    }

    /**
     * Keeps the fragment's list as the held schemes and sends it only when it has at least one
     * entry; an empty list is stored but sends nothing.
     */
    @Override
    public void onDataPass(ArrayList<SubsidySchemeDataBinder> list) {

        putSchemeModelList = list;
        if (putSchemeModelList.size() > 0)
            putSubsidySchemeData(putSchemeModelList);
    }

    /**
     * Shows the view or removes it from the layout entirely with GONE, rather than changing
     * whether it is enabled.
     */
    private void setEnableRadio(int checkBoxId, boolean enable) {
        findViewById(checkBoxId).setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * The button's own label acts as the state: "see more..." expands the eight extra options, and
     * any other label collapses them. The flag is set before the pager height is adjusted so the
     * new height matches.
     */
    public void moreOrLessClicked(View view) {
        TextView moreOrLess = (TextView) view;
        if("see more...".equals(moreOrLess.getText())) {
            isSeeMoreClicked = true;
            CabUtils.adjustViewPagerHeightFromFragment(this, subsidyContainer, true, isSeeMoreClicked);
            moreOrLess.setText("see less...");
            setEnableRadio(R.id.checkbox_interstate, true);
            setEnableRadio(R.id.radio_mptp, true);
            setEnableRadio(R.id.radio_ttss, true);
            setEnableRadio(R.id.radio_ttss_act, true);
            setEnableRadio(R.id.radio_tss_qld, true);
            setEnableRadio(R.id.radio_tss_tas, true);
            setEnableRadio(R.id.radio_tss_nt, true);
            setEnableRadio(R.id.radio_tuss, true);
        } else {
            isSeeMoreClicked = false;
            CabUtils.adjustViewPagerHeightFromFragment(this, subsidyContainer, true, isSeeMoreClicked);
            moreOrLess.setText("see more...");
            setEnableRadio(R.id.checkbox_interstate, false);
            setEnableRadio(R.id.radio_mptp, false);
            setEnableRadio(R.id.radio_ttss, false);
            setEnableRadio(R.id.radio_ttss_act, false);
            setEnableRadio(R.id.radio_tss_qld, false);
            setEnableRadio(R.id.radio_tss_tas, false);
            setEnableRadio(R.id.radio_tss_nt, false);
            setEnableRadio(R.id.radio_tuss, false);
        }
    }

    /**
     * Lets a checked radio button be unchecked by tapping it again. For example, tapping button A
     * once stores its id, and tapping A again clears its RadioGroup and resets the id to -1. The
     * cast requires the button's direct parent to be a RadioGroup.
     */
    public void onRadioButtonClicked(View view) {
        switch (view.getId()) {
            default:
                if (selectedRadioButtonId == view.getId()) {
                    ((RadioGroup) view.getParent()).clearCheck();
                    selectedRadioButtonId = -1;
                } else {
                    selectedRadioButtonId = view.getId();
                }
                break;
        }
    }

    /**
     * Sends the given list only when online; offline, nothing is sent and no message is shown.
     * Params.TIMEOUT_SHORT is the delay before the shared timeout cancels the task.
     */
    private void putSubsidySchemeData(ArrayList<SubsidySchemeDataBinder> subsidyScheme) {
        if (isInternetConnected()) {

            putSubsidySchemeTask = new PutSubsidySchemeTask(MyDetailsActivity.this, this);
            popupDialogManager.showWaitMessage();
            putSubsidySchemeTask.execute(subsidyScheme);
            stopHandler.postDelayed(mStopTaskRunnable, Params.TIMEOUT_SHORT);
        }
    }
}
