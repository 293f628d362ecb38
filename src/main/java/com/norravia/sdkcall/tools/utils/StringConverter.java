package com.norravia.sdkcall.tools.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Gson adapter for String fields: a number or boolean is read as its text, an object or array as
 * its JSON text, where plain Gson would fail.
 */
public class StringConverter implements JsonDeserializer<String> {

    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return json.isJsonPrimitive() ? json.getAsString() : json.toString();
    }
}
