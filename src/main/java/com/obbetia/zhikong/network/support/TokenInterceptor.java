package com.obbetia.zhikong.network.support;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.util.RequestSigner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * On every outgoing request:
 *   1. Attach the current access_token / refresh_token headers from UserBeanUtil
 *   2. For POST/PUT bodies — encode with RequestSigner and wrap into {"param":"..."}
 *   3. For DELETE urls — add a sign query parameter generated from the url
 *
 * On every incoming response:
 *   - 401 (except for logout requests) → MyApplication.reLogin()
 *   - If the response carries an access_token header, refresh the local store
 */
public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        // Token headers go on requestBuilder first, so every branch that rebuilds from it carries
        // them.
        addTokenHeaders(requestBuilder, request);

        // POST and PUT rebuild the request only when encodeBodyParam returns non-null, which needs
        // a request body.
        if (TextUtils.equals(request.method(), "POST")) {
            String bodyParam = encodeBodyParam(request.body());
            if (bodyParam != null) {
                RequestBody updatedBody = RequestBody.create(
                        MediaType.parse("application/json; charset=UTF-8"),
                        bodyParam
                );
                requestBuilder.post(updatedBody);
                request = requestBuilder.build();
            }
        } else if (TextUtils.equals(request.method(), "PUT")) {
            String bodyParam = encodeBodyParam(request.body());
            if (bodyParam != null) {
                RequestBody updatedBody = RequestBody.create(
                        MediaType.parse("application/json; charset=UTF-8"),
                        bodyParam
                );
                requestBuilder.put(updatedBody);
                request = requestBuilder.build();
            }
        } else if (TextUtils.equals(request.method(), "DELETE")) {
            // The sign query parameter is added only when a sign was produced.
            String sign = encodeUrlQuery(request.url());
            if (sign != null) {
                Map<String, String> signFields = new HashMap<>();
                signFields.put("sign", sign);
                HttpUrl.Builder urlBuilder = request.url().newBuilder();
                request = rebuildWithSign(urlBuilder, requestBuilder, signFields);
            }
        } else {
            // Methods other than POST, PUT and DELETE keep their body and url and are rebuilt from
            // requestBuilder for the token headers.
            request = requestBuilder.build();
        }

        Response response = chain.proceed(request);

        if (response.code() == 401) {
            // A substring test on the full url, query included: any url containing "logout" never
            // triggers reLogin.
            String url = request.url().toString();
            if (!url.contains("logout")) {
                MyApplication.reLogin();
            }
        }

        // Checked on every response, 401 included, so the stored token is updated before the
        // response is returned.
        String refreshedToken = response.header("access_token");
        if (refreshedToken != null) {
            UserBeanUtil.refreshAccessToken(refreshedToken);
        }

        return response;
    }

    /**
     * Encodes the request body and wraps it into a {"param":"..."} body.
     */
    private String encodeBodyParam(RequestBody originalBody) {
        String result = null;
        if (originalBody != null) {
            // On a read failure the sentinel text is what gets encrypted and sent.
            String plain = readRequestBody(originalBody);
            String cipher = RequestSigner.encryptRequest(plain);
            Map<String, String> wrapper = new HashMap<>();
            wrapper.put("param", cipher);
            JSONObject envelope = new JSONObject(wrapper);
            result = envelope.toString();
        }
        return result;
    }

    /**
     * Produces the sign value over the url, used by DELETE requests.
     */
    private String encodeUrlQuery(HttpUrl url) {
        if (url == null) return null;
        String urlStr = url.toString();
        // Only the text from the first "v1" onward is signed, so scheme, host and leading path
        // don't affect the sign.
        urlStr = stripVersionMarkers(urlStr);
        return RequestSigner.encryptRequest(urlStr);
    }

    /**
     * Rebuilds the URL + request with a {"sign": value} query parameter.
     */
    private Request rebuildWithSign(HttpUrl.Builder urlBuilder, Request.Builder requestBuilder, Map<String, String> params) {
        Request result = null;
        // Returns null for an empty map; the only caller passes exactly one entry.
        if (params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            HttpUrl newUrl = urlBuilder.build();
            requestBuilder.url(newUrl);
            result = requestBuilder.build();
        }
        return result;
    }

    /**
     * Returns "v1" followed by every part of the url after its first "v1",
     * with any later "v1" occurrences removed. Returns just "v1" when the
     * url contains no "v1".
     */
    private String stripVersionMarkers(String url) {
        String vers = "v1";
        String[] sections = url.split(vers);
        if (sections.length > 1) {
            for (int i = 1; i < sections.length; i++) {
                vers = vers + sections[i];
            }
        }
        return vers;
    }

    /**
     * Attaches access_token + refresh_token headers. Missing tokens are sent
     * as empty strings.
     */
    private void addTokenHeaders(Request.Builder builder, Request request) {
        Headers.Builder headers = request.headers().newBuilder();
        String accessToken = UserBeanUtil.getAccessToken();
        String refreshToken = UserBeanUtil.getRefreshToken();
        if (accessToken == null) {
            headers.add("access_token", "");
        } else {
            headers.add("access_token", accessToken);
        }
        if (refreshToken == null) {
            headers.add("refresh_token", "");
        } else {
            headers.add("refresh_token", refreshToken);
        }
        builder.headers(headers.build());
    }

    /**
     * Reads a request body into a String for signing. Returns the literal
     * "did not work" sentinel when reading fails.
     */
    private String readRequestBody(RequestBody request) {
        String output = "did not work";
        try {
            Buffer buffer = new Buffer();
            // The null branch yields "", though encodeBodyParam never passes null.
            if (request != null) {
                request.writeTo(buffer);
                output = buffer.readUtf8();
            } else {
                output = "";
            }
        } catch (IOException e) {
            // Fall through with the sentinel.
        }
        return output;
    }
}
