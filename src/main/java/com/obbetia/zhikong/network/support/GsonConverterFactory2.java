/*
 * Supplies Retrofit with JSON converters that share one Gson instance. For each request or
 * response type, the matching Gson TypeAdapter is looked up once and wrapped in
 * GsonRequestBodyConverter or GsonResponseBodyConverter. The response side also checks the
 * server's CommonResponse status before parsing the target type. Instances are made only through
 * the two create factories.
 */
package com.obbetia.zhikong.network.support;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory2 extends Converter.Factory {

    private final Gson gson;

    private GsonConverterFactory2(Gson gson) {
        // Fails at construction, so a null Gson never reaches the converters it would be shared
        // with.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    public static GsonConverterFactory2 create() {
        return create(new Gson());
    }

    public static GsonConverterFactory2 create(Gson gson) {
        return new GsonConverterFactory2(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                 Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

}
