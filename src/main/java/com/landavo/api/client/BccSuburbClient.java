/*
 * Fetches per-suburb lists of radio stations, vehicle conditions and app features. Each comes from
 * the path suburbId/name under the SUBURB resource, through the inherited connector. Each method
 * starts from an empty list, replaces it with the Deserializer result on 200, and wraps a
 * JSONException from parsing in MyException. A 204 or any other code copies the response message
 * into errorMsg and throws MyException only when that message is empty. An empty result can
 * therefore mean either no data or a reported error, and errorMsg tells which.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.global.Condition;
import com.landavo.api.ro.AppFeature;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.MediaBroadcast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BccSuburbClient extends BccApiClient {

	/**
	 * Both constructors only forward the server choice to BccApiClient.
	 */
	public BccSuburbClient(BccApiServerOption serverOption) {
		super(serverOption);
	}
	
	public BccSuburbClient(String server){
		super(server);
	}
	
	public ArrayList<MediaBroadcast> getRadioStations(BccApiHeader header, int suburbId) throws IllegalStateException, IOException, MyException{
		ArrayList<MediaBroadcast> mediaBroadcasts = new ArrayList<MediaBroadcast>();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.SUBURB.toString(), suburbId + "/" + "radioStations");

		//handle the result
		if(statusCode == HttpURLConnection.HTTP_OK){
			//result is available
			String result = connector.getResult();
			// Both the array parse and the deserializer run inside the try, so either failure
			// becomes MyException.
			try{
				JSONArray jsonArray = new JSONArray(result);
				// The starting list is replaced by the one the Deserializer builds.
				mediaBroadcasts = Deserializer.deserializeMediaBroadcastArray(jsonArray);
			}
			catch(JSONException e){
				throw new MyException("Cannot deserialise this object.");
			}
		}
		else if(statusCode == HttpURLConnection.HTTP_NO_CONTENT){
			// A 204 is treated like a request error: with an empty message it throws "Request
			// error 204"; otherwise it returns the empty list.
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		// Still the empty starting list unless a 200 body was parsed.
		return mediaBroadcasts;
	}
	
	public ArrayList<Condition> getConditions(BccApiHeader header, int suburbId) throws IllegalStateException, IOException, MyException{
		ArrayList<Condition> conditions = new ArrayList<Condition>();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.SUBURB.toString(), suburbId + "/" + "vehicleConditions");

		//handle the result
		if(statusCode == HttpURLConnection.HTTP_OK){
			//result is available
			String result = connector.getResult();
			try{
				JSONArray jsonArray = new JSONArray(result);
				// Same pattern as getRadioStations, with the path suburbId/vehicleConditions; for
				// example, suburbId 12 gives 12/vehicleConditions.
				conditions = Deserializer.deserializeConditionArray(jsonArray);
			}
			catch(JSONException e){
				throw new MyException("Cannot deserialise this object.");
			}
		}
		else if(statusCode == HttpURLConnection.HTTP_NO_CONTENT){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		// Empty on 204 or on any error that carried a message.
		return conditions;
	}

	public ArrayList<AppFeature> getAppFeatures(BccApiHeader header, int suburbId) throws IllegalStateException, IOException, MyException{
		ArrayList<AppFeature> appFeatures = new ArrayList<AppFeature>();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.SUBURB.toString(), suburbId + "/" + "appFeatures");

		//handle the result
		if(statusCode == HttpURLConnection.HTTP_OK){
			//result is available
			String result = connector.getResult();
			try{
				JSONArray jsonArray = new JSONArray(result);
				// Same pattern again with the path suburbId/appFeatures, and the list replaced by
				// deserializeAppFeatureArray.
				appFeatures = Deserializer.deserializeAppFeatureArray(jsonArray);
			}
			catch(JSONException e){
				throw new MyException("Cannot deserialise this object.");
			}
		}
		else if(statusCode == HttpURLConnection.HTTP_NO_CONTENT){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		// Empty unless a 200 reply was parsed.
		return appFeatures;
	}
}
