/*
 * Static wrappers for scene requests. The create and update methods serialize whole CnSceneData
 * objects or lists with fastjson instead of buildJsonBody. The switch-binding methods use
 * buildJsonBody for two-field bodies, and lookups pass ids as call arguments. Every request goes
 * to BaseApi.execute with an untyped ResultCallback.
 */
package com.obbetia.zhikong.api;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.alibaba.fastjson.JSON;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;

import java.util.List;

public class SceneApi extends BaseApi {

    /**
     * 新建场景
     * @param scene
     * @param callback
     */
    public static void addScene(CnSceneData scene, ResultCallback callback) {
        // JSON.toJSONString writes the scene's bean properties, so the fields the server receives
        // follow CnSceneData's getters, not a key list kept here.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(scene));
        execute(ApiClient.getSceneService().createScene(requestBody), callback);
    }

    /**
     * 新建多个场景
     * @param sceneDatas
     * @param callback
     */
    public static void addScenes(List<CnSceneData> sceneDatas, ResultCallback callback) {
        // The whole list becomes one JSON array, e.g. two scenes give [{...},{...}] and an empty
        // list sends [].
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(sceneDatas));
        execute(ApiClient.getSceneService().createSceneBatch(requestBody), callback);
    }
    /**
     * 根据ID获取场景
     * @param sceneId
     * @param callback
     */
    public static void getSceneById(long sceneId, ResultCallback callback) {
        execute(ApiClient.getSceneService().deleteScene(sceneId), callback);
    }
    /**
     * 更改一个自定义场景
     * @param scene
     * @param callback
     */
    public static void updateScene(CnSceneData scene, ResultCallback callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(scene));
        execute(ApiClient.getSceneService().updateSceneDevicesBatch(requestBody), callback);
    }
    /**
     * 更改多个自定义场景
     * @param scenes
     * @param callback
     */
    public static void updateScenes(List<CnSceneData> scenes, ResultCallback callback) {
        // The list is sent as a single JSON array, in the same form as addScenes.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(scenes));
        execute(ApiClient.getSceneService().updateSceneBatch(requestBody), callback);
    }
    /**
     * 根据家庭ID获得场景列表
     * @param familyId
     * @param callback
     */
    public static void getSceneByFamily(long familyId, ResultCallback callback) {
        execute(ApiClient.getSceneService().getSceneDevices(familyId), callback);
    }
    /**
     * 执行场景
     * @param sceneId
     * @param callback
     */
    public static void executeScene(long sceneId, ResultCallback callback) {
        execute(ApiClient.getSceneService().getSceneProcessing(sceneId), callback);
    }

    /**
     * 场景开关各个按键(端点)绑定的场景, 未绑定的按键id为0
     */
    public static void getSwitchScenes(long gatewaySnid, int nwkAddress, long ieee, ResultCallback callback) {
        execute(ApiClient.getSceneService().getSwitchScenes(gatewaySnid, nwkAddress, ieee), callback);
    }

    /**
     * 把场景绑定到场景开关的按键(端点设备)
     */
    public static void bindScene(long deviceId, long sceneId, ResultCallback callback) {
        // The body is built inline from two JSON numbers: the key's endpoint deviceId and the
        // sceneId to bind.
        execute(ApiClient.getSceneService().bindSwitchScene(buildJsonBody(new String[]{"deviceId", "sceneId"},
                new Object[]{deviceId, sceneId})), callback);
    }

    /**
     * 更换按键绑定的场景
     */
    public static void updateBinding(long id, long deviceId, long sceneId, ResultCallback callback) {
        // id names the existing binding and goes as a call argument, while the new deviceId and
        // sceneId form a body of the same shape as bindScene's.
        execute(ApiClient.getSceneService().updateSwitchScene(id, buildJsonBody(new String[]{"deviceId", "sceneId"},
                new Object[]{deviceId, sceneId})), callback);
    }

    /**
     * 解除按键绑定的场景
     */
    public static void unbindScene(long deviceId, ResultCallback callback) {
        // Only the key's deviceId is needed to clear its binding; no scene id is sent.
        execute(ApiClient.getSceneService().unbindSwitchScene(deviceId), callback);
    }
}
