// Stand-in for the JD play SDK's JsonUtils (com.judian.support.jdplay), which no registry here
// serves: turns a JSON array into a list of the given class, through Gson.
package com.judian.support.jdplay.internal;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class JsonUtils {

    /** Returns null when the text is not a JSON array of such objects. */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            ArrayList<T> list = new ArrayList<>();
            for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
                list.add(gson.fromJson(e, clazz));
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
