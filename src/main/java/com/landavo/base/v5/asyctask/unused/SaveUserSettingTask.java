/*
 * Saves one UserSetting to the user service in the background. The caller gets no data, only the
 * SAVE_USER_SETTING type and an error flag.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.UserSetting;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class SaveUserSettingTask extends AsyncTask<UserSetting, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    public SaveUserSettingTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected Boolean doInBackground(UserSetting... params) {
        String errorMsg = "";
        try{
            BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
            // Any value saveUserSetting returns is not used; success is judged only by getError
            // being empty.
            userClient.saveUserSetting(Utilities.getBccApiHeader(context), params[0]);
            errorMsg = userClient.getError();
        }catch (Exception ex){
            // Any exception, including one from building the client or the header, becomes the
            // generic connection error text.
            errorMsg = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(errorMsg);
        return errorMsg.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result){
        if(result != null){
            caller.handleCallback(null, AsyncTaskType.SAVE_USER_SETTING, result);
        }
    }
}
