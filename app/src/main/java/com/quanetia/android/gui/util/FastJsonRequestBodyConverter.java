/*
 * Serializes a value into a JSON request body with Fastjson. It picks one of four toJSONBytes
 * overloads depending on which of the optional config and feature array were supplied.
 */
package com.quanetia.android.gui.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Convert object to JSON RequestBody using Fastjson.
 *
 */
public final class FastJsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
	private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

	private SerializeConfig serializeConfig;

	private SerializerFeature[] serializerFeatures;

	/**
	 * Either argument may be null, and a null value selects the overload without it in convert.
	 * Calling with no features gives an empty array rather than null, so the feature branch still
	 * runs, with zero features.
	 */
	FastJsonRequestBodyConverter(SerializeConfig serializeConfig, SerializerFeature... serializerFeatures) {
		this.serializeConfig = serializeConfig;
		this.serializerFeatures = serializerFeatures;
	}

	@Override
	public RequestBody convert(T value) throws IOException {
		byte[] bytes;
		if(serializeConfig != null){
			if(serializerFeatures != null){
				bytes = JSON.toJSONBytes(value, serializeConfig, serializerFeatures);
			}
			else{
				bytes = JSON.toJSONBytes(value, serializeConfig);
			}
		}
		else{
			if(serializerFeatures != null){
				bytes = JSON.toJSONBytes(value, serializerFeatures);
			}
			else{
				bytes = JSON.toJSONBytes(value);
			}
		}
		return RequestBody.create(MEDIA_TYPE, bytes);
	}
}
