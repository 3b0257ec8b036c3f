/*
 * Changes the card charged for one booking, sending the booking id from params together with a
 * card id and device data held in fields. Both setters must be called before execute, since
 * doInBackground reads the fields on the background thread; if left unset they reach the client as
 * null. Reporting follows the same order as the other tasks: setErrorMsg with the error text, then
 * handleCallback with a null response and the UPDATE_PAYMENT_CARD type.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

/**
 * Sets the payment card of a booking; params[0] is the booking id. The card id and device data are
 * set before execution. The Boolean result is true when an error message was set.
 */
public class UpdatePaymentCardTask extends AsyncTask<Long, Void, Boolean>
{
    private AsyncTaskCallback caller;
    private Context context;
    private String cardID;
    private String deviceData;

    public UpdatePaymentCardTask(Context context, AsyncTaskCallback caller)
    {
        this.context = context;
        this.caller = caller;
    }

    public void setCardID(String cardID)
    {
        this.cardID = cardID;
    }

    public void setDeviceData(String deviceData)
    {
        this.deviceData = deviceData;
    }

    @Override
    protected Boolean doInBackground(Long... params)
    {
        String errorMessage;
        try
        {
            BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
            BccApiHeader header = Utilities.getBccApiHeader(context);
            client.updatePaymentCard(header, params[0], cardID, deviceData);
            errorMessage = client.getError();
        }
        catch (Exception e)
        {
            // Any exception, including a missing params[0], becomes the generic connection error
            // text.
            errorMessage = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(errorMessage);
        // An empty client error string counts as success; any text from the client or the catch
        // block counts as failure.
        return errorMessage.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (isCancelled() == false)
        {
            // On normal completion doInBackground returns a non-null Boolean, which is unboxed
            // into the hasError argument here.
            caller.handleCallback(null, AsyncTaskType.UPDATE_PAYMENT_CARD, result);
        }
    }
}
