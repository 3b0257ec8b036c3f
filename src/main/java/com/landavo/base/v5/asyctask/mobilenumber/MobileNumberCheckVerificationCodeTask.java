/*
 * Checks a phone verification code on a background thread and reports the outcome to an
 * AsyncTaskCallback. doInBackground expects three Strings and then two Doubles, in order, and
 * passes them with the context's API header to checkVerificationCodeV2. The client's error or the
 * exception message goes to setErrorMsg. onPostExecute then sends VERIFY_CONTACT_PHONE with a flag
 * that is the negation of the success value.
 */
package com.landavo.base.v5.asyctask.mobilenumber;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPhoneNumberClient;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class MobileNumberCheckVerificationCodeTask extends AsyncTask<Object, Void, Boolean>
{
    private AsyncTaskCallback caller;
    private Context context;

    public MobileNumberCheckVerificationCodeTask(Context context, AsyncTaskCallback caller)
    {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected Boolean doInBackground(Object... params)
    {
        // Remains false when the call throws, which makes the returned flag true.
        boolean success = false;
        String errorMessage;
        try
        {
            BccPhoneNumberClient client = new BccPhoneNumberClient(Utilities.getServerOption(context));
            // A missing or wrongly typed argument, such as an Integer in params[3], throws inside
            // the try and its message becomes the error.
            success = client.checkVerificationCodeV2(Utilities.getBccApiHeader(context), (String) params[0],
                    (String) params[1], (String) params[2], (Double) params[3], (Double) params[4]);
            errorMessage = client.getError();
        }
        catch (Exception e)
        {
            errorMessage = e.getMessage();
        }
        caller.setErrorMsg(errorMessage);
        // The flag follows success, not the error text: success true gives false even if an error
        // string was set.
        return !success;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (result != null)
        {
            caller.handleCallback(null, AsyncTaskType.VERIFY_CONTACT_PHONE, result);
        }
    }
}
