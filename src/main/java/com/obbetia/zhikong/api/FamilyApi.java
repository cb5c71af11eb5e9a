/*
 * Sends family, member and device-grant requests to the server: each static method turns its
 * arguments into ids or a JSON request body, takes the family service from ApiClient, and passes
 * the resulting call with the caller's ResultCallback to the inherited execute. Nothing is
 * returned, so results reach the caller only through that callback. createFamily builds its body
 * by hand from a HashMap, other methods with bodies use buildJsonBody, and the rest send only ids.
 */
package com.obbetia.zhikong.api;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.DeviceUserData;
import com.obbetia.zhikong.bean.Family;
import com.obbetia.zhikong.bean.FmMember;
import com.obbetia.zhikong.bean.PermissionData;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 家庭相关
 */
public class FamilyApi extends BaseApi
{
    /**
     * 创建家庭/用户分组
     */
    public static void createFamily(long gatewayId, String name, String description, long userId, ResultCallback<CommonResponse<Long>> callback)
    {
        // The fields go into a HashMap, so the key order in the serialized JSON is not guaranteed
        // to follow the order of these puts; userId travels inside the body rather than as a
        // separate argument.
        Map<String, Object> map = new HashMap<>();
        map.put("gatewayId", gatewayId);
        map.put("name", name);
        map.put("description", description);
        map.put("userId", userId);
        JSONObject json = new JSONObject(map);
        // The body is labelled as JSON in UTF-8, which matches the text json.toString() produces.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // The reply is typed CommonResponse<Long>, so the callback receives a Long payload rather
        // than an object.
        execute(ApiClient.getFamilyService()
                .createFamily(body), callback);
    }

    /**
     * 删除家庭
     */
    public static void deleteFamily(long familyId, long userId, ResultCallback<CommonResponse> callback)
    {
        // Deletion goes through the service's removeFamilyUser call with familyId and userId only,
        // so no body is built.
        execute(ApiClient.getFamilyService().removeFamilyUser(familyId, userId), callback);
    }

    /**
     * 获取所有家庭/用户分组
     */
    public static void getFamilies(long userId, ResultCallback<CommonResponse<List<Family>>> callback)
    {
        // Only userId is sent, and the callback receives the list as CommonResponse<List<Family>>.
        execute(ApiClient.getFamilyService().getUserFamilies(userId), callback);
    }

    /**
     * 修改家庭信息
     */
    public static void updateFamily(long familyId, String name, String description, long userId, ResultCallback<CommonResponse> callback)
    {
        // The key array and value array list each field at the same index; familyId is not in the
        // body but is passed separately to updateFamily.
        RequestBody body = buildJsonBody(new String[]{"name", "description", "userId"},
                new Object[]{name, description, userId});
        execute(ApiClient.getFamilyService().updateFamily(familyId, body), callback);
    }

    /**
     * 添加家庭成员（仅 type 为 1 时带请求体）
     */
    public static void addFamilyMember(int type, String name, String mobile, long familyId, String userIds, long userId, ResultCallback<CommonResponse> callback)
    {
        // Stays null for any type other than 1, so addFamilyMember then gets a null body; for
        // example type 2 sends no fields here, whereas inviteMember sends type 2 inside a body.
        RequestBody body = null;
        if (type == 1)
        {
            // A null mobile leaves the mobile key out entirely instead of sending it empty.
            if (mobile == null)
            {
                body = buildJsonBody(new String[]{"type", "name", "familyId", "userId"},
                        new Object[]{type, name, familyId, userId});
            } else
            {
                body = buildJsonBody(new String[]{"type", "name", "mobile", "familyId", "userId"},
                        new Object[]{type, name, mobile, familyId, userId});
            }
        }
        execute(ApiClient.getFamilyService().addFamilyMember(body), callback);
    }

    /**
     * 获取家成员信息
     */
    public static void getFamilyMembers(long familyId, long userId, ResultCallback<CommonResponse<List<FmMember>>> callback)
    {
        // The service call takes userId before familyId, the reverse of this method's parameter
        // order.
        execute(ApiClient.getFamilyService().getFamilyMembers(userId, familyId), callback);
    }

