/*
 * Declares Retrofit GET calls that fetch device, door lock and message-center history, either for
 * a start and end window passed as strings or page by page. Every parameter goes into the query
 * string in declaration order, with whatever value and format the caller supplies.
 */
package com.obbetia.zhikong.network;

import com.obbetia.zhikong.bean.CnDeviceHistory;
import com.obbetia.zhikong.bean.CnDoorLockHistory;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.MsgCenterHistory;
import com.obbetia.zhikong.bean.V2DeviceHistory;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Three methods share /v1/api/devices/history: the two door lock variants differ in sending
 * deviceId or familyId, and getDeviceHistory sends deviceId but parses the list as
 * CnDeviceHistory. The paged calls use /v1/api/devices/histories with pageIndex, pageSize and
 * lastId. getNodeHistoryPage names the device by gateway snid, nwkAddress, ieee and number instead
 * of deviceId, giving for example
 * ?gatewaySnid=5&nwkAddress=12&ieee=100&number=1&userId=9&pageIndex=0&pageSize=20&lastId=0.
 * Retrofit leaves a null start or end out of the query entirely.
 */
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

    // 分页获取设备历史
    @GET("/v1/api/devices/histories")
    Call<CommonResponse<V2DeviceHistory>> getHistoryPage(@Query("deviceId") long deviceId,
                                                @Query("type") int type, @Query("userId") long userId,
                                                @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize,
                                                @Query("lastId") long lastId);

    // 按网络地址分页获取设备历史
    @GET("/v1/api/devices/histories")
    Call<CommonResponse<V2DeviceHistory>> getNodeHistoryPage(@Query("gatewaySnid") long gatewaySnid,
                                                @Query("nwkAddress") int nwkAddress, @Query("ieee") long ieee,
                                                @Query("number") int number, @Query("userId") long userId,
                                                @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize,
                                                @Query("lastId") long lastId);
}
