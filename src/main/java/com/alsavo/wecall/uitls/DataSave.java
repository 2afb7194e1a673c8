/*
 * Saves a list as one JSON string under a key and reads it back as a new list. A key that has
 * never been written gives an empty list.
 */
package com.alsavo.wecall.uitls;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtedex.wewe.WeweApplication;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Lists kept as JSON in a SharedPreferences file; a null context means the application's. */
public class DataSave {
    private final Context context;
    private final String name;

    public DataSave(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    private SharedPreferences spf() {
        return (context != null ? context : WeweApplication.getContext()).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public <T> void setDataList(String key, List<T> list) {
        spf().edit().putString(key, new Gson().toJson(list)).apply();
    }

    public <T> List<T> getDataList(String key, Class<T> cls) {
        List<T> list = new ArrayList<>();
        String json = spf().getString(key, null);
        if (json == null) return list;
        Gson gson = new Gson();
        // Each array element is converted with cls separately, because the list's element type is
        // erased at run time and Gson would otherwise produce generic maps.
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) list.add(gson.fromJson(e, cls));
        return list;
    }
}
