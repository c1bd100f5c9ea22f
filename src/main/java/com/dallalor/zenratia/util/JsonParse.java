package com.dallalor.zenratia.util;

import android.text.TextUtils;

import com.dallalor.zenratia.net.RetrofitManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class JsonParse {

    /**
     * Parses a JSON array into a list of clazz; empty text gives an empty list.
     */
    public static <T> ArrayList<T> jsonString2List(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        ArrayList<T> list = RetrofitManager.INSTANCE.getGson().fromJson(json,
                TypeToken.getParameterized(ArrayList.class, clazz).getType());
        return list == null ? new ArrayList<T>() : list;
    }
}
