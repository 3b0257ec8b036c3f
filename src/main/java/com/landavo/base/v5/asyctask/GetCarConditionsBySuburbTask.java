/*
 * Loads the car conditions for one integer parameter from the suburb client on a worker thread and
 * passes the list under GET_CAR_CONDITIONS. Client construction sits inside the try, so its
 * failures also become the connection error.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccSuburbClient;
import com.landavo.api.global.Condition;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class GetCarConditionsBySuburbTask extends AsyncTask<Integer, Void, Boolean> {

    private AsyncTaskCallback caller;
    private Context context;
    private ArrayList<Condition> carConditionsArrayList;

    public GetCarConditionsBySuburbTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        // An empty list is the payload if getConditions throws.
        carConditionsArrayList = new ArrayList<>();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        String error;

        try {
            BccSuburbClient client = new BccSuburbClient(Utilities.getServerOption(context));
            carConditionsArrayList = client.getConditions(Utilities.getBccApiHeader(context), params[0]);
            error = client.getError();
        } catch (Exception e) {
            error = context.getResources().getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(error);
        // True when the error text is non-empty.
        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Calls back with no null or cancellation check.
        caller.handleCallback(carConditionsArrayList, AsyncTaskType.GET_CAR_CONDITIONS, result);
    }

}
