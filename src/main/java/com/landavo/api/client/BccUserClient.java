/*
 * Wraps the user-account calls of a remote API as blocking methods that all drive the inherited
 * connector through the same steps: clear errorMsg, set the request and response content types,
 * apply the header, attach parameters, a JSON body or a file, then call a resource and path. A 2xx
 * reply is handled in one of three ways: parsed into objects through Deserializer, checked for a
 * "Success" flag, or taken as true on status alone. On most non-2xx replies the server message is
 * stored in errorMsg, and MyException is thrown only when that message is empty. Otherwise the
 * method returns null, false, an empty list or a blank object, and the caller must read errorMsg.
 * The connector and errorMsg are instance state reused by every method, so one call must finish,
 * and its errorMsg be read, before the next call starts.
 */
package com.landavo.api.client;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.converter.Serializer;
import com.landavo.api.exception.MyException;
import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.BccApiResource;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccUser;
import com.landavo.api.ro.BccUserV2;
import com.landavo.api.ro.TermsAndConditions;
import com.landavo.api.ro.UserSetting;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeDataBinder;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BccUserClient extends BccApiClient{

	public BccUserClient(BccApiServerOption server) {
		super(server);
	}
	
	public BccUserClient(String apiServerUrl){
		super(apiServerUrl);
	}

	/**
	 * Posts a codeword with state, suburb and coordinates as JSON to USERS/CodeWord. It returns
	 * the parsed reply as it is, without checking any Success flag. On a non-2xx status with a
	 * non-empty server message it returns null and leaves that message in errorMsg.
	 */
	public JSONObject sendCodeword(BccApiHeader header,String codeword,String state,String suburb,double lat,double lon) throws IllegalStateException, IOException, MyException, JSONException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
		// Writes to the caller's own header object, so the version "2" stays on it for any later
		// call that reuses the same header.
		header.apiVersion = "2";
    	setHeader(header);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("Codeword", codeword);
    	requestObj.put("State", state);
    	requestObj.put("Suburb", suburb);
    	requestObj.put("Latitude", lat);
    	requestObj.put("Longitude", lon);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.POST, BccApiResource.USERS.toString(), "CodeWord");
        // The status split used across this client is: 200–299 success, 400–499 request error, and
        // everything else (1xx, 3xx, 5xx) general error. For example, 404 with an empty message
        // throws "Request error 404", and 503 throws "Error 503".
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		return new JSONObject(res);
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else if(resCode >= 400 && resCode <= 499){
			// With a non-empty message nothing is thrown. Control falls through to the return
			// below, and the message stays in errorMsg for the caller.
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + resCode;
				throw new MyException(errorMsg);
			}
		}else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return null;
	}
	
	/**
	 * Older sign-in on the USER resource. The credentials and the device and push ids go as
	 * parameters with the DEFAULT request type rather than as JSON, and the whole reply body is
	 * deserialized into a BccUser.
	 */
	public BccUser validateUser(BccApiHeader header,String username,String password) throws IllegalStateException, IOException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
    	// apiVersion is not set here, so a header that was earlier passed to a V2 method still
    	// carries "2".
    	setHeader(header);
    	connector.addParam("username", username);
    	connector.addParam("password", password);
    	connector.addParam("deviceId", header.deviceId);
    	connector.addParam("pushId", header.notificationPushId);
        int resCode = connector.call(BaseHttpMethod.POST, BccApiResource.USER.toString(), "Validate");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		return Deserializer.deserializeUser(resObj);
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else if(resCode >= 400 && resCode <= 499){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + resCode;
				throw new MyException(errorMsg);
			}
		}else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		// An empty BccUser rather than null is returned on the fall-through. Callers therefore
		// tell failure from success by errorMsg.
		return new BccUser();
	}
	
	/**
	 * Email and password sign-in on USERS/signIn. A 2xx reply must also carry Success=true;
	 * otherwise its "Message" text (default "Error") is thrown.
	 */
	public BccUserV2 validateUserV2(BccApiHeader header,String email,String password) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		// Sets the shared connector's read timeout to 30 * 1000 = 30000 before this call. No
		// method in this class sets it again, so later calls on the same client keep this value.
		connector.setReadTimeOut(30 * 1000);
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
		// Blanks the username on the caller's header before the header is applied. The sign-in
		// request goes out without any username the header held, and the header keeps the blank
		// afterwards.
		header.username = "";
    	setHeader(header);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("Email", email);
    	requestObj.put("Password", password);
    	// DeviceId is added as a connector parameter next to the JSON body, not inside it.
    	connector.addParam("DeviceId", header.deviceId);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.POST, BccApiResource.USERS.toString(), "signIn");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		// optBoolean defaults to false, so a reply without "Success" counts as a failure.
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			// Only the nested "Result" object is deserialized, and optJSONObject yields
        			// null when that key is absent.
        			return Deserializer.deserializeUserV2(resObj.optJSONObject("Result"));
        		}else{
        			errorMsg = resObj.optString("Message", "Error");
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }
		// This method never reads the connector's message, so errorMsg is still empty for every
		// non-2xx status and any such status throws. For example, 401 gives "Error 401".
		if(errorMsg.length() == 0){
			errorMsg = "Error " + resCode;
			throw new MyException(errorMsg);
		}
		return new BccUserV2();
	}
	
	/**
	 * Asks USERS/email/sendResetPasswordLink to send a reset link. It returns true only when a 2xx
	 * reply has Success=true; on failure the first entry of "Errors" becomes the exception
	 * message.
	 */
	public boolean sendResetPasswordLinkV2(BccApiHeader header,String email) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
    	setHeader(header);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("Email", email);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.POST, BccApiResource.USERS.toString(), "email/sendResetPasswordLink");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			return success;
        		}else{
        			// A missing "Errors" array makes optJSONArray return null, which gives "Error".
        			JSONArray errorsArray = resObj.optJSONArray("Errors");
            		if(errorsArray != null && errorsArray.length() > 0){
            			errorMsg = errorsArray.optString(0);
            		}else{
            			errorMsg = "Error";
            		}
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else{
        	// A non-2xx reply with a non-empty server message returns false and leaves that
        	// message in errorMsg.
        	errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
        }
		return false;
	}
	
	/**
	 * Signs in with an access token plus email on USERS/facebookSignIn and returns the user held
	 * in "Result". Failure text comes from the first "Errors" entry, unlike validateUserV2, which
	 * reads "Message".
	 */
	public BccUserV2 facebookSignInV2(BccApiHeader header,String accessToken,String email) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
    	setHeader(header);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("AccessToken", accessToken);
    	requestObj.put("Email", email);
    	connector.addParam("DeviceId", header.deviceId);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.POST, BccApiResource.USERS.toString(), "facebookSignIn");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			return Deserializer.deserializeUserV2(resObj.optJSONObject("Result"));
        		}else{
        			JSONArray errorsArray = resObj.optJSONArray("Errors");
            		if(errorsArray != null && errorsArray.length() > 0){
            			errorMsg = errorsArray.optString(0);
            		}else{
            			errorMsg = "Error";
            		}
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return new BccUserV2();
	}
	
	/**
	 * Same flow as facebookSignInV2, but the body holds only the id token and the path is
	 * googleSignIn.
	 */
	public BccUserV2 googleSignInV2(BccApiHeader header,String idToken) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
    	setHeader(header);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("IdToken", idToken);
    	connector.addParam("DeviceId", header.deviceId);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.POST, BccApiResource.USERS.toString(), "googleSignIn");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			return Deserializer.deserializeUserV2(resObj.optJSONObject("Result"));
        		}else{
        			JSONArray errorsArray = resObj.optJSONArray("Errors");
            		if(errorsArray != null && errorsArray.length() > 0){
            			errorMsg = errorsArray.optString(0);
            		}else{
            			errorMsg = "Error";
            		}
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return new BccUserV2();
	}
	
	/**
	 * Registers an email and password at USERS/register. A Success=false reply throws its
	 * "Message" text, not an "Errors" entry.
	 */
	public BccUserV2 createAccountV2(BccApiHeader header,String email,String password) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
    	setHeader(header);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("Email", email);
    	requestObj.put("Password", password);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.POST, BccApiResource.USERS.toString(), "register");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			return Deserializer.deserializeUserV2(resObj.optJSONObject("Result"));
        		}else{
        			errorMsg = resObj.optString("Message", "Error");
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return new BccUserV2();
	}
	
	/**
	 * Creates an account with a fuller profile at USERS/create. regionName is sent under the key
	 * TwoLetterIsoRegionName and mobile under PhoneNumber; the verification code travels in the
	 * same body.
	 */
	public BccUserV2 createNewAccountV2(BccApiHeader header,String email,String password,String firstName,String lastName,String regionName,String mobile,String verificationCode,double lat,double lon) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
    	setHeader(header);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("Email", email);
    	requestObj.put("Password", password);
    	requestObj.put("FirstName", firstName);
    	requestObj.put("LastName", lastName);
    	requestObj.put("TwoLetterIsoRegionName", regionName);
    	requestObj.put("PhoneNumber", mobile);
    	requestObj.put("VerificationCode", verificationCode);
    	requestObj.put("Latitude", lat);
    	requestObj.put("Longitude", lon);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.POST, BccApiResource.USERS.toString(), "create");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			return Deserializer.deserializeUserV2(resObj.optJSONObject("Result"));
        		}else{
        			errorMsg = resObj.optString("Message", "Error");
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return new BccUserV2();
	}
	
	/**
	 * Uses PUT, and on success returns the user rebuilt from the reply's "Result" object.
	 */
	public BccUserV2 updateContactNameV2(BccApiHeader header,String firstName,String lastName) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
    	setHeader(header);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("FirstName", firstName);
    	requestObj.put("LastName", lastName);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.PUT, BccApiResource.USERS.toString(), "updateContactName");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			return Deserializer.deserializeUserV2(resObj.optJSONObject("Result"));
        		}else{
        			JSONArray errorsArray = resObj.optJSONArray("Errors");
            		if(errorsArray != null && errorsArray.length() > 0){
            			errorMsg = errorsArray.optString(0);
            		}else{
            			errorMsg = "Error";
            		}
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return new BccUserV2();
	}
	
	/**
	 * The parameter order here is suburb then state, the reverse of sendCodeword. Positional
	 * callers must follow each signature separately.
	 */
	public boolean setReferralCodeV2(BccApiHeader header,String referralCode,String suburb,String state,double lat,double lon) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
    	setHeader(header);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("ReferralCode", referralCode);
    	requestObj.put("Suburb", suburb);
    	requestObj.put("State", state);
    	requestObj.put("Latitude", lat);
    	requestObj.put("Longitude", lon);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.PUT, BccApiResource.USERS.toString(), "setReferralCode");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			return success;
        		}else{
        			JSONArray errorsArray = resObj.optJSONArray("Errors");
            		if(errorsArray != null && errorsArray.length() > 0){
            			errorMsg = errorsArray.optString(0);
            		}else{
            			errorMsg = "Error";
            		}
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return false;
	}
	
	/**
	 * Only NewPassword goes in the body; no current password is sent. The result is the reply's
	 * Success flag.
	 */
	public boolean updatePasswordV2(BccApiHeader header,String newPassword) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
    	setHeader(header);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("NewPassword", newPassword);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.PUT, BccApiResource.USERS.toString(), "updatePassword");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			return success;
        		}else{
        			JSONArray errorsArray = resObj.optJSONArray("Errors");
            		if(errorsArray != null && errorsArray.length() > 0){
            			errorMsg = errorsArray.optString(0);
            		}else{
            			errorMsg = "Error";
            		}
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return false;
	}
	
	/**
	 * Serializer turns the given BccUser into the JSON body. The reply is deserialized whole, as
	 * in validateUser, and apiVersion is left as the caller set it.
	 */
	public BccUser saveUser(BccApiHeader header,BccUser user) throws IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
    	setHeader(header);
    	JSONObject requestObj = Serializer.serializeUser(user);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.POST, BccApiResource.USER.toString(), "Save");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		return Deserializer.deserializeUser(resObj);
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else if(resCode >= 400 && resCode <= 499){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + resCode;
				throw new MyException(errorMsg);
			}
		}else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return new BccUser();
	}
	
	/**
	 * Older reset on USER/ResetPassword using GET with the email as a parameter. Any 2xx status
	 * returns true without reading the body.
	 */
	public boolean resetPwd(BccApiHeader header,String recipient) throws IllegalStateException, IOException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.DEFAULT);
    	setHeader(header);
    	connector.addParam("email", recipient);
        int resCode = connector.call(BaseHttpMethod.GET, BccApiResource.USER.toString(), "ResetPassword");
        if(resCode >= 200 && resCode <= 299){
        	return true;
        }else if(resCode >= 400 && resCode <= 499){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + resCode;
				throw new MyException(errorMsg);
			}
		}else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return false;
	}
	
	/**
	 * Posts one serialized setting to USER/saveSetting. Success is judged by status alone, and the
	 * reply body is not parsed.
	 */
	public boolean saveUserSetting(BccApiHeader header,UserSetting setting) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
    	setHeader(header);
    	JSONObject requestObj = Serializer.serializeUserSetting(setting);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.POST, BccApiResource.USER.toString(), "saveSetting");
        if(resCode >= 200 && resCode <= 299){
        	return true;
        }else if(resCode >= 400 && resCode <= 499){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + resCode;
				throw new MyException(errorMsg);
			}
		}else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return false;
	}
	
	/**
	 * Expects the 2xx body to be a top-level JSON array. The parse sits outside any try, so a
	 * malformed body reaches the caller as JSONException rather than MyException.
	 */
	public ArrayList<UserSetting> getUserSettings(BccApiHeader header) throws IllegalStateException, IOException, JSONException, MyException{
		ArrayList<UserSetting> userSettings = new ArrayList<UserSetting>();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
    	setHeader(header);
        int resCode = connector.call(BaseHttpMethod.GET, BccApiResource.USER.toString(), "settings");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	JSONArray settingsArray = new JSONArray(res);
        	int len = settingsArray.length();
        	for(int i=0;i<len;i++){
        		// optJSONObject gives null for an entry that is not an object, and that null is
        		// passed on to the deserializer.
        		JSONObject setting = settingsArray.optJSONObject(i);
        		userSettings.add(Deserializer.deserializeUserSetting(setting));
        	}
        }else if(resCode >= 400 && resCode <= 499){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + resCode;
				throw new MyException(errorMsg);
			}
		}else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		// An error status with a server message also returns the empty list. That case looks like
		// "no settings" except through errorMsg.
		return userSettings;
	}
	
	/**
	 * Same array-reading flow as getUserSettings, on USER/tncAgreements.
	 */
	public ArrayList<TermsAndConditions> getTermsAndConditions(BccApiHeader header) throws IllegalStateException, IOException, JSONException, MyException{
		ArrayList<TermsAndConditions> tncs = new ArrayList<TermsAndConditions>();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
    	setHeader(header);
        int resCode = connector.call(BaseHttpMethod.GET, BccApiResource.USER.toString(), "tncAgreements");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	JSONArray tncArray = new JSONArray(res);
        	int len = tncArray.length();
        	for(int i=0;i<len;i++){
        		JSONObject tnc = tncArray.optJSONObject(i);
        		tncs.add(Deserializer.deserializeTermsAndConditions(tnc));
        	}
        }else if(resCode >= 400 && resCode <= 499){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + resCode;
				throw new MyException(errorMsg);
			}
		}else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return tncs;
	}
	
	/**
	 * PUT to the same tncAgreements path that getTermsAndConditions reads with GET. The body
	 * carries the id and the agreed flag, and only the status decides the result.
	 */
	public boolean agreeTermsAndConditions(BccApiHeader header,int tncId,boolean agree) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
    	setHeader(header);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("TncId", tncId);
    	requestObj.put("Agreed", agree);
        connector.setJSONObject(requestObj);
        int resCode = connector.call(BaseHttpMethod.PUT, BccApiResource.USER.toString(), "tncAgreements");
        if(resCode >= 200 && resCode <= 299){
        	return true;
        }else if(resCode >= 400 && resCode <= 499){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + resCode;
				throw new MyException(errorMsg);
			}
		}else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return false;
	}
	
	/**
	 * GET on USER/verificationCode with no parameters; a 2xx status alone means true.
	 */
	public boolean getVerificationCode(BccApiHeader header) throws IllegalStateException, IOException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.DEFAULT);
    	setHeader(header);
        int resCode = connector.call(BaseHttpMethod.GET, BccApiResource.USER.toString(), "verificationCode");
        if(resCode >= 200 && resCode <= 299){
        	return true;
        }else if(resCode >= 400 && resCode <= 499){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + resCode;
				throw new MyException(errorMsg);
			}
		}else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return false;
	}
	
	/**
	 * Requests an SMS verification code for the given phone number via GET on
	 * USERS/sms/requestVerificationCode. A 2xx reply must carry Success=true, and its "Message" is
	 * thrown otherwise.
	 */
	public boolean requestVerificationCodeV2(BccApiHeader header,String mobile) throws IllegalStateException, IOException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.DEFAULT);
		header.apiVersion = "2";
		// The version is set on the shared connector as well as on the header field, so the
		// connector keeps it for later calls on this client.
		connector.setApiVersion("2");
    	setHeader(header);
    	connector.addParam("phoneNumber", mobile);
        int resCode = connector.call(BaseHttpMethod.GET, BccApiResource.USERS.toString(), "sms/requestVerificationCode");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			return true;
        		}else{
        			errorMsg = resObj.optString("Message", "Error");
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }
        // As in validateUserV2, errorMsg is still empty for every non-2xx status here, so any of
        // them throws "Error N".
        if(errorMsg.length() == 0){
			errorMsg = "Error " + resCode;
			throw new MyException(errorMsg);
		}
		return false;
	}
	
	/**
	 * Older code check via GET on USER/verify with the code as a parameter; only the status is
	 * used.
	 */
	public boolean sendVerificationCode(BccApiHeader header,String verificationCode) throws IllegalStateException, IOException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.DEFAULT);
    	setHeader(header);
    	connector.addParam("verificationCode", verificationCode);
        int resCode = connector.call(BaseHttpMethod.GET, BccApiResource.USER.toString(), "verify");
        if(resCode >= 200 && resCode <= 299){
        	return true;
        }else if(resCode >= 400 && resCode <= 499){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + resCode;
				throw new MyException(errorMsg);
			}
		}else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return false;
	}
	
	/**
	 * Sends the code as a parameter rather than a JSON body, using PUT. It still reads a JSON
	 * reply with a Success flag and takes failure text from "Errors".
	 */
	public boolean verifyContactPhoneV2(BccApiHeader header,String verificationCode) throws IllegalStateException, IOException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
		// Like requestVerificationCodeV2, this sets version "2" on the shared connector itself as
		// well as on the header.
		connector.setApiVersion("2");
    	setHeader(header);
    	connector.addParam("verificationCode", verificationCode);
        int resCode = connector.call(BaseHttpMethod.PUT, BccApiResource.USERS.toString(), "verifyContactPhone");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			return true;
        		}else{
        			JSONArray errorsArray = resObj.optJSONArray("Errors");
            		if(errorsArray != null && errorsArray.length() > 0){
            			errorMsg = errorsArray.optString(0);
            		}else{
            			errorMsg = "Error";
            		}
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return false;
	}
	
	public String uploadUserImage(BccApiHeader header,byte[] photoFile) throws IOException, MyException{
		// Stays "" unless a successful reply carries ImageUrl. It is also returned when an error
		// message is left in errorMsg.
		String imageUrl = "";
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.MULTIPART);
		// The response type is DEFAULT, yet the body is still parsed as JSON below.
		connector.setResponseContentType(BaseContentType.DEFAULT);
		header.apiVersion = "2";
    	setHeader(header);
    	// The bytes are always sent as useravatar.jpg with type image/jpeg, whatever their actual
    	// format.
    	connector.setFile("useravatar.jpg", photoFile, "image/jpeg");
        int resCode = connector.call(BaseHttpMethod.POST, BccApiResource.USERS.toString(), "uploadImage");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
            	boolean success = resObj.optBoolean("Success", false);
            	if(success){
            		JSONObject result = resObj.optJSONObject("Result");
            		// optString's "" default gives an empty URL when "Result" lacks ImageUrl.
            		imageUrl = result.optString("ImageUrl", "");
            	}else{
            		JSONArray errorsArray = resObj.optJSONArray("Errors");
            		if(errorsArray != null && errorsArray.length() > 0){
            			errorMsg = errorsArray.optString(0);
            		}else{
            			errorMsg = "Error";
            		}
    				throw new MyException(errorMsg);
            	}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return imageUrl;
	}
	
	/**
	 * Reads the subsidy schemes from USERS/subsidyScheme as the "Result" array inside a JSON
	 * object, unlike the bare arrays read by getUserSettings.
	 */
	public ArrayList<SubsidySchemeModel> getSubsidyScheme(BccApiHeader header) throws IllegalStateException, IOException, JSONException, MyException{
		ArrayList<SubsidySchemeModel> subsidySchemes = new ArrayList<SubsidySchemeModel>();
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.DEFAULT);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
    	setHeader(header);
        int resCode = connector.call(BaseHttpMethod.GET, BccApiResource.USERS.toString(), "subsidyScheme");
        // Only exactly 200 is parsed. A 204 with no message throws "Request error 204", and any
        // other 2xx, such as 201, goes to the general branch and throws "Error 201".
        if(resCode == 200){
        	String res = connector.getResult();
        	JSONObject resObj = new JSONObject(res);
        	// A 200 reply without a "Result" array gives null here, read as no schemes.
        	JSONArray schemeData = resObj.optJSONArray("Result");
        	// The null check is part of the loop condition, so a missing array simply ends the
        	// loop before any item is read.
        	for(int i=0;schemeData != null && i<schemeData.length();i++){
        		subsidySchemes.add(Deserializer.deserializeSubsidySchemes(schemeData.optJSONObject(i)));
        	}
        }else if(resCode == 204){
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Request error " + resCode;
				throw new MyException(errorMsg);
			}
		}else{
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return subsidySchemes;
	}
	
	/**
	 * Sends the full list of schemes back with PUT to the same subsidyScheme path that
	 * getSubsidyScheme reads. The result is the reply's Success flag.
	 */
	public boolean updateSubsidyScheme(BccApiHeader header,ArrayList<SubsidySchemeDataBinder> subsidySchemeModel) throws IllegalStateException, IOException, JSONException, MyException{
		errorMsg = "";
		connector.setRequestContentType(BaseContentType.JSON);
		connector.setResponseContentType(BaseContentType.JSON);
		header.apiVersion = "2";
    	setHeader(header);
    	// The request body is a JSON array of every scheme, attached with setJSONArray rather than
    	// setJSONObject.
    	JSONArray subsidySchemeRequest = Serializer.serializeSchemeModel(subsidySchemeModel);
        connector.setJSONArray(subsidySchemeRequest);
        int resCode = connector.call(BaseHttpMethod.PUT, BccApiResource.USERS.toString(), "subsidyScheme");
        if(resCode >= 200 && resCode <= 299){
        	String res = connector.getResult();
        	try{
        		JSONObject resObj = new JSONObject(res);
        		boolean success = resObj.optBoolean("Success", false);
        		if(success){
        			return success;
        		}else{
        			JSONArray errorsArray = resObj.optJSONArray("Errors");
            		if(errorsArray != null && errorsArray.length() > 0){
            			errorMsg = errorsArray.optString(0);
            		}else{
            			errorMsg = "Error";
            		}
    				throw new MyException(errorMsg);
        		}
        	}catch(JSONException je){
        		throw new MyException("Cannot deserialise this object.");
        	}
        }else{
			// A non-2xx reply with a server message returns false and keeps the message in
			// errorMsg; an empty one throws "Error N".
			errorMsg = connector.getResponseMsg();
			if(errorMsg.length() == 0){
				errorMsg = "Error " + resCode;
				throw new MyException(errorMsg);
			}
		}
		return false;
	}
	
}