    /**
     * 邀请家庭成员
     */
    public static void inviteMember(long familyId, String name, long userId, ResultCallback<CommonResponse> callback)
    {
        // Reuses the addFamilyMember service call with type fixed at 2 and no mobile field.
        RequestBody body = buildJsonBody(new String[]{"type", "name", "familyId", "userId"},
                new Object[]{2, name, familyId, userId});
        execute(ApiClient.getFamilyService().addFamilyMember(body), callback);
    }

    /**
     * 删除家庭成员
     */
    public static void removeFamilyMember(long familyId, long deleteUserId, long userId, ResultCallback<CommonResponse> callback)
    {
        // familyId, the member being removed (deleteUserId) and the acting userId are forwarded in
        // that order.
        execute(ApiClient.getFamilyService().removeFamilyMember(familyId, deleteUserId, userId), callback);
    }

    /**
     * 更改设备成员
     */
    public static void updateMember(long familyId, long deviceId, long makeUserId, long userId, ResultCallback<CommonResponse> callback)
    {
        // makeUserId is sent under the key memberId, and the body goes through the service's
        // addMemberDevice call.
        RequestBody body = buildJsonBody(new String[]{"familyId", "deviceId", "memberId", "userId"},
                new Object[]{familyId, deviceId, makeUserId, userId});
        execute(ApiClient.getFamilyService().addMemberDevice(body), callback);
    }

    /**
     * 设置家庭成员对设备的权限
     */
    public static void setMemberPermission(long memberId, long deviceId, long familyId, long userId, ResultCallback<CommonResponse> callback)
    {
        // Goes through the service's removeMemberDevice call with no body, passing familyId before
        // deviceId, unlike this method's parameter order.
        execute(ApiClient.getFamilyService().removeMemberDevice(memberId, familyId, deviceId, userId), callback);
    }

    /**
     * 删除设备的用户授权
     */
    public static void deleteDeviceUser(long deviceId, long userId, ResultCallback<CommonResponse> callback)
    {
        // deviceId is sent under the key id, and the body is posted through the service's
        // bindUserDevice call.
        RequestBody body = buildJsonBody(new String[]{"id", "userId"}, new Object[]{deviceId, userId});
        execute(ApiClient.getFamilyService().bindUserDevice(body), callback);
    }

    /**
     * 获取指定用户对指定家庭成员的权限
     */
    public static void getPermission(long memberId, long deviceId, long familyId, long userId, ResultCallback<CommonResponse<PermissionData>> callback)
    {
        // As in setMemberPermission, familyId is passed before deviceId; the payload arrives as
        // PermissionData.
        execute(ApiClient.getFamilyService().getMemberPermission(memberId, familyId, deviceId, userId), callback);
    }

    /**
     * 获取设备授权列表
     */
    public static void getDeviceUsers(long familyId, int type, ResultCallback<CommonResponse<List<DeviceUserData>>> callback)
    {
        // Unlike getDeviceUsersByType, no user id is sent; type is forwarded unchanged.
        execute(ApiClient.getFamilyService().getDeviceUsers(familyId, type), callback);
    }


    /**
     * 按类型获取设备用户列表
     */
    public static void getDeviceUsersByType(long deviceId, int type, long userId, ResultCallback<CommonResponse<List<DeviceUserData>>> callback)
    {
        // deviceId, type and userId reach getDeviceUsersByUser in the order this method receives
        // them.
        execute(ApiClient.getFamilyService().getDeviceUsersByUser(deviceId, type, userId), callback);
    }

    /**
     * 获取某个用户下所有家庭
     */
    public static void getUserFamilies(long userId, ResultCallback<CommonResponse> callback)
    {
        // Sends userId alone through the service's deleteUserDevice call, and the callback gets an
        // untyped CommonResponse rather than a family list.
        execute(ApiClient.getFamilyService().deleteUserDevice(userId), callback);
    }
}
