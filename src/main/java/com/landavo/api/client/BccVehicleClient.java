/*
 * Queries vehicles by location and by id through the VEHICLE resource, using the inherited
 * connector in the same prepare-call-check order as the other clients. Any 2xx counts as success,
 * but a 204 skips parsing, so the caller gets the starting value: an empty list or a blank
 * BccVehicle. 4xx and other codes copy the response message into errorMsg and throw MyException
 * only when it is empty. A JSONException from parsing reaches the caller unwrapped, unlike in the
 * social event and suburb clients.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccVehicle;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BccVehicleClient extends BccApiClient {

	/**
	 * Both constructors only forward the server choice to BccApiClient.
	 */
	public BccVehicleClient(BccApiServerOption option) {
		super(option);
	}
	
	public BccVehicleClient(String server){
		super(server);
	}

	/**
	 * 
	 * @param header - BccApiHeader
	 * @param latitude 
	 * @param longitude
	 * @param limit - int
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws MyException
	 * @throws JSONException
	 */
	public ArrayList<BccVehicle> getNearByVehicles(BccApiHeader header, double latitude, double longitude, int limit) throws IllegalStateException, IOException, MyException, JSONException {
		// Starts empty so that a 204 or an error with a message returns a list, never null.
		ArrayList<BccVehicle> bccVehicles = new ArrayList<BccVehicle>();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);
		
		//params
		connector.addParam("latitude", latitude);
		connector.addParam("longitude", longitude);
		// Position and limit are sent as parameters to the Nearby path; limit is not checked here.
		connector.addParam("limit", limit);
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.VEHICLE.toString(), "Nearby");

		//handle the result
		if(statusCode >= 200 && statusCode <= 299){
			// 204 has no body to parse, so parsing is skipped and the empty list is kept.
			if (statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
				//successful
				String result = connector.getResult();
				// The body must be a JSON array, or a JSONException goes to the caller.
				JSONArray jsonArrayVehicles = new JSONArray(result);
				//deserialize
				bccVehicles = Deserializer.deserializeVehicleNearbyResponse(jsonArrayVehicles);
			}
		}
		else if(statusCode >= 400 && statusCode <= 499){
			//request error
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		else{
			//error
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		// Empty after a 204 or after a non-2xx status that carried a message.
		return bccVehicles;
	}
	
	public BccVehicle getVehicleDetails(BccApiHeader header, String vehicleId) throws IllegalStateException, IOException, MyException, JSONException {
		// A blank vehicle is returned, not null, when there is no body or an error came with a
		// message, so callers cannot test for null to detect failure.
		BccVehicle bccVehicle = new BccVehicle();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.VEHICLE.toString(), vehicleId + "/" + "details");

		//handle the result
		if(statusCode >= 200 && statusCode <= 299){
			// Parsing is skipped on 204, which returns the blank vehicle.
			if (statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
				//successful
				String result = connector.getResult();
				// The body must be a single JSON object for deserializeVehicle.
				JSONObject jsonVehicle = new JSONObject(result);
				//deserialize
				bccVehicle = Deserializer.deserializeVehicle(jsonVehicle);
			}
		}
		else if(statusCode >= 400 && statusCode <= 499){
			//request error
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		else{
			//error
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		// Holds parsed data only after a 2xx reply other than 204.
		return bccVehicle;
	}
	
	public ArrayList<GeoPoint> getVehicleGeoPoints(BccApiHeader header, String vehicleId) throws IllegalStateException, IOException, MyException, JSONException {
		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.VEHICLE.toString(), vehicleId + "/" + "geopoints");

		//handle the result
		if(statusCode >= 200 && statusCode <= 299){
			// As in the other two methods, a 204 leaves the list empty.
			if (statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
				//successful
				String result = connector.getResult();
				JSONArray jsonArrayGeoPoint = new JSONArray(result);
				
				int n = jsonArrayGeoPoint.length();
				for(int i = 0; i < n; i++){
					// optJSONObject gives null for an entry that is not an object, and that null
					// is passed straight to deserializeGeoPointNew.
					JSONObject jGeoPoint = jsonArrayGeoPoint.optJSONObject(i);
					//deserialize GeoPoint
					GeoPoint geoPoint = Deserializer.deserializeGeoPointNew(jGeoPoint);
					geoPoints.add(geoPoint);
				}
			}
		}
		else if(statusCode >= 400 && statusCode <= 499){
			//request error
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		else{
			//error
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		// Points keep the order of the server's array.
		return geoPoints;
	}
}
