/*
 * Converts BccAddress between Gson trees and the org.json objects that Deserializer and Serializer
 * work on, by printing one form as JSON text and parsing it as the other. Both directions turn a
 * JSONException into Gson's unchecked JsonParseException, so it passes through Gson's calling
 * code.
 */
package com.landavo.base.v5.rest;

import com.landavo.api.converter.Deserializer;
import com.landavo.api.converter.Serializer;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Reads and writes addresses the way the Bcc clients do (Deserializer/Serializer address points),
 * so both id spellings are read and every key is written.
 */
public class BccAddressSerializer implements JsonSerializer<BccAddress>, JsonDeserializer<BccAddress> {

    @Override
    public BccAddress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Type and context are not used; read does the whole mapping.
        return read(json);
    }

    @Override
    public JsonElement serialize(BccAddress src, Type typeOfSrc, JsonSerializationContext context) {
        try {
            return new JsonParser().parse(Serializer.serializeAddressPoint(src).toString());
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    static BccAddress read(JsonElement json) {
        // Anything but a JSON object, JsonNull included, reads as null rather than failing.
        if (json == null || !json.isJsonObject()) return null;
        try {
            return Deserializer.deserializeAddressPoint(new JSONObject(json.toString()));
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }
}
