/*
 * Reads the social event list, checks whether a user is registered, and registers for an event. It
 * uses the connector inherited from BccApiClient, in the same prepare-call-check order as the
 * other clients. Unlike the service client, success is the exact code 200. A 204 is handled like
 * an error, except in registration, where it also counts as success. Any other code copies the
 * response message into errorMsg and throws MyException only when that message is empty.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.SocialEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BccSocialEventClient extends BccApiClient {

	/**
	 * Both constructors pass the server choice straight to BccApiClient.
	 */
	public BccSocialEventClient(BccApiServerOption serverOption) {
		super(serverOption);
	}
	
	public BccSocialEventClient(String server){
		super(server);
	}
	
	public ArrayList<SocialEvent> getSocialEvents(BccApiHeader header) throws IllegalStateException, IOException, MyException{
		ArrayList<SocialEvent> socialEvents = new ArrayList<SocialEvent>();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.SOCIAL_EVENTS.toString(), "");

		//handle the result
		if(statusCode == HttpURLConnection.HTTP_OK){
			//result is available
			String result = connector.getResult();
			// A malformed body is rewrapped as MyException with a fixed message, so callers see
			// that type instead of JSONException.
			try{
				JSONArray jSocialEvents = new JSONArray(result);
				int n = jSocialEvents.length();
				for(int i = 0; i < n; i++){
					JSONObject jEvent = jSocialEvents.optJSONObject(i);
					// Each entry is read with optJSONObject, so an entry that is not an object
					// reaches the deserializer as null.
					SocialEvent socialEvent = Deserializer.deserializeSocialEvent(jEvent);
					socialEvents.add(socialEvent);
				}
			}
			catch(JSONException e){
				throw new MyException("Cannot deserialise this object.");
			}
		}
		else if(statusCode == HttpURLConnection.HTTP_NO_CONTENT){
			// A 204 gives an empty list when the connector has a message, or MyException("Request
			// error 204") when it does not.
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
		// Empty unless a 200 body held events.
		return socialEvents;
	}
	
	public boolean isRegistered(BccApiHeader header, long userId, int eventId) throws IllegalStateException, IOException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.DEFAULT);
		setHeader(header);
		
		//params
		connector.addParam("eventId", eventId);
		// eventId is sent both as a parameter and inside the path eventId/isRegistered; userId is
		// sent only as a parameter.
		connector.addParam("userId", userId);
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.SOCIAL_EVENTS.toString(), eventId + "/" + "isRegistered");

		//handle the result
		if(statusCode == HttpURLConnection.HTTP_OK){
			String result = connector.getResult();
			// parseBoolean returns true only for "true" in any letter case, so any other body,
			// including an empty one, reads as not registered.
			return Boolean.parseBoolean(result);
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
		// false is also the result of an error with a message, and only a non-empty errorMsg tells
		// that apart from "not registered".
		return false;
	}
	
	public boolean registerSocailEvent(BccApiHeader header, int eventId, double latitude, double longitude) throws IllegalStateException, IOException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.DEFAULT);
		setHeader(header);
		
		//params
		connector.addParam("eventId", eventId);
		connector.addParam("latitude", latitude);
		connector.addParam("longitude", longitude);
		// The push and device ids come from the header object, so they must be filled in there
		// before this call.
		connector.addParam("pushId", header.notificationPushId);
		connector.addParam("deviceId", header.deviceId);
		//call to server
		int statusCode = connector.call(BaseHttpMethod.POST, BccApiResource.SOCIAL_EVENTS.toString(), eventId + "/" + "register");

		//handle the result
		if(statusCode == HttpURLConnection.HTTP_OK){
			return true;
		}
		else if(statusCode == HttpURLConnection.HTTP_NO_CONTENT){
			// 204 counts as registered, the same as 200.
			return true;
		}
		else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		return false;
	}
}
