/*
 * Elements are turned into addresses one by one through BccAddressSerializer.read, in the order
 * they appear.
 */
package com.landavo.base.v5.rest;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list of addresses sent either as a plain array or wrapped as {"PreviousLocations": [...]}.
 */
public class BccAddressListSerializer implements JsonDeserializer<List<BccAddress>> {

    @Override
    public List<BccAddress> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<BccAddress> list = new ArrayList<>();
        if (json.isJsonObject()) {
            // A wrapper object without PreviousLocations gives null here, which ends in an empty
            // list.
            json = json.getAsJsonObject().get("PreviousLocations");
        }
        // Any other shape, such as a string or JSON null, also yields an empty list rather than an
        // exception.
        if (json != null && json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) {
                list.add(BccAddressSerializer.read(e));
            }
        }
        return list;
    }
}
