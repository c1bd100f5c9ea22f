package com.dallalor.zenratia.net.convert;

import com.google.gson.Gson;

import retrofit2.Converter;

/**
 * JSON bodies both ways, read and written with the given Gson.
 */
public final class GsonConverterFactory {

    private GsonConverterFactory() {
    }

    public static Converter.Factory create(Gson gson) {
        return retrofit2.converter.gson.GsonConverterFactory.create(gson);
    }
}
