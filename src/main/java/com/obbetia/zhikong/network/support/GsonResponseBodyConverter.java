/*
 * Converts a response body to the Retrofit target type in two passes over the same text. First it
 * parses the text as a CommonResponse and throws ApiException unless the code is "1". Then it
 * parses the same string again with the target type's adapter. The body is closed on each path,
 * including both throws.
 */
package com.obbetia.zhikong.network.support;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.obbetia.zhikong.bean.CommonResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // Parse the JSON body into a CommonResponse so we can check the code.
        String json = value.string();
        CommonResponse response = gson.fromJson(json, CommonResponse.class);

        // Gson yields null for an empty body, which is reported with code -1.
        if (response == null) {
            value.close();
            throw new ApiException(-1, "服务器返回数据异常");
        }

        // Only "1" means success; anything else we surface as an ApiException.
        if (!response.getCode().equals("1")) {
            value.close();
            // For example, code "2" with msg "x" becomes ApiException(2, "server:x").
            throw new ApiException(Integer.valueOf(response.getCode()), "server:" + response.getMsg());
        }

        // Re-parse the original body into the target type.
        MediaType contentType = value.contentType();
        Charset charset = contentType != null ? contentType.charset(UTF_8) : UTF_8;
        // string() has already consumed the body stream, so the saved text is encoded and read
        // back instead. Encoding and decoding with the same charset gives back the original
        // characters.
        ByteArrayInputStream bais = new ByteArrayInputStream(json.getBytes(charset));
        InputStreamReader isr = new InputStreamReader(bais, charset);
        JsonReader jsonReader = gson.newJsonReader(isr);
        try {
            return adapter.read(jsonReader);
        } finally {
            value.close();
        }
    }
}
