/*
 * Downloads the text at the URL passed as the first argument, parses it as JSON and extracts a
 * place object with Address_JSON, all on a worker thread. The fields data, jObject and place carry
 * the intermediate results from doInBackground to onPostExecute. No error message is reported
 * here: the failure flag given to handleCallback is simply whether place is null. The callback is
 * skipped when the task was cancelled.
 */
package com.landavo.base.v5.asyctask.unused;

import android.os.AsyncTask;
import android.util.Log;

import com.landavo.base.v5.activity.address.Address_JSON;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetGooglePlaceFromPlaceIDTask extends AsyncTask<String, Void, Void> {

    private AsyncTaskCallback caller;

    public GetGooglePlaceFromPlaceIDTask(AsyncTaskCallback caller){
        this.caller = caller;
    }
    /**
     * Raw response text; it is not assigned when downloadUrl throws.
     */
    String data;
    JSONObject jObject;
    JSONObject place;

    @Override
    protected Void doInBackground(String... url) {
        try {
            data = downloadUrl(url[0]);
        } catch (IOException e){
            e.printStackTrace();
        }
        // Reset before parsing, so any failure below leaves place null and the callback reports
        // failure.
        place = null;
        Address_JSON parser = new Address_JSON();
        try {
            // Throws for null or non-JSON text, including what downloadUrl returns after a failed
            // read; the catch only logs it.
            jObject = new JSONObject(data);
            place = parser.parse(jObject);
        } catch (Exception e){
            Log.d("Exception",e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if(!this.isCancelled()) {
            // place == null is the failure flag; for example, it is true when the download or the
            // parse failed.
            caller.handleCallback(place, AsyncTaskType.GET_GOOGLE_ADDRESS_FROM_PLACE_ID, (place == null));
        }
    }
    /**
     * Fetches the URL with HttpURLConnection and returns the body. Exceptions inside the try are
     * caught and the initial value of data is returned, while an IOException from closing the
     * stream in finally propagates to doInBackground.
     */
    private String downloadUrl(String strUrl) throws IOException{
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();

            String line = "";
            // readLine drops line breaks, so the lines are joined without separators; JSON parsing
            // treats those breaks as whitespace anyway.
            while( ( line = br.readLine()) != null)
                sb.append(line);

            data = sb.toString();
            br.close();

        } catch (Exception e){
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            // Runs after the stream is closed, whether or not reading succeeded.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}
