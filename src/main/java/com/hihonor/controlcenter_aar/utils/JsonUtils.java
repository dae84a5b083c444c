/*
 * Converts between JSON text and Java objects with Gson, and wraps every result in Optional so
 * callers test for presence instead of catching parse errors or checking for null. The static
 * initializer builds two shared Gson instances once: a plain one, and one that applies the
 * exclusion strategy. Each public method picks one of the two instances. Parsing returns empty for
 * null or empty text and for malformed JSON. Serialization returns empty only for null input, and
 * one variant nests its output under a root key the caller gives.
 */
package com.hihonor.controlcenter_aar.utils;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.controlcenter_aar.DccAarCallBack;
import com.hihonor.controlcenter_aar.annotation.DccExclude;
import zenravik.util.Logger;

import java.lang.reflect.Type;
import java.util.Optional;

import com.google.gson.internal.bind.JsonTreeWriter;

public class JsonUtils {
    private static final Logger LOG = Logger.getInstance();

    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * Only sGsonWithExclusionStrategy applies this strategy, in both directions. It skips the
     * class DccAarCallBack, matched with == so subclasses are still handled, and it skips any
     * field annotated with DccExclude.
     */
    private static ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return aClass == DccAarCallBack.class;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            // Skips a field that carries DccExclude.
            if (fieldAttributes.getAnnotation(DccExclude.class) != null) {
                return true;
            }
            return false;
        }
    };

    public static Gson sGson;

    public static Gson sGsonWithExclusionStrategy;

    static {
        sGson = new GsonBuilder().create();
        GsonBuilder builder = new GsonBuilder();
        builder.setExclusionStrategies(exclusionStrategy);
        sGsonWithExclusionStrategy = builder.create();
    }

    private JsonUtils() {
    }

    /**
     * fromJson.
     *
     * @param json json
     * @param classOfT classOfT
     * @param <T> T
     * @return Optional<T>
     */
    public static <T> Optional<T> fromJson(String json, Class<T> classOfT) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither one reaches Gson.
        if (TextUtils.isEmpty(json)) {
            LOG.error(TAG, "json is null");
            return Optional.empty();
        }
        try {
            // Only JsonSyntaxException is caught; other exceptions pass to the caller. ofNullable
            // covers Gson returning null, for example for the literal text null.
            return Optional.ofNullable(sGson.fromJson(json, classOfT));
        } catch (JsonSyntaxException e) {
            LOG.error(TAG, "parse json to bean JsonSyntaxException in fromJson class");
            return Optional.empty();
        }
    }

    /**
     * fromJsonWithExclusionStrategy.
     *
     * @param json json
     * @param classOfT classOfT
     * @param <T> T
     * @return Optional<T>
     */
    public static <T> Optional<T> fromJsonWithExclusionStrategy(String json, Class<T> classOfT) {
        if (TextUtils.isEmpty(json)) {
            LOG.error(TAG, "json is null");
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(sGsonWithExclusionStrategy.fromJson(json, classOfT));
        } catch (JsonSyntaxException e) {
            LOG.error(TAG, "parse json to bean JsonSyntaxException in fromJson class");
            return Optional.empty();
        }
    }

    /**
     * fromJson.
     *
     * @param json json
     * @param typeOfT typeOfT
     * @param <T> T
     * @return Optional<T>
     */
    public static <T> Optional<T> fromJson(String json, Type typeOfT) {
        if (TextUtils.isEmpty(json)) {
            LOG.error(TAG, "json is null");
            return Optional.empty();
        }
        try {
            // TypeToken keeps generic information such as List<Action>, which a Class cannot hold.
            // The cast to T is unchecked, so a wrong typeOfT only shows up where the caller uses
            // the value.
            return Optional.ofNullable((T) sGson.fromJson(json, TypeToken.get(typeOfT)));
        } catch (JsonSyntaxException e) {
            LOG.error(TAG, "parse json to bean JsonSyntaxException in fromJson type ");
            return Optional.empty();
        }
    }

    /**
     * toJson.
     *
     * @param src src
     * @return Optional<String>
     */
    public static Optional<String> toJson(Object src) {
        if (src == null) {
            LOG.error(TAG, "src is null");
            return Optional.empty();
        }
        // Uses the plain instance, so fields marked DccExclude are written;
        // toJsonWithExclusionStrategy leaves them out.
        return Optional.of(sGson.toJson(src));
    }

    /**
     * toJsonWithExclusionStrategy.
     *
     * @param src src
     * @return Optional<String>
     */
    public static Optional<String> toJsonWithExclusionStrategy(Object src) {
        if (src == null) {
            LOG.error(TAG, "src is null");
            return Optional.empty();
        }
        return Optional.of(sGsonWithExclusionStrategy.toJson(src));
    }

    /**
     * toJson.
     *
     * @param src src
     * @param rootName rootName
     * @return Optional<String>
     */
    public static Optional<String> toJson(Object src, String rootName) {
        // Example: a src whose only field is a = 1, with rootName "data", gives {"data":{"a":1}}.
        if (src == null || rootName == null) {
            LOG.error(TAG, "src or root is null ");
            return Optional.empty();
        }
        JsonObject result = new JsonObject();
        Gson gson = sGson;
        Class<?> typeOfSrc = src.getClass();
        // The runtime class of src is written into a JsonTreeWriter, which builds an in-memory
        // JsonElement instead of text. That element can then be attached under rootName without
        // parsing a string again.
        JsonTreeWriter jwriter = new JsonTreeWriter();
        gson.toJson(src, typeOfSrc, jwriter);
        result.add(rootName, jwriter.get());
        return Optional.of(result.toString());
    }
}
