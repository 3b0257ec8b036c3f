/*
 * Pulls the "result" object out of a JSON response; when it is missing or not an object, it logs
 * the stack trace and returns null.
 */
package com.landavo.base.v5.activity.address;

import org.json.JSONObject;

public class Address_JSON {

    public JSONObject parse(JSONObject jObject){
        JSONObject result = null;
        try {
            result = jObject.getJSONObject("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
