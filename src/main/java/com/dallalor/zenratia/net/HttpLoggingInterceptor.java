package com.dallalor.zenratia.net;

import com.dallalor.core.util.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Writes requests and responses to the debug log, as much of each as the level asks for.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final okhttp3.logging.HttpLoggingInterceptor logger =
            new okhttp3.logging.HttpLoggingInterceptor(LogUtil::writeDebug);

    public void level(Level level) {
        logger.level(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return logger.intercept(chain);
    }
}
