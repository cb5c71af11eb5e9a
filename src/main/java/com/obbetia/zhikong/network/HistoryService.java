package com.obbetia.zhikong.network;

import com.obbetia.zhikong.bean.CnDeviceHistory;
import com.obbetia.zhikong.bean.CnDoorLockHistory;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.MsgCenterHistory;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HistoryService {

    // 获取门锁历史
    @GET("/v1/api/devices/history")
    Call<CommonResponse<List<CnDoorLockHistory>>> getDoorLockHistory(@Query("deviceId") long deviceId,
                                                @Query("type") int type, @Query("userId") long userId,
                                                @Query("start") String start, @Query("end") String end);

    // 消息中心列表请求
    @GET("/v1/api/messages")
    Call<CommonResponse<List<MsgCenterHistory>>> getMessages(@Query("familyId") long familyId,
                                @Query("deviceType") int deviceType, @Query("start") String start,
                                @Query("end") String end);

    // 获取家庭门锁历史
    @GET("/v1/api/devices/history")
    Call<CommonResponse<List<CnDoorLockHistory>>> getFamilyDoorLockHistory(@Query("familyId") long familyId,
                                                @Query("type") int type, @Query("userId") long userId,
                                                @Query("start") String start, @Query("end") String end);

    // 获取设备历史
    @GET("/v1/api/devices/history")
    Call<CommonResponse<List<CnDeviceHistory>>> getDeviceHistory(@Query("deviceId") long deviceId,
                                                @Query("type") int type, @Query("userId") long userId,
                                                @Query("start") String start, @Query("end") String end);
}
