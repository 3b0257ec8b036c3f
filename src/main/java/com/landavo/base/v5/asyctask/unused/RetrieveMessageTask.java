/*
 * Downloads the content of one chat message by its id through a hand-built authenticated GET
 * request and fills the result into the passed CabChatMessageSummary. An audio/mpeg response is
 * written to a file in the chat file directory and the summary records its path; any other content
 * type is read fully and stored as the message text. The summary's status becomes RETRIEVED or
 * NOT_RETRIEVED, and the same object goes to the caller with RETRIEVE_MESSAGE and an error flag
 * that is true on any failure.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.landavo.api.global.CabChatMessageContentSource;
import com.landavo.api.global.CabChatMessageStatus;
import com.landavo.api.ro.BccUser;
import com.landavo.api.ro.CabChatMessageSummary;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RetrieveMessageTask extends AsyncTask<CabChatMessageSummary, Void, Boolean>{

    private Context context;
    private AsyncTaskCallback caller;
    /**
     * Supplies the logged-in user whose username and password form the Basic credentials.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Holds the task argument itself and is changed in place, so the summary object the caller
     * passed in ends up carrying the downloaded content and status.
     */
    private CabChatMessageSummary messageSummary;

    public RetrieveMessageTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
    }

    /**
     * Builds the endpoint prefix as the server option, then the API version unless it is "1", then
     * the path; with version "2" the result is the server option followed by
     * "2/CabChat/User/message/".
     */
    private String getBaseUrl(){
        StringBuilder builder = new StringBuilder();
        builder.append(Utilities.getServerOption(context));
        if(!Params.API_VERSION.equals("1")) {
            builder.append(Params.API_VERSION);
        }
        builder.append("/CabChat/User/message/");
        return builder.toString();
    }

    @Override
    protected Boolean doInBackground(CabChatMessageSummary... params) {
        messageSummary = params[0];
        // The message id is appended directly, so id 42 gives a URL ending in
        // /CabChat/User/message/42.
        String urlString = getBaseUrl() + messageSummary.messageId;

        HttpURLConnection urlConnection = null;
        InputStream is = null;
        try
        {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            BccUser user = sharedPreferencesHelper.getLoggedInUser();
            String base64EncodedCredentials;
            try
            {
                // Credentials are UTF-8 encoded and then Base64 encoded with NO_WRAP, because a
                // wrapped value would put line breaks inside the header.
                base64EncodedCredentials = Base64.encodeToString(
                        (user.username + ":" + user.password).getBytes("UTF-8"),
                        Base64.NO_WRAP);
            }
            catch(UnsupportedEncodingException e)
            {
                // Falls back to the platform default charset only if UTF-8 were reported
                // unsupported.
                base64EncodedCredentials = Base64.encodeToString(
                        (user.username + ":" + user.password).getBytes(),
                        Base64.NO_WRAP);
            }

            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            // Each request carries the app key, device id, Basic credentials, app version, OS
            // release with device name, and push id; SendMessageTask sends the same header set.
            urlConnection.setRequestProperty("AppKey", Utilities.getApiApplicationID(context));
            urlConnection.setRequestProperty("DeviceID", Utilities.getDeviceID(context));
            urlConnection.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
            urlConnection.setRequestProperty("AppVersion", Utilities.getAppVersionName(context));
            urlConnection.setRequestProperty("OsVersion", Build.VERSION.RELEASE + " " + Utilities.getDeviceName());
            urlConnection.setRequestProperty("PushID", Utilities.getNotificationPushID(context));
            urlConnection.setRequestProperty("Accept", "*/*");

            urlConnection.connect();

            int rspCode = urlConnection.getResponseCode();
            // Any 2xx code counts as success. Any other code marks the summary NOT_RETRIEVED and
            // reports an error without reading the body.
            if(rspCode >= 200 && rspCode <= 299){
                is = urlConnection.getInputStream();
                String contentType = urlConnection.getContentType();

                // "audio/mpeg" is stored as an audio file, anything else is read as text
                byte[] buffer = new byte[1024];
                // Requires an exact match ignoring case, so a value with parameters such as
                // "audio/mpeg; charset=x" falls into the text branch.
                if(contentType.equalsIgnoreCase("audio/mpeg")){
                    messageSummary.contentSource = CabChatMessageContentSource.AUDIO;
                    // Saved as the message id plus ".mp4" in the chat file directory; any earlier
                    // file of that name is deleted first.
                    File file = new File(Utilities.getCabChatFileDir(context), messageSummary.messageId +".mp4");
                    file.delete();
                    // The path is recorded before the copy starts, so it is already set even if
                    // the download is cancelled or fails.
                    messageSummary.fileName = file.getAbsolutePath();
                    FileOutputStream fout = new FileOutputStream(file);

                    int len;
                    while((len = is.read(buffer)) != -1){
                        // On cancellation the copy stops and true is returned. AsyncTask then
                        // calls onCancelled instead of onPostExecute, so no callback follows.
                        if(isCancelled()){
                            return true;
                        }
                        fout.write(buffer, 0, len);
                    }
                    fout.close();
                }else{
                    messageSummary.contentSource = CabChatMessageContentSource.TEXT;
                    int len;
                    ByteArrayOutputStream builder = new ByteArrayOutputStream();
                    // The bytes are decoded once with the default charset, so a multi-byte
                    // character split across two reads stays whole.
                    while((len = is.read(buffer)) > 0){
                        builder.write(buffer, 0, len);
                    }
                    messageSummary.messageText = builder.toString();
                }
                // Reached only after the whole body was read; false means success.
                messageSummary.status = CabChatMessageStatus.RETRIEVED;
                return false;
            }else{
                messageSummary.status = CabChatMessageStatus.NOT_RETRIEVED;
                return true;
            }
        }
        catch (Exception ex) {
            //could be caused by IOException()
        }
        finally
        {
            try{
                if (is != null) {
                    is.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when an exception was thrown, because the success and non-2xx branches both
        // return inside the try. The finally block has already closed the stream and the
        // connection.
        messageSummary.status = CabChatMessageStatus.NOT_RETRIEVED;
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result){
        // doInBackground always returns a non-null Boolean, so this callback runs whenever the
        // task was not cancelled.
        if(result != null){
            caller.handleCallback(messageSummary, AsyncTaskType.RETRIEVE_MESSAGE, result);
        }
    }
}
