/*
 * Declares Retrofit calls for families, their members, per-member device permissions and
 * user-to-device bindings. These paths have no leading slash, so Retrofit appends them to
 * baseUrl's path. Because baseUrl's path is the root, they reach the same host-root URLs as the
 * slash-prefixed paths in the other service interfaces.
 */
package com.obbetia.zhikong.network;

import okhttp3.RequestBody;

import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.DeviceUserData;
import com.obbetia.zhikong.bean.Family;
import com.obbetia.zhikong.bean.FmMember;
import com.obbetia.zhikong.bean.PermissionData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * addFamilyMember and updateFamilyMember POST to the same v1/api/family/member route, so only the
 * body separates adding from editing. removeMemberDevice and getMemberPermission share one path
 * and differ only as DELETE versus GET. getDeviceUsersByUser adds userId as a third segment to
 * getDeviceUsers' route; for example, family 3, type 1 and user 9 give v1/api/user/device/3/1/9.
 * createFamily's payload is typed Long.
 */
public interface FamilyService {

    // 查询当前用户下的家庭
    @GET("v1/api/family/user/{userId}")
    Call<CommonResponse<List<Family>>> getUserFamilies(@Path("userId") long userId);

    // 根据家庭ID查询当前家庭下的所有绑定的设备
    @GET("v1/api/user/device/{familyId}/{deviceType}")
    Call<CommonResponse<List<DeviceUserData>>> getDeviceUsers(@Path("familyId") long familyId,
            @Path("deviceType") int deviceType);

    // 根据家庭ID和用户ID查询绑定的设备
    @GET("v1/api/user/device/{familyId}/{deviceType}/{userId}")
    Call<CommonResponse<List<DeviceUserData>>> getDeviceUsersByUser(@Path("familyId") long familyId,
            @Path("deviceType") int deviceType, @Path("userId") long userId);

    // 移除家庭用户
    @DELETE("v1/api/family/{familyId}/user/{userId}")
    Call<CommonResponse> removeFamilyUser(@Path("familyId") long familyId,
            @Path("userId") long userId);

    // 移除家庭成员
    @DELETE("v1/api/family/{familyId}/member/{memberId}/user/{userId}")
    Call<CommonResponse> removeFamilyMember(@Path("familyId") long familyId,
            @Path("memberId") long memberId, @Path("userId") long userId);

    // 移除家庭成员设备
    @DELETE("v1/api/family/{familyId}/member/{memberId}/device/{deviceId}/user/{userId}")
    Call<CommonResponse> removeMemberDevice(@Path("familyId") long familyId,
            @Path("memberId") long memberId, @Path("deviceId") long deviceId,
            @Path("userId") long userId);

    // 更新家庭设置
    @PUT("v1/api/family/{familyId}")
    Call<CommonResponse> updateFamily(@Path("familyId") long familyId, @Body RequestBody body);

    // 创建1个家庭
    @POST("v1/api/family/")
    Call<CommonResponse<Long>> createFamily(@Body RequestBody body);

    // 删除用户设备
    @DELETE("v1/api/user/device/{id}")
    Call<CommonResponse> deleteUserDevice(@Path("id") long id);

    // 查询家庭成员
    @GET("v1/api/family/{familyId}/member/user/{userId}")
    Call<CommonResponse<List<FmMember>>> getFamilyMembers(@Path("familyId") long familyId,
                @Path("userId") long userId);

    // 查询家庭成员设备权限
    @GET("v1/api/family/{familyId}/member/{memberId}/device/{deviceId}/user/{userId}")
    Call<CommonResponse<PermissionData>> getMemberPermission(@Path("familyId") long familyId,
            @Path("memberId") long memberId, @Path("deviceId") long deviceId,
            @Path("userId") long userId);

    // 添加家庭成员
    @POST("v1/api/family/member")
    Call<CommonResponse> addFamilyMember(@Body RequestBody body);

    // 修改家庭成员信息
    @POST("v1/api/family/member")
    Call<CommonResponse> updateFamilyMember(@Body RequestBody body);

    // 添加家庭成员设备
    @POST("v1/api/family/member/device")
    Call<CommonResponse> addMemberDevice(@Body RequestBody body);

    // 用户绑定设备
    @POST("v1/api/user/device")
    Call<CommonResponse> bindUserDevice(@Body RequestBody body);
}
