/*
 * Posts one chat message to its message group as a hand-built multipart/form-data request and
 * hands the server's version of the message back to the caller. doInBackground works in two
 * phases. First it writes the text fields and, for audio messages, the recorded file. Only if that
 * finished without an exception does it read the response and deserialize it into a new summary.
 * On any failure the outgoing summary is marked NOT_SENT and the error text goes to the caller.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.global.CabChatMessageContentSource;
import com.landavo.api.global.CabChatMessageStatus;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.ro.BccUser;
import com.landavo.api.ro.CabChatMessageSummary;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SendMessageTask extends AsyncTask<CabChatMessageSummary, Void, Boolean>{

    private Context context;
    private AsyncTaskCallback caller;

    /**
     * Supplies the logged-in user whose credentials are sent as Basic authorization.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Starts as the outgoing message and is replaced by the parsed reply on success; onPostExecute
     * passes whichever object it holds at the end.
     */
    private CabChatMessageSummary msg;

    public SendMessageTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
    }

    /**
     * Same scheme as the message download: server option, then the version unless it is "1", then
     * the group path, to which doInBackground appends the group id and "/message".
     */
    private String getBaseUrl(){
        StringBuilder builder = new StringBuilder();
        builder.append(Utilities.getServerOption(context));
        if(!Params.API_VERSION.equals("1")) {
            builder.append(Params.API_VERSION);
        }
        builder.append("/CabChat/User/messageGroup/");
        return builder.toString();
    }

    @Override
    protected Boolean doInBackground(CabChatMessageSummary... params) {
        String error = "";
        msg = params[0];

        HttpURLConnection urlConnection = null;
        DataOutputStream request = null;
        try{
            // A group id of 7, for example, gives a URL ending in
            // /CabChat/User/messageGroup/7/message.
            URL url = new URL(getBaseUrl() + msg.groupId + "/message");
            urlConnection = (HttpURLConnection) url.openConnection();
            BccUser user = sharedPreferencesHelper.getLoggedInUser();
            // There is no charset fallback here; an encoding failure lands in the catch below as a
            // connection error.
            String base64EncodedCredentials = Base64.encodeToString((user.username + ":" + user.password).getBytes("UTF-8"), Base64.NO_WRAP);

            urlConnection.setDoInput(true);
            // setDoOutput must be set before getOutputStream can be used to write the body.
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("AppKey", Utilities.getApiApplicationID(context));
            urlConnection.setRequestProperty("DeviceID", Utilities.getDeviceID(context));
            urlConnection.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
            urlConnection.setRequestProperty("AppVersion", Utilities.getAppVersionName(context));
            urlConnection.setRequestProperty("OsVersion", Build.VERSION.RELEASE + " " + Utilities.getDeviceName());
            urlConnection.setRequestProperty("PushID", Utilities.getNotificationPushID(context));
            urlConnection.setRequestProperty("Accept", "*/*");

            // The boundary has to appear in the Content-Type header and before every part, and
            // after the last part with two trailing hyphens. The file goes in the userfile field
            // under the fixed name audio.mp4.
            String boundaryString = "*****";
            String attachmentName = "userfile";
            String attachmentFileName = "audio.mp4";
            String crlf = "\r\n";
            String twoHyphens = "--";

            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryString);
            // getOutputStream connects the request, so every header must already be set; a later
            // setRequestProperty call would throw.
            request = new DataOutputStream(urlConnection.getOutputStream());

            //post parameters
            request.write(addParam("contentSource", msg.contentSource.name, twoHyphens, boundaryString, crlf).getBytes("UTF-8"));
            // The duration is sent as its decimal string.
            request.write(addParam("duration", msg.duration + "", twoHyphens, boundaryString, crlf).getBytes("UTF-8"));
            // Concatenating with "" turns a null messageText into the text "null" in the body.
            request.write(addParam("messageText", msg.messageText + "", twoHyphens, boundaryString, crlf).getBytes("UTF-8"));

            //file add
            if(msg.contentSource.equals(CabChatMessageContentSource.AUDIO)){
                // The opening boundary of the file part is written only for audio messages.
                request.writeBytes(twoHyphens + boundaryString + crlf);
                // This part header names the field and the fixed filename. The file bytes follow
                // after the blank line written next.
                request.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + attachmentFileName + "\"" + crlf);
                request.writeBytes("Content-Type: audio/mpeg" + crlf);
                request.writeBytes("Content-Transfer-Encoding: binary" + crlf);
                request.writeBytes(crlf);

                File f = new File(msg.fileName);
                // A missing file is treated as a send error.
                if(f.isFile()) {
                    FileInputStream fileInputStream = new FileInputStream(f);
                    int bytesRead, bytesAvailable, bufferSize;
                    byte[] buffer;
                    // Each chunk is sized by available() and capped at 1 MiB, so a 2.5 MiB file
                    // goes out as chunks of 1 MiB, 1 MiB and 0.5 MiB.
                    int maxBufferSize = 1024 * 1024;
                    try {
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        buffer = new byte[bufferSize];

                        // Read file
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                        // The loop ends when read returns 0 or -1, which happens once available()
                        // reaches 0 and bufferSize becomes 0.
                        while (bytesRead > 0) {
                            request.write(buffer, 0, bufferSize);
                            bytesAvailable = fileInputStream.available();
                            bufferSize = Math.min(bytesAvailable, maxBufferSize);
                            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                        }

                    } catch (Exception e) {
                        //could be caused by IOException()
                        throw e;
                    } finally {
                        // Closes the file and writes the part's closing CRLF even when reading
                        // failed; a reading exception is rethrown to the outer catch.
                        fileInputStream.close();
                        request.writeBytes(crlf);
                    }
                } else {
                    throw new FileNotFoundException(msg.fileName);
                }
            }
            // The closing boundary ends the body. A text-only message therefore has three parts
            // followed by --*****--.
            request.writeBytes(twoHyphens + boundaryString + twoHyphens + crlf);

            request.flush();
            // Closing the request stream finishes the upload; the connection stays open so the
            // response can be read next.
            request.close();

        }catch (Exception ce){
            // Any failure while building or writing the request becomes the connection error text,
            // and the stream and connection are released right away.
            error = context.getString(R.string.error_connection_error);
            if(request != null) {
                try {
                    request.close();
                } catch (Exception ignored) {
                }
            }
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // urlConnection is non-null here, because an empty error means the write phase finished
        // without an exception.
        if(error.length() == 0) { //If no error yet get response...
            try {
                int rspCode = urlConnection.getResponseCode();
                // Only a 2xx reply is read; any other code is reported as a connection error.
                if(rspCode >= 200 && rspCode <= 299) {

                    InputStream is = urlConnection.getInputStream();
                    byte[] buffer = new byte[1024];

                    int len;
                    ByteArrayOutputStream builder = new ByteArrayOutputStream();
                    try {
                        while((len = is.read(buffer)) > 0){
                            builder.write(buffer, 0, len);
                        }
                    } finally {
                        is.close();
                    }

                    // The body is decoded as UTF-8 and parsed as a JSON object into a new summary,
                    // which replaces msg.
                    msg = Deserializer.deserializeCabChatMessageSummary(new JSONObject(builder.toString("UTF-8")));
                    // These values come from params[0], the outgoing object, because msg now
                    // points to the parsed reply.
                    msg.tmpMessageId = params[0].tmpMessageId;
                    msg.fileName = params[0].fileName;
                    msg.status = CabChatMessageStatus.SENT;
                    msg.timestamp = LibUtilities.getLocalDate();
                    msg.messageText = params[0].messageText;
                    // False means success. The caller's error text is not set on this path.
                    return false;
                } else {
                    error = context.getString(R.string.error_connection_error);
                }
            } catch (Exception e) {
                error = context.getString(R.string.error_connection_error);
            } finally {
                // Disconnects on every path of the response phase, including the early return
                // above.
                urlConnection.disconnect();
            }
        }

        // Reached only on failure, with error already set to the connection error text. msg is
        // marked NOT_SENT, and setErrorMsg is called only on this path.
        msg.status = CabChatMessageStatus.NOT_SENT;
        caller.setErrorMsg(error);
        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result){
        if(result != null){
            caller.handleCallback(msg, AsyncTaskType.SEND_MESSAGE, result);
        }
    }

    /**
     * Builds one text part: a boundary line, a Content-Disposition line naming the field, a blank
     * line, then the value, each ended by CRLF. Name "duration" and value "5" give --*****,
     * Content-Disposition: form-data; name="duration", an empty line and 5.
     */
    private String addParam(String name, String value, String twoHyphens, String boundaryString, String crlf){
        String field = "";
        field += twoHyphens + boundaryString + crlf;
        field += "Content-Disposition: form-data; name=\"" + name + "\"" + crlf;
        field += crlf;
        field += value + crlf;
        return field;
    }
}
