/*
 * Builds a password form entirely in code: a toolbar, two masked fields and a submit button. A
 * submit must pass every check before the network update starts. The chosen password waits in
 * newPassword until the task reports back. The task's error text arrives through setErrorMsg
 * before handleCallback, which then either shows that text or writes the new password into the
 * stored logged-in user.
 */
package com.landavo.base.v5.activity.user.update;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.landavo.api.global.LibUtilities;
import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.asyctask.UpdatePasswordTask;
import com.landavo.base.v5.global.AsyncTaskType;

/**
 * Takes a new password twice and sends it with UpdatePasswordTask; on success the stored password
 * (used for sign-in and request headers) is replaced and the screen closes.
 */
public class ChangePasswordForm extends CabsAppCompatActivity {

    private EditText passwordField;
    private EditText confirmField;
    private String newPassword;
    /**
     * Reused buffer for the task's latest error text, emptied on each setErrorMsg so only the
     * newest message is shown.
     */
    private final StringBuilder errorSb = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        // The code-built toolbar gets the same id a layout file would give it.
        toolbar.setId(R.id.toolbar);
        layout.addView(toolbar);
        passwordField = addPasswordField(layout, "New password");
        confirmField = addPasswordField(layout, "Confirm new password");
        Button submitButton = new Button(this);
        submitButton.setText("Change password");
        submitButton.setOnClickListener(v -> submit());
        layout.addView(submitButton);
        setContentView(layout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Change password");
    }

    private EditText addPasswordField(LinearLayout layout, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        // The password variation combined with the text class masks the typed characters.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(field);
        return field;
    }

    private void submit() {
        hideSoftKeyboard();
        String password = passwordField.getText().toString();
        // Checks stop at the first failure. An invalid password is flagged before the confirmation
        // is compared, and a mismatch is flagged before connectivity is checked, so each tap shows
        // at most one error.
        if (!LibUtilities.validatePassword(password)) {
            passwordField.setError("Password must be at least 4 characters long");
        } else if (!password.equals(confirmField.getText().toString())) {
            confirmField.setError("Passwords do not match");
        } else if (!isInternetConnected()) {
            popupDialogManager.showErrorMessage(DIALOG_TITLE_INTERNET_ERROR, ERROR_INTERNET, null);
        } else {
            // Kept here because the task only receives the password as its parameter;
            // handleCallback needs it to update the saved user.
            newPassword = password;
            // The wait dialog stays up until handleCallback hides it, on failure as well as
            // success.
            popupDialogManager.showWaitMessage();
            new UpdatePasswordTask(this, this).execute(password);
        }
    }

    @Override
    public void setErrorMsg(String msg) {
        // Setting the length to 0 drops any earlier message before the new one is stored.
        errorSb.setLength(0);
        errorSb.append(msg);
    }

    @Override
    public void handleCallback(Object response, AsyncTaskType asyncTaskType, boolean hasError) {
        popupDialogManager.hideWaitMessage();
        if (hasError) {
            // Shows whatever setErrorMsg last stored, so the dialog carries the task's own
            // message.
            popupDialogManager.showErrorMessage(DIALOG_TITLE_ERROR, errorSb.toString(), null);
        } else {
            // The saved user is read, changed and written back as a whole, so everything that
            // reads the stored user afterwards sees the new password.
            BccUserV2 user = sharedPreferencesHelper.getLoggedInUserV2();
            user.password = newPassword;
            sharedPreferencesHelper.setLoggedInUserV2(user);
            // Dismissing this confirmation runs stopActivityListener.
            popupDialogManager.showInfoMessage("Your password has been changed", stopActivityListener);
        }
    }
}
