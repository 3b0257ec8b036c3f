package com.landavo.base.v5.asyctask;

import android.os.AsyncTask;
import android.util.Log;

import com.landavo.base.v5.activity.address.Place_JSON;
import com.landavo.base.v5.global.AsyncTaskType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Downloads the JSON from the URL given as the first parameter, parses it into a list of place
 * maps with Place_JSON, and hands that list to the caller.
 */
public class GetGoogleNearbyPlacesTask extends AsyncTask<String, Void, Void> {

    private AsyncTaskCallback caller;
    String data;//info from this url
    JSONObject jObject;//from this info
    List<HashMap<String, String>> places;//create this list of places

    public GetGoogleNearbyPlacesTask(AsyncTaskCallback caller) {
        this.caller = caller;
    }

    @Override
    protected Void doInBackground(String... url) {
        try {
            // If the download throws an IOException, data stays null; the JSONObject constructor
            // then throws and places stays null.
            data = downloadUrl(url[0]);//retrieve data from the url
        } catch (IOException e) {
            e.printStackTrace();
        }
        // places is reset before parsing so any parse failure leaves it null, which the callback
        // reports as a failure.
        places = null;
        Place_JSON placeJson = new Place_JSON();
        try {
            jObject = new JSONObject(data);//create json object from the data
            places = placeJson.parse(jObject);//gather all places into places list
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        if (!isCancelled()) {

            // The failure flag is true exactly when places is null, meaning the download or the
            // parsing failed.
            caller.handleCallback(places, AsyncTaskType.GET_GOOGLE_NEARBY_PLACES, (places == null));
        }
    }

    /**
     * Returns the whole response body with line breaks removed, since readLine strips them; an
     * empty string is returned if the request fails.
     */
    private String downloadUrl(String Url) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(Url);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();//connect to the url

            iStream = urlConnection.getInputStream();//get data

            // InputStreamReader uses the platform default charset here, not the charset declared
            // by the response.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));//read the data in

            //buffer the data
            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            // on failure the data read so far (empty) is returned
        } finally {
            // The stream and connection are released in finally, so they are closed even when
            // reading fails.
            if (iStream != null)
                iStream.close();
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return data;
    }


}
