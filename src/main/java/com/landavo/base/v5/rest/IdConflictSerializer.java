/*
 * Rewrites a JSON tree so that alternate id key spellings match the model fields, recursing
 * through nested objects and arrays, then binds the result to the given class. Only key names
 * change; values and other keys are copied as they are.
 */
package com.landavo.base.v5.rest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads a model whose id keys the server sends in either casing ("ID"/"Id",
 * "AddressDbID"/"AddressDbId"): keys are renamed to the models' spelling before Gson reads them.
 */
public class IdConflictSerializer<T> implements JsonDeserializer<T> {
    private final Class<T> type;

    public IdConflictSerializer(Class<T> type) {
        this.type = type;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A fresh Gson is used, so adapters registered on the calling Gson do not apply to the
        // fields of T.
        return new Gson().fromJson(normalize(json), type);
    }

    static JsonElement normalize(JsonElement json) {
        if (json.isJsonArray()) {
            JsonArray arr = new JsonArray();
            for (JsonElement el : json.getAsJsonArray()) arr.add(normalize(el));
            return arr;
        }
        if (!json.isJsonObject()) return json;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            String key = e.getKey();
            if (key.equals("Id")) key = "ID";
            else if (key.equals("AddressDbID")) key = "AddressDbId";
            // If both spellings appear, such as "Id" and "ID", add replaces the earlier entry, so
            // the one later in the object wins.
            out.add(key, normalize(e.getValue()));
        }
        return out;
    }
}
