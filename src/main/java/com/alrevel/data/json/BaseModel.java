package com.alrevel.data.json;

import com.google.gson.Gson;

/**
 * Base of the JSON models: builds any model from its JSON text.
 */
public class BaseModel {

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
