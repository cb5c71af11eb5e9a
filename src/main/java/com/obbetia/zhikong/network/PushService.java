/*
 * Declares one form-encoded POST to jpush.php, resolved against ApiClient's baseUrl, carrying
 * account, id, push option and app name and tag fields.
 */
package com.obbetia.zhikong.network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PushService {

    /**
     * The reply is declared as a plain String rather than a CommonResponse.
     */
    @FormUrlEncoded
    @POST("jpush.php")
    Call<String> pushRegister(@Field("userNo") String userName,
                        @Field("userPass") String password,
                        @Field("uid") String id,
                        @Field("pushoption") String pushOption,
                        @Field("AppSN") String appName,
                        @Field("AppTAG") String appTag);
}
