/*
 * Sends service-level requests through the connector inherited from BccApiClient, with one
 * blocking call per method: feedback, driver notes, ratings, remarks, the latest app version,
 * active states and suburb database updates. Every method runs the same order: clear errorMsg, set
 * the request and response content types, apply the header, attach parameters or a JSON body, then
 * call with an HTTP method, a resource name and a path. Any 2xx status is parsed or reported as
 * success. Any other status copies the connector's response message into errorMsg and throws
 * MyException only when that message is empty; otherwise it falls through to a fallback return
 * value. connector and errorMsg are instance state that each call overwrites, so errorMsg must be
 * read before the next call on the same client.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.converter.Serializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.newmodels.getaddress.Suburb;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BookingRating;
import com.landavo.api.ro.State;
import com.landavo.api.ro.appversion.AppVersion;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BccServiceClient extends BccApiClient {

	/**
	 * Both constructors only hand the server choice to BccApiClient.
	 */
	public BccServiceClient(BccApiServerOption serverOption){
		super(serverOption);
	}
	
	public BccServiceClient(String server){
		super(server);
	}
	
	/**
	 * Save Feedback
	 * @param header
	 * @param comment
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws MyException
	 */
	public boolean saveFeedback(BccApiHeader header, String comment) throws IllegalStateException, IOException, MyException{
		// errorMsg is the only error channel when the server sends a message, so it is emptied
		// before anything else.
		errorMsg = "";
		// DEFAULT in both directions, because the comment goes as a plain parameter and no
		// response body is parsed.
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.DEFAULT);
		// The header is applied before the call so that it goes with this request.
		setHeader(header);
		
		connector.addParam("comments", comment);
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.POST, BccApiResource.SERVICE.toString(), "SaveFeedback");

		//handle the result
		if(statusCode >= 200 && statusCode <= 299){
			// Any code from 200 to 299, including 204, counts as saved.
			return true;
		}
		else if(statusCode >= 400 && statusCode <= 499){
			//request error
			errorMsg = connector.getResponseMsg();
			// When the server sent a message, no exception is thrown: the message stays in
			// errorMsg and the method reaches return false. For example, 400 with an empty message
			// throws MyException("Request error 400").
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + statusCode;
				throw new MyException(errorMsg);
			}
		}
		else{
			//error
			errorMsg = connector.getResponseMsg();
			// This branch covers 1xx, 3xx, 5xx and any other code; for example, 503 with no
			// message throws "Error 503".
			if(errorMsg.length() == 0){
				errorMsg = "Error " + statusCode;
				throw new MyException(errorMsg);
			}
		}

		// Reached only when a non-2xx status came with a message, so a false result means errorMsg
		// holds the reason.
		return false;
	}

	/**
	 * Send driver notes
	 * @param header
	 * @param bookingId
	 * @param notes
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws MyException
	 * @throws JSONException
	 */
	public boolean saveNotes(BccApiHeader header, long bookingId, String notes) throws IllegalStateException, IOException, MyException, JSONException{
		//prepare the input
		JSONObject jObj = new JSONObject();
		// Like the other methods, saveNotes clears errorMsg so a message from an earlier
		// call is not left there after a success.
		errorMsg = "";
		// Booking id and notes travel as a JSON body under the keys BookingId and Notes, not as
		// parameters.
		jObj.put("BookingId", bookingId);
		jObj.put("Notes", notes);
		
		//set the contents
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.DEFAULT);
		setHeader(header);
		// The body is attached after the request type is set to JSON and before the call, which
		// goes to the BOOKINGS resource rather than SERVICE.
		connector.setJSONObject(jObj);
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.POST, BccApiResource.BOOKINGS.toString(), "SendDriverNotes");

		//handle the result
		if(statusCode >= 200 && statusCode <= 299){
			return true;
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

		return false;
	}

	/**
	 * Sent booking ratings to the server
	 * @param header
	 * @param bookingRating
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws MyException
	 * @throws JSONException
	 */
	public boolean saveRating(BccApiHeader header, BookingRating bookingRating) throws IllegalStateException, IOException, MyException, JSONException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.DEFAULT);
		setHeader(header);

		//prepare the input
		JSONObject jObj = Serializer.serializeBookingRating(bookingRating);
		// The body built by Serializer.serializeBookingRating is attached before the call.
		connector.setJSONObject(jObj);
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.POST, BccApiResource.SERVICE.toString(), "SaveRating");

		//handle the result
		if(statusCode >= 200 && statusCode <= 299){
			return true;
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

		return false;
	}

	/**
	 * Get available remarks
	 * @param header
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws MyException
	 * @throws JSONException
	 */
	public String[] getRemarks(BccApiHeader header) throws IllegalStateException, IOException, MyException, JSONException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.SERVICE.toString(), "Remarks");
		// Copied straight after the call, so errorMsg holds the response message even when the
		// call succeeds.
		errorMsg = connector.getResponseMsg();

		//handle the result
		if(statusCode >= 200 && statusCode <= 299){
			String result = connector.getResult();
			
			// The body must be a JSON array; any other shape raises a JSONException to the caller.
			JSONArray jArray = new JSONArray(result);
			int n = jArray.length();
			String[] arrayRemarks = new String[n];
			for(int i = 0; i < n; i++){
				// optString turns each entry into text and gives an empty string for a null entry,
				// so the result keeps the server's length and order.
				arrayRemarks[i] = jArray.optString(i);
			}
			return arrayRemarks;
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

		// An empty array, not null, when a non-2xx status carried a message.
		return new String[]{};
	}

	/**
	 * Request latest app version from server
	 * @param header
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws MyException
	 * @throws JSONException
	 */
	public AppVersion getLatestAppVersion(BccApiHeader header) throws IllegalStateException, IOException, MyException, JSONException {
		errorMsg = "";
		// The read timeout is set before the call so that it applies to this request.
		connector.setReadTimeOut(15000);
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);

		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.SERVICE.toString(), "latestAppVersion");
		errorMsg = connector.getResponseMsg();

		//handle the result
		if(statusCode >= 200 && statusCode <= 299){
			String result = connector.getResult();

			JSONObject jObj = new JSONObject(result);
			// Deserializer maps the parsed object to AppVersion; a body that is not a JSON object
			// fails earlier in the JSONObject constructor.
			AppVersion appVersion = Deserializer.deserializeAppVersion(jObj);
			return appVersion;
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

		// null here means a non-2xx status with a server message, so callers must check for null
		// and read errorMsg.
		return null;
	}

	public int getNextDbVersion(BccApiHeader header, int dbVersion)	throws IllegalStateException, IOException, MyException, JSONException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);
		
		// Asks only about the suburb database, starting from the caller's current version.
		connector.addParam("version", dbVersion);
		connector.addParam("type", "suburb");
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.SERVICE.toString(), "NextDbVersion");

		//handle the result
		if(statusCode >= 200 && statusCode <= 299){
			String result = connector.getResult();
			JSONObject jObj = new JSONObject(result);

			// optInt gives 0 and optBoolean gives false when a key is missing, so a reply without
			// these keys ends as 0.
			int nextDbVersion = jObj.optInt("NextDbVersion");
			boolean available = jObj.optBoolean("Available");
			
			// A result is kept only if it is exactly one step ahead and available. With dbVersion
			// 5, the reply 6/true gives 6, while 7/true or 6/false gives 0.
			if(nextDbVersion != dbVersion + 1 || !available) nextDbVersion = 0;
			return nextDbVersion;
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
		
		// -1 marks a reported error and is kept apart from 0, which means there is no usable next
		// version.
		return -1;
	}

	public ArrayList<State> getActiveStates(BccApiHeader header) throws IllegalStateException, IOException, MyException, JSONException{
		// The list is created first, so an error with a message returns it empty rather than null.
		ArrayList<State> states = new ArrayList<State>();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.SERVICE.toString(), "ActiveStates");

		//handle the result
		if(statusCode >= 200 && statusCode <= 299){
			String result = connector.getResult();
			JSONArray jArray = new JSONArray(result);
			int n = jArray.length();

			for(int i = 0; i < n; i++){
				// optJSONObject yields null for an entry that is not an object, and that null is
				// passed to the deserializer as it is.
				JSONObject jObj = jArray.optJSONObject(i);
				State state = Deserializer.deserializeActiveState(jObj);
				states.add(state);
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
		
		return states;
	}

	public ArrayList<Suburb> updateToNextDbVersion(BccApiHeader header, int dbVersion) throws IllegalStateException, IOException, MyException, JSONException{
		ArrayList<Suburb> suburbs = new ArrayList<Suburb>();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		setHeader(header);
		
		// Sends the same version and type parameters as getNextDbVersion but to the Update path,
		// whose reply is an object holding a Suburbs array.
		connector.addParam("version", dbVersion);
		connector.addParam("type", "suburb");
		
		//call to server
		int statusCode = connector.call(BaseHttpMethod.GET, BccApiResource.SERVICE.toString(), "Update");

		//handle the result
		if(statusCode >= 200 && statusCode <= 299){
			String result = connector.getResult();
			JSONObject jObj = new JSONObject(result);
			// optJSONArray returns null when "Suburbs" is absent, which is treated as no suburbs.
			JSONArray jSuburbs = jObj.optJSONArray("Suburbs");
			int n = jSuburbs == null ? 0 : jSuburbs.length();
			for(int i = 0; i < n; i++){
				// jObj is reused for each entry once the outer object has been read.
				jObj = jSuburbs.optJSONObject(i);
				Suburb suburb = Deserializer.deserializeSuburb(jObj);
				suburbs.add(suburb);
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
		
		// The list is empty after an error with a message, or when the reply had no suburbs.
		return suburbs;
	}	
}
