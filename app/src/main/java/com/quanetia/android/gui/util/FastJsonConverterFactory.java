/*
 * Plugs Fastjson into Retrofit as a converter factory. Response bodies are handed straight to
 * Fastjson's own Retrofit2ConverterFactory, held in a field. Request bodies get a new
 * FastJsonRequestBodyConverter built from this factory's serialize config and feature fields.
 * Instances come only from create(), since the constructor is private.
 */
package com.quanetia.android.gui.util;

import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter factory using Fastjson: request bodies go through
 * {@link FastJsonRequestBodyConverter}, responses through Fastjson's own Retrofit converter.
 */
public final class FastJsonConverterFactory extends Converter.Factory {
    private final Retrofit2ConverterFactory mResponseFactory = new Retrofit2ConverterFactory();
    private SerializeConfig mSerializeConfig;
    private SerializerFeature[] mSerializerFeatures;

    private FastJsonConverterFactory() {
    }

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return mResponseFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Builds a new converter on each call, whatever the type and annotations, so every request
        // body Retrofit asks this factory for is written by Fastjson.
        return new FastJsonRequestBodyConverter<>(mSerializeConfig, mSerializerFeatures);
    }
}
