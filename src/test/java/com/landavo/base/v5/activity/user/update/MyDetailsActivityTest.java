/*
 * Exercises My details for a stored account that is signed in. The tests cover showing the
 * details, editing the name, refusing a wrong password, changing the password, uploading a photo
 * and signing out. openDetails starts the server, stores the account and waits until the stored
 * user has an image URL. It then opens My details directly by intent. Edits behind a password
 * prompt go through verifyPassword, which finds the prompt with dialog(), a helper other tests in
 * the package also use. The email returned by storeAccount is kept so the assertions can compare
 * against it.
 */
package com.landavo.base.v5.activity.user.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.activity.user.signup.CreateProfile;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyDetailsActivityTest {
    private final AppHost host = new AppHost();
    /**
     * Set by openDetails, which each test calls first.
     */
    private String email;

    /** From the start until the stored account is signed in, then My details by the side menu's Intent. */
    private Activity openDetails() {
        AppHost.startServer();
        email = AppHost.storeAccount(true);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        // Polls until the stored user's imgUrl is filled, for at most 200 rounds of settle(100),
        // so My details opens only after sign-in has stored the user.
        for (int i = 0; i < 200 && prefs.getLoggedInUserV2().imgUrl.isEmpty(); i++) {
            host.settle(100);
        }
        // Starts My details by intent instead of through the side menu, with the ADDRESS extra
        // carrying Parcels.wrap(null).
        host.front().startActivity(new Intent(host.front(), MyDetailsActivity.class).putExtra(BundleKey.ADDRESS.key, Parcels.wrap(null)));
        return host.waitFor(MyDetailsActivity.class, 10000);
    }

    /**
     * Walks every dialog shown so far and keeps the last one still showing, so dialogs closed
     * earlier are passed over. It returns null when none is showing.
     */
    static AlertDialog dialog() {
        AlertDialog last = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) last = (AlertDialog) d;
        }
        return last;
    }

    /** Opens a row of My details that asks for the password first, and answers it. */
    private void verifyPassword(Activity details, int row, String password) {
        details.findViewById(row).performClick();
        ((EditText) dialog().findViewById(R.id.popup_dialog_input_box_et_input)).setText(password);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(500);
    }

    /**
     * The id names a CustomEditText wrapper; the EditText inside it is reached through its
     * TextInputLayout.
     */
    private static void type(Activity activity, int customEditText, String text) {
        ((TextInputLayout) activity.findViewById(customEditText).findViewById(R.id.edit_text_input_layout)).getEditText().setText(text);
    }

    @Test
    public void showsDetailsAndEditsName() {
        Activity details = openDetails();
        // The details read name, then number, then email, joined in that order in the screen text.
        assertTrue(host.texts().contains("Ann Lee | +61412345678 | " + email));
        verifyPassword(details, R.id.act_my_details_rlayout_name, "secret1");
        Activity profile = host.waitFor(CreateProfile.class, 5000);
        type(profile, R.id.activity_create_profile_first_name, "Bea");
        type(profile, R.id.activity_create_profile_last_name, "Ray");
        profile.findViewById(R.id.activity_create_profile_toolbar_next_button).performClick();
        host.waitFor(MyDetailsActivity.class, 10000);
        host.settle(500);
        // After saving, the new name is expected directly before the unchanged number.
        assertTrue(host.texts().contains("Bea Ray | +61412345678"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        Activity details = openDetails();
        verifyPassword(details, R.id.changePasswordText, "wrong");
        assertTrue(host.front() instanceof MyDetailsActivity);
        assertTrue(host.texts().contains("We are unable to verify your password"));
    }

    @Test
    public void changesPassword() throws Exception {
        Activity details = openDetails();
        verifyPassword(details, R.id.changePasswordText, "secret1");
        Activity form = host.waitFor(ChangePasswordForm.class, 5000);
        // The password form's fields are found by hint or text through shown, not by id.
        View root = form.getWindow().getDecorView();
        shown(root, "New password").setText("newpass1");
        shown(root, "Confirm new password").setText("newpass1");
        shown(root, "Change password").performClick();
        // Polls for up to 100 rounds of settle(100) until the success text appears.
        for (int i = 0; i < 100 && !host.texts().contains("Your password has been changed"); i++) {
            host.settle(100);
        }
        assertTrue(host.texts().contains("Your password has been changed"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(MyDetailsActivity.class, 5000) instanceof MyDetailsActivity);
        BccApiHeader header = Utilities.getBccApiHeader(form);
        // Checks the change on the server: validating the email with the new password, through a
        // client built from the form's header and server option, must return the same user.
        assertEquals(email, new BccUserClient(Utilities.getServerOption(form)).validateUserV2(header, email, "newpass1").contactEmail);
    }

    @Test
    public void uploadsPhotoFromGallery() throws Exception {
        // Runs before any getUriForFile call in this test, so the provider reads its roots again.
        clearFileProviderRoots();
        Activity details = openDetails();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        details.findViewById(R.id.act_my_details_tv_user_avatar).performClick();
        // Position 1 in the avatar dialog's list is taken as the gallery choice. Its result is
        // delivered below as the chooser result.
        dialog().getListView().performItemClick(null, 1, 1);
        host.settle(300);
        // the gallery picks a photo and the crop activity writes to its output file, as they do on a device
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 48 by 48 bitmap compressed to JPEG at quality 90 gives a real image file to
            // upload.
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Results are delivered in the order the screen asks for them: first the chooser with the
        // picked file, then the crop request built on the shared content URI.
        shadowOf(details).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The authority must match the app's provider, so that this URI equals the one in the crop
        // request the screen started.
        Uri shared = FileProvider.getUriForFile(details, "au.com.zero200.provider", photo);
        shadowOf(details).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(shared, "image/*"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView avatar = details.findViewById(R.id.act_my_details_iv_user_avatar);
        // Polls for up to 100 rounds of settle(100) until the avatar holds a bitmap.
        for (int i = 0; i < 100 && !(avatar.getDrawable() instanceof BitmapDrawable); i++) {
            host.settle(100);
        }
        // the picture comes back from the server in place of the empty-state shape
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
    }

    /** FileProvider keeps the roots it found in a static cache; a new process (here a new test) starts without them. */
    private static void clearFileProviderRoots() throws Exception {
        // Reaches the private static field by reflection; get(null) works because the field is
        // static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void signsOut() {
        Activity details = openDetails();
        details.findViewById(R.id.sign_out).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity splash = host.waitFor(Splash.class, 5000);
        host.settle(2000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_login_panel).getVisibility());
        // A second host launched afresh must also land on the login panel, which shows that
        // sign-out was stored and not only displayed.
        AppHost next = new AppHost();
        next.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        next.settle(3000);
        assertEquals(View.VISIBLE, next.front().findViewById(R.id.splash_login_panel).getVisibility());
    }

    /** The view of a screen built in code that shows the given text or hint. */
    private static TextView shown(View view, String text) {
        // Views whose direct parent is a Toolbar are skipped, so a toolbar title cannot match in
        // place of a body view with the same text. A field also matches on its hint, which
        // String.valueOf turns into text.
        if (view instanceof TextView && !(view.getParent() instanceof Toolbar) && (text.equals(((TextView) view).getText().toString()) || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
