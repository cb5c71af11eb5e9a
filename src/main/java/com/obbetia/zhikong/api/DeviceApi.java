/*
 * Static wrappers for device commands and device queries. Command methods build a JSON body of
 * userId, gatewaySnid, a fixed cmdName constant and the command's own fields, then hand the device
 * service call to BaseApi.execute. Query methods pass identifiers as call arguments without a
 * body. Callbacks are raw ResultCallback, so payload types are not checked at compile time.
 * setControlState is the only method here that reads the user id and gateway from UserBeanUtil
 * preferences instead of taking them as parameters.
 */
package com.obbetia.zhikong.api;

import okhttp3.RequestBody;

import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

public class DeviceApi extends BaseApi {

    /**
     * The caller supplies cmdName freely, while the other command methods fix it to a constant
     * such as "CMD_DEVICE_LIST".
     */
    public static void sendCommand(long userId, long gatewaySnid, String cmdName, ResultCallback callback) {
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "cmdName"}, new Object[]{userId, gatewaySnid, cmdName});
        execute(ApiClient.getDeviceService().setDeviceStatus(requestBody), callback);
    }
    /**
     * 获取设备列表
     * @param userId
     * @param gatewaySnid
     * @param callback
     */
    public static void getDeviceList(long userId, long gatewaySnid, ResultCallback callback) {
        // The body has the same three keys as sendCommand, with cmdName fixed to CMD_DEVICE_LIST,
        // so no device-specific field is sent.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "cmdName"}, new Object[]{userId, gatewaySnid, "CMD_DEVICE_LIST"});
        execute(ApiClient.getDeviceService().setDeviceMode(requestBody), callback);
    }
    /**
     * 获取当前用户所有的网关
     *
     * @param userId
     */
    public static void getGateways(long userId, ResultCallback callback) {
        execute(ApiClient.getDeviceService().getDevices(userId), callback);
    }
    /**
     * 重命名设备
     * @param userId
     * @param gatewaySnid
     * @param deviceId
     * @param deviceName
     * @param callback
     */
    public static void renameDevice(long userId, long gatewaySnid, long deviceId, String deviceName, ResultCallback callback) {
        // deviceName is the only free-text field; deviceId is written as a JSON number, next to
        // the CMD_DEVICE_RENAME command name.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "cmdName", "deviceId", "deviceName"}, new Object[]{userId, gatewaySnid, "CMD_DEVICE_RENAME", deviceId, deviceName});
        execute(ApiClient.getDeviceService().setDeviceSwitch(requestBody), callback);
    }

    /**
     * 删除设备
     * @param userId
     * @param gatewaySnid
     * @param deviceId
     * @param callback
     */
    public static void deleteDevice(long userId, long gatewaySnid, long deviceId, ResultCallback callback) {
        // The body carries CMD_DEVICE_DELETE plus the target deviceId, together with the user and
        // gateway that every command body includes.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "cmdName", "deviceId"}, new Object[]{userId, gatewaySnid, "CMD_DEVICE_DELETE", deviceId});
        execute(ApiClient.getDeviceService().setDeviceLevel(requestBody), callback);
    }
    /**
     * 更新家庭成员信息
     * @param userId 同时作为id和userId提交
     * @param familyId
     * @param name
     * @param username
     * @param password
     * @param callback
     */
    public static void updateFamilyMember(long userId, long familyId, String name, String username, String password, ResultCallback callback) {
        // The body has six keys built from five distinct values, e.g. userId 42 yields both
        // "id":42 and "userId":42.
        RequestBody requestBody = buildJsonBody(new String[]{"id", "userId", "familyId", "name", "username", "password"}, new Object[]{userId, userId,
                familyId, name, username, password});
        execute(ApiClient.getDeviceService().addCamera(requestBody), callback);

    }
    /**
     * 根据ID获取家庭详细信息
     * @param familyId
     * @param callback
     */
    public static void getFamily(long familyId, ResultCallback callback) {
        execute(ApiClient.getDeviceService().getCameras(familyId), callback);
    }
    /**
     * 通过SnID获取网关信息
     * @param gatewaySnid
     * @param callback
     */
    public static void queryGateway(long userId, String gatewaySnid, long familyId, ResultCallback callback) {
        execute(ApiClient.getDeviceService().deleteCamera(gatewaySnid, familyId), callback);
    }
    /**
     * 增加家庭成员
     * @param userId 管理员账号
     * @param familyId 家庭ID
     * @param username 邀请人账号
     * @param name 邀请人账号名
     * @param password 邀请人的密码
     * @param callback
     */
    public static void addFamilyMember(long userId, long familyId, String username, String name, String password, ResultCallback callback) {
        // Unlike updateFamilyMember there is no "id" key, so the body has exactly five keys, one
        // per parameter.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "familyId", "username", "name", "password"}, new Object[]{userId, familyId, username, name, password});
        execute(ApiClient.getDeviceService().updateCamera(requestBody), callback);
    }
    /**
     * 密码远程开锁
     * @param gatewaySnid
     * @param userId
     * @param password
     * @param callback
     */
    public static void unlockDoorRemotely(long userId, long gatewaySnid, long deviceId, String password, ResultCallback callback) {
        // switchStatus is fixed at 1 for this command, and the door password is sent in the same
        // body as the command fields.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "cmdName", "deviceId", "switchStatus", "password"},
                new Object[]{userId, gatewaySnid, "CMD_DEVICE_DOOR_REMOTE_UNLOCK", deviceId, 1, password});
        execute(ApiClient.getDeviceService().setDeviceTimer(requestBody), callback);
    }

    /**
     * 开关指令
     * @param userId
     * @param gatewaySnid
     * @param deviceId
     * @param switchStatus
     * @param callback
     */
    public static void setSwitchStatus(long userId, long gatewaySnid, long deviceId, int switchStatus, ResultCallback callback) {
        // switchStatus is passed through unchanged as a JSON number; no range check is done here.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "cmdName", "deviceId", "switchStatus"},
                new Object[]{userId, gatewaySnid, "CMD_DEVICE_SWITCH_STATUS_SETTING", deviceId, switchStatus});
        execute(ApiClient.getDeviceService().setDeviceProperty(requestBody), callback);
    }
    /**
     * 颜色设置指令
     * @param userId
     * @param gatewaySnid
     * @param deviceId
     * @param tone
     * @param saturation
     * @param switchTime
     * @param callback
     */
    public static void setColor(long userId, long gatewaySnid, long deviceId, int tone, int saturation, int switchTime, ResultCallback callback) {
        // tone, saturation and switchTime are sent as JSON numbers without any range check, so
        // callers must supply values the device accepts.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "cmdName", "deviceId", "tone", "saturation", "switchTime"},
                new Object[]{userId, gatewaySnid, "CMD_DEVICE_COLOR_SETTING", deviceId, tone, saturation, switchTime});
        execute(ApiClient.getDeviceService().setDeviceTimer(requestBody), callback);
    }

    /**
     * 亮度设置指令
     * @param userId
     * @param gatewaySnid
     * @param deviceId
     * @param lightness 亮度
     * @param switchTime 渐变时间
     * @param callback
     */
    public static void setLightness(long userId, long gatewaySnid, long deviceId, int lightness, int switchTime, ResultCallback callback) {
        // The JSON key is the literal "lighteness", matching the spelling in the cmdName, not the
        // parameter name; the server sees only the key string.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "cmdName", "deviceId", "lighteness", "switchTime"},
                new Object[]{userId, gatewaySnid, "CMD_DEVICE_LIGHTENESS_SETTING", deviceId, lightness, switchTime});
        execute(ApiClient.getDeviceService().setDeviceTimer(requestBody), callback);
    }
    /**
     * 获取灯信息
     * @param deviceId
     * @param callback
     */
    public static void getDeviceInfo(long deviceId, ResultCallback callback) {
        execute(ApiClient.getDeviceService().getFamilyDevices(deviceId), callback);
    }
    /**
     * 获取用户某个家庭下所有的设备
     * @param userId
     * @param familyId
     * @param callback
     */
    public static void listDevices(long userId, long familyId, ResultCallback callback) {
        execute(ApiClient.getDeviceService().getHomeIndex(userId, familyId), callback);
    }
    /**
     * 红外码发送指令
     * @param userId
     * @param gatewaySnid
     * @param deviceId
     * @param data
     * @param callback
     */
    public static void transmitIrCode(long userId, long gatewaySnid, long deviceId, String data, ResultCallback callback) {
        // data is passed as an opaque string; this method neither parses nor checks the IR code.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "cmdName", "deviceId", "data"},
                new Object[]{userId, gatewaySnid, "CMD_DEVICE_IR_TRANSMIT",deviceId, data});
        execute(ApiClient.getDeviceService().setDeviceLock(requestBody), callback);
    }

    /**
     * 布防, 撤防
     * @param defense "Y" 布防, "N" 撤防
     */
    public static void setControlState(long deviceId, String defense, ResultCallback callback) {
        // userId and gatewaySnid come from stored preferences, so they are -1 when no user or
        // gateway was stored, and the request is still sent with those values. defense is meant to
        // be "Y" or "N" but is not checked.
        RequestBody requestBody = buildJsonBody(new String[]{"userId", "gatewaySnid", "cmdName", "deviceId", "defense"},
                new Object[]{UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), "CMD_DEVICE_DEFENSE_SETTING", deviceId, defense});
        execute(ApiClient.getDeviceService().setDeviceProperty(requestBody), callback);
    }

    /**
     * 网关下同一网络地址的设备, 多路开关的各路在第一个设备的子设备里
     */
    public static void getDevicesByNwkAddress(long gatewaySnid, int nwkAddress, ResultCallback callback) {
        execute(ApiClient.getDeviceService().getDevicesByNwkAddress(gatewaySnid, nwkAddress), callback);
    }

    /**
     * 门锁已有的开锁方式
     */
    public static void getDoorKeyTypes(long deviceId, ResultCallback callback) {
        execute(ApiClient.getDeviceService().getDoorKeyTypes(deviceId), callback);
    }

    /**
     * 红外宝学习过的遥控器
     */
    public static void getLearnInfo(long deviceId, ResultCallback callback) {
        execute(ApiClient.getDeviceService().getLearnInfo(deviceId), callback);
    }

    /**
     * 保存学习的遥控器: 第pos套学习码, 学到的按键码keys
     */
    public static void saveIrKeys(long deviceId, int type, int pos, String name, int[] keys, ResultCallback callback) {
        // keys is an int array, which Android's JSONObject wraps into a JSON array, so {12, 34} is
        // sent as "keys":[12,34]; type and pos go as JSON numbers.
        RequestBody requestBody = buildJsonBody(new String[]{"deviceId", "type", "pos", "name", "keys"},
                new Object[]{deviceId, type, pos, name, keys});
        execute(ApiClient.getDeviceService().saveLearnings(requestBody), callback);
    }
}
