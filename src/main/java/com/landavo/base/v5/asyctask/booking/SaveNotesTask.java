/*
 * Saves a note for a booking, identified by a Long, on a background thread and tells an
 * AsyncTaskCallback whether it worked. doInBackground takes the API header from the context, sets
 * its apiVersion to "2", and sends objects[0] as the id and objects[1] as the note text. The error
 * text goes to setErrorMsg. The returned flag is the negation of the server's success value rather
 * than a test of the error text.
 */
package com.landavo.base.v5.asyctask.booking;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccServiceClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class SaveNotesTask extends AsyncTask<Object, Void, Boolean>
{
    private AsyncTaskCallback caller;
    private Context context;

    public SaveNotesTask(Context context, AsyncTaskCallback caller)
    {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected Boolean doInBackground(Object... objects)
    {
        String errorMessage;
        BccServiceClient client;
        BccApiHeader header;
        client = new BccServiceClient(Utilities.getServerOption(context));
        header = Utilities.getBccApiHeader(context);
        // Set before saveNotes is called, so this request carries version "2" whatever value the
        // header was built with.
        header.apiVersion = "2";
        // Stays false if saveNotes throws, so the returned flag is true after an exception.
        boolean success = false;
        try
        {
            success = client.saveNotes(header, (Long) objects[0], (String) objects[1]);
            errorMessage = client.getError();
        }
        catch (Exception e)
        {
            errorMessage = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(errorMessage);
        // True means the note was not saved: for example, success false gives true even when the
        // error text is empty.
        return !success;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (result != null)
        {
            // Only the flag is passed, with no result object, so the saved note is not handed back
            // to the caller.
            caller.handleCallback(null, AsyncTaskType.SAVE_NOTES, result);
        }
    }
}
