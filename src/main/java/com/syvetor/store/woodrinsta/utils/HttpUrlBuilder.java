package com.syvetor.store.woodrinsta.utils;

import okhttp3.HttpUrl;

/**
 * Starts every store API URL. The base is a setting: the system property "store.api.url", by
 * default a store server on this machine.
 */
public class HttpUrlBuilder {

    public static final String BASE_URL_PROPERTY = "store.api.url";

    public static HttpUrl.Builder getSyvetorUrlBuilder() {
        return HttpUrl.get(System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/api/")).newBuilder();
    }
}
