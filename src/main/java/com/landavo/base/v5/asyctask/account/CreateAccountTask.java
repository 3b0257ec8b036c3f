/*
 * Registers a new user account off the main thread from a RegistrationInputsModel and returns the
 * server's user record to the callback. doInBackground reads the email, password, names, region,
 * phone, verification code and coordinates from the model and calls the user client. It then
 * stores the typed password on the returned user. The error text, from the client or from a thrown
 * exception, goes to setErrorMsg first. onPostExecute then sends the user with a flag that is true
 * when that text is non-empty.
 */
package com.landavo.base.v5.asyctask.account;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.activity.user.model.RegistrationInputsModel;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class CreateAccountTask extends AsyncTask<Object, Void, Boolean>
{
    private AsyncTaskCallback caller;
    private Context context;
    /**
     * Starts as an empty user, which the callback receives when the request throws before this
     * field is reassigned.
     */
    private BccUserV2 returnedUser;

    public CreateAccountTask(Context context, AsyncTaskCallback caller)
    {
        this.context = context;
        this.caller = caller;
        this.returnedUser = new BccUserV2();
    }

    @Override
    protected Boolean doInBackground(Object... objects)
    {
        String errorMessage;
        BccApiHeader apiHeader;
        // The client and header are built outside the try, so a failure here is not turned into an
        // error message.
        BccUserClient client = new BccUserClient(Utilities.getServerOption(context));
        apiHeader = Utilities.getBccApiHeader(context);
        try
        {
            RegistrationInputsModel inputs = (RegistrationInputsModel) objects[0];
            returnedUser = client.createNewAccountV2(apiHeader, inputs.getEmail(), inputs.getPassword(),
                    inputs.getFirstName(), inputs.getLastName(), inputs.getTwoLetterRegionName(), inputs.getPhoneNumber(),
                    inputs.getVerificationCode(), inputs.getLatitude(), inputs.getLongitude());
            // Keeps the password the user typed on the returned object, so the callback receives
            // it alongside the server's record.
            returnedUser.password = inputs.getPassword();
            errorMessage = client.getError();
        }
        catch (Exception e)
        {
            // The exception message may be null, so the exception's text is used in that case.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        caller.setErrorMsg(errorMessage);
        return errorMessage.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // No isCancelled check guards this callback, and the user object is passed whether or not
        // an error occurred.
        caller.handleCallback(returnedUser, AsyncTaskType.CREATE_ACCOUNT, result);
    }
}
