/*
 * Handles incoming pushes. handlePush turns a fastjson payload into a PushMessage and routes it by
 * msgType. The handlers edit MainActivity's static device and scene lists, reload them through
 * DeviceApi, or open and close a one-minute polling window. Afterwards the message is posted on
 * the EventBus and a message-center row is stored. A separate status code can post the message
 * again or reload the whole home. All state here and in MainActivity is static and shared between
 * these calls.
 */
package com.obbetia.zhikong.push;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.HomeInterfaceData;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.MessageCenterTable;
import com.obbetia.zhikong.util.DeviceResources;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ProtocolCodec;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Parses push payloads and re-broadcasts a normalised {@link PushMessage}
 * via the event bus — device/scene state in `MainActivity` static lists is
 * updated directly.
 */
public class PushMessageHandler {

    /**
     * True while a 1007 polling window is open; a 1008 push or the timer's 60th tick clears it.
     */
    public static boolean pollingActive = false;
    /**
     * The single tick timer; startTimer cancels any earlier one before creating a new one.
     */
    private static Timer refreshTimer;
    /**
     * Device id from the last 1007 push, or -1 after a 1008 push; the timer's expiry does not
     * reset it.
     */
    public static long pendingDeviceId = -1;
    /**
     * Ticks counted by the current timer; reset to 0 on each start and on expiry.
     */
    private static long elapsedSeconds = 0;

    /**
     * Either argument may be null. With a null cnMsg only the code branch runs, on an empty
     * PushMessage whose msgType is 0.
     */
    public static void handlePush(JSONObject cnMsg, String code) {
        Integer msgType = -1;
        PushMessage msg = new PushMessage();

        if (cnMsg != null) {
            msgType = cnMsg.getInteger("msgType");
            String deviceId = cnMsg.getString("deviceId");
            JSONArray dataArr = null;
            // A missing or non-array "data" is swallowed here, leaving dataArr null so msg.data
            // stays null.
            try { dataArr = cnMsg.getJSONArray("data"); } catch (Exception e) {}
            String deviceName = cnMsg.getString("deviceName");
            Integer deviceType = cnMsg.getInteger("deviceType");
            Integer switchStatus = cnMsg.getInteger("switchStatus");

            LogUtil.logError("DoPushComHandler", "msgType = " + msgType
                    + "--deviceId" + deviceId + "--deviceType" + deviceType);

            if (!TextUtils.isEmpty(deviceId)) {
                msg.setDeviceId(Long.valueOf(deviceId));
            } else {
                msg.setDeviceId(0);
            }
            if (!TextUtils.isEmpty(deviceName)) {
                msg.setDeviceName(deviceName);
            } else {
                msg.setDeviceName("");
            }
            if (msgType != null) msg.setMsgType(msgType);
            else msg.setMsgType(0);
            if (deviceType != null) msg.setDeviceType(deviceType);
            else msg.setDeviceType(0);
            // A missing switchStatus leaves the field at its default of 0.
            if (switchStatus != null) {
                msg.setSwitchStatus(switchStatus);
            }
            msg.setDefense(cnMsg.getString("defense"));

            if (dataArr != null && dataArr.size() > 0) {
                int[] dataInts = new int[dataArr.size()];
                for (int i = 0; i < dataArr.size(); i++) {
                    // Each element must be an Integer for this cast; for example, [1, 0, 255]
                    // becomes int[]{1, 0, 255}.
                    dataInts[i] = (Integer) dataArr.get(i);
                }
                msg.setData(dataInts);
            }

            // Order matters: dispatch may change msg first. A 1004 push rewrites msgType to 1003,
            // so the event posted next already carries 1003. For 1003 and 1004 the same message is
            // posted again once the device reload succeeds.
            dispatchByMsgType(msgType, msg);
            postComEvent(msg);
            saveMessage(cnMsg);
        }

        // Codes are compared as whole strings; 90003001 is matched only so that it skips the later
        // branches.
        if (code != null && code.equals("90003001")) {
            // nothing to do for this code
        } else if (code != null && (code.equals("20002001") || code.equals("20002002"))) {
            // The last four digits become the message type; for example, "20002001".substring(4)
            // gives "2001", so msgType is 2001.
            msg.setMsgType(Integer.parseInt(code.substring(4)));
            postStatusEvent(msg);
        } else if (code != null && code.equals("20002003")) {
            msg.setMsgType(Integer.parseInt(code.substring(4)));
            // msgType becomes 2003, but handleLoadHome ignores msg and reloads with isPush true,
            // so no event is posted for this code.
            handleLoadHome(msg);
        }
    }

    /**
     * Types not listed, and a null type from a payload without msgType, fall through with no
     * action.
     */
    private static void dispatchByMsgType(Integer msgType, PushMessage msg) {
        if (msgType == null) return;
        switch (msgType) {
            case 1003:
                handleLoadDevices(msg);
                break;
            case 1004:
                handleReloadDevices(msg);
                break;
            case 1005:
                handleDeviceRenamed(msg);
                break;
            case 1006:
                handleDeviceDeleted(msg);
                break;
            case 1007:
                handleStartTimer(msg);
                break;
            case 1008:
                handleStopTimer(msg);
                break;
            case 1013:
                handleNoop(msg);
                break;
            case 1018:
                handleSwitchStatus(msg);
                break;
            case 1032:
                handlePermissionUpdate(msg);
                break;
            case 3001:
                handleAppRestart(msg);
                break;
        }
    }

    private static void handleLoadDevices(PushMessage msg) {
        loadDevices(false, msg);
    }

    private static void handleReloadDevices(PushMessage msg) {
        LogUtil.logError("ZM", "重新加载设备列表");
        // Because the type is rewritten, listeners see 1003 for both load and reload pushes.
        msg.setMsgType(1003);
        loadDevices(false, msg);
    }

    private static void handleDeviceDeleted(PushMessage msg) {
        removeDevice(msg.getDeviceId());
    }

    private static void handleDeviceRenamed(PushMessage msg) {
        renameDevice(msg);
    }

    private static void handleStartTimer(PushMessage msg) {
        pollingActive = true;
        startTimer();
        pendingDeviceId = msg.getDeviceId();
    }

    private static void handleStopTimer(PushMessage msg) {
        pollingActive = false;
        // Only the flag and the id are reset; a running timer keeps ticking until its 60th tick,
        // where it clears the flag again.
        pendingDeviceId = -1;
    }

    private static void handleNoop(PushMessage msg) {
        // nothing to do for this message type
    }

    private static void handleSwitchStatus(PushMessage msg) {
        updateSwitchStatus(msg);
    }

    private static void handlePermissionUpdate(PushMessage msg) {
        ProtocolCodec.parseResponse(msg, msg.getData());
    }

    private static void handleAppRestart(PushMessage msg) {
        MyApplication.restartApp();
    }

    private static void handleLoadHome(PushMessage msg) {
        loadHome(true, null);
    }

    private static void postStatusEvent(PushMessage msg) {
        EventBus.getDefault().post(msg);
    }

    private static void saveMessage(JSONObject cnMsg) {
        MessageCenterTable dbModel = new MessageCenterTable();
        // getIntValue gives 0 for a missing key, so a payload without deviceType is skipped by the
        // next check.
        int msgType = cnMsg.getIntValue("msgType");
        int deviceType = cnMsg.getIntValue("deviceType");

        // Device types 999, 109 and 107, and a type of 0, produce no message-center row.
        if (deviceType == 0 || deviceType == 999 || deviceType == 109 || deviceType == 107) {
            return;
        }

        String createTime = cnMsg.getString("createTime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        String time = "";
        try {
            // Keeps only the hour and minute; for example, a createTime ending in 14:05:30 becomes
            // "14:05". If parsing fails, time stays "".
            time = sdf2.format(sdf.parse(createTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dbModel.setTime(time);
        dbModel.setDeviceType(deviceType);
        dbModel.setDeviceId(deviceType);
        dbModel.setMessage(DeviceResources.getMessageText(msgType));
        dbModel.setUserId(UserBeanUtil.getUserId());

        DbUtil.saveEntity(dbModel);
    }

    private static void startTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        elapsedSeconds = 0;
        refreshTimer = new Timer();
        // The first tick runs after 100 ms and then every second. The 60th tick pushes
        // elapsedSeconds to 60, which is over 59, so the window lasts about a minute before the
        // timer cancels itself.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                if (elapsedSeconds > 59) {
                    elapsedSeconds = 0;
                    pollingActive = false;
                    refreshTimer.cancel();
                }
            }
        }, 100, 1000 * 1);
    }

    /**
     * Reloads the device list for the current gateway. isActivityActive stays true until the call
     * succeeds or fails. With isPush false and a non-null msg, msg is posted again after the list
     * is refilled.
     */
    public static void loadDevices(boolean isPush, final PushMessage msg) {
        MainActivity.isActivityActive = true;
        DeviceApi.getGateways(UserBeanUtil.getGatewaySnid(), new ResultCallback() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "loadDevices onStart");
            }

            @Override
            public void onSuccess(Object t) {
                CommonResponse<List<CnDeviceInfo>> response = (CommonResponse<List<CnDeviceInfo>>) t;
                LogUtil.logError("ZM", "loadDevices onSuccess" + response.toString());
                // The list is rebuilt from scratch: it is cleared, seeded with the fixed camera
                // entry, then filled from the response.
                MainActivity.deviceList.clear();
                addDefaultCamera();
                updateDeviceList((ArrayList<CnDeviceInfo>) response.getData());
                MainActivity.isActivityActive = false;
                if (!isPush && msg != null) {
                    postComEvent(msg);
                }
            }

            @Override
            public void onFail(String message) {
                MainActivity.isActivityActive = false;
            }
        });
    }

    /** Adds the fixed camera entry to the device list. */
    private static void addDefaultCamera() {
        CnDeviceInfo camera = new CnDeviceInfo();
        camera.setDeviceName("摄像头");
        camera.setId(89367604258754560L);
        camera.setDeviceType(109);
        MainActivity.deviceList.add(camera);
    }

    private static void updateDeviceList(ArrayList<CnDeviceInfo> devices) {
        // A null or empty result leaves only the camera entry added before the call.
        if (devices == null || devices.size() <= 0) return;

        for (CnDeviceInfo d : devices) {
            // Entries whose id or deviceId is 0 or -1, or whose deviceType is -1, are skipped.
            if (d.getId() != -1 && d.getId() != 0
                    && d.getDeviceId() != 0 && d.getDeviceId() != -1
                    && d.getDeviceType() != -1) {
                // Type 113 entries that share a nwkAddress are grouped. The first one is added to
                // the list and made its own first child; later ones become children of the
                // matching entry.
                if (d.getDeviceType() == 113) {
                    boolean isAdd = false;
                    for (CnDeviceInfo item : MainActivity.deviceList) {
                        // Compared as int values, so entries match by numeric address rather than
                        // by object identity.
                        if (item.getNwkAddress().intValue() == d.getNwkAddress().intValue()) {
                            item.addChildDevice(d);
                            isAdd = true;
                            break;
                        }
                    }
                    if (!isAdd) {
                        d.addChildDevice(d);
                        MainActivity.deviceList.add(d);
                    }
                } else if (d.getDeviceType() >= 101 && d.getDeviceType() <= 114) {
                    MainActivity.deviceList.add(d);
                }
            }
        }

        // Runs over the whole list after it is filled. For type 101, endpoint 0x10 gets the "(开关)"
        // suffix and 0x11 gets "(USB)"; other endpoints are left as they are. Callers clear the
        // list first, so each name gets one suffix per load.
        for (CnDeviceInfo d : MainActivity.deviceList) {
            if (d.getDeviceType() == 101) {
                if (d.getEndpoint() == 0x10) {
                    d.setDeviceName(d.getDeviceName() + "(开关)");
                } else if (d.getEndpoint() == 0x11) {
                    d.setDeviceName(d.getDeviceName() + "(USB)");
                }
            }
        }
    }

    /**
     * Removes only the first entry whose id matches; an unknown id changes nothing. This and the
     * next two list edits share the class lock.
     */
    private static synchronized void removeDevice(long deviceId) {
        for (int i = 0; i < MainActivity.deviceList.size(); i++) {
            long id = MainActivity.deviceList.get(i).getId();
            if (deviceId == id) {
                LogUtil.logError("ZM", "DoPushComHandler deleteDevice = " + deviceId);
                MainActivity.deviceList.remove(i);
                break;
            }
        }
    }

    private static synchronized void renameDevice(PushMessage msg) {
        for (int i = 0; i < MainActivity.deviceList.size(); i++) {
            long id = MainActivity.deviceList.get(i).getId();
            if (msg.getDeviceId() == id) {
                MainActivity.deviceList.get(i).setDeviceName(msg.getDeviceName());
                break;
            }
        }
    }

    private static synchronized void updateSwitchStatus(PushMessage msg) {
        for (int i = 0; i < MainActivity.deviceList.size(); i++) {
            long id = MainActivity.deviceList.get(i).getId();
            if (msg.getDeviceId() == id) {
                // Narrowed to short before storing, so values outside the short range wrap around.
                MainActivity.deviceList.get(i).setSwitchStatus((short) msg.getSwitchStatus());
                break;
            }
        }
    }

    /**
     * Replaces all three scene lists only when given a non-empty list; null or empty input keeps
     * the current scenes. Type 1 scenes go to localScenes and all others to remoteScenes, while
     * every scene also goes into sceneList.
     */
    public static void updateScenes(ArrayList<CnSceneData> scenes) {
        if (scenes == null || scenes.size() <= 0) return;
        MainActivity.sceneList.clear();
        MainActivity.localScenes.clear();
        MainActivity.remoteScenes.clear();
        MainActivity.sceneList.addAll(scenes);
        for (CnSceneData s : scenes) {
            if (s.getType() == 1) {
                MainActivity.localScenes.add(s);
            } else {
                MainActivity.remoteScenes.add(s);
            }
        }
    }

    /**
     * Removes the scene from sceneList and remoteScenes only; localScenes is left as it is.
     */
    public static void removeScene(CnSceneData scene) {
        MainActivity.sceneList.remove(scene);
        MainActivity.remoteScenes.remove(scene);
    }

    /**
     * Puts the new object at the first position with an equal id in sceneList and in remoteScenes;
     * a scene missing from a list is not added to it.
     */
    public static void replaceScene(CnSceneData scene) {
        for (int i = 0; i < MainActivity.sceneList.size(); i++) {
            if (MainActivity.sceneList.get(i).getId() == scene.getId()) {
                MainActivity.sceneList.set(i, scene);
                break;
            }
        }
        for (int i = 0; i < MainActivity.remoteScenes.size(); i++) {
            if (MainActivity.remoteScenes.get(i).getId() == scene.getId()) {
                MainActivity.remoteScenes.set(i, scene);
                break;
            }
        }
    }

    /**
     * Full reload of the current family's devices, scenes and permission ids, using the same
     * isPush and msg rule as loadDevices.
     */
    public static void loadHome(boolean isPush, final PushMessage msg) {
        MainActivity.isActivityActive = true;

        DeviceApi.listDevices(UserBeanUtil.getCurrentFamilyId(), UserBeanUtil.getUserId(), new ResultCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(Object t) {
                CommonResponse<HomeInterfaceData> resp = (CommonResponse<HomeInterfaceData>) t;
                HomeInterfaceData data = resp.getData();
                // When data is null, nothing is cleared and the old lists stay as they were.
                if (data != null) {
                    MainActivity.deviceList.clear();
                    MainActivity.sceneList.clear();
                    MainActivity.localScenes.clear();
                    MainActivity.remoteScenes.clear();
                    // Reset to an empty array so that an empty permission list from the server
                    // clears the previous ids instead of keeping them.
                    MainActivity.allowedIds = new long[0];

                    addDefaultCamera();
                    updateDeviceList((ArrayList<CnDeviceInfo>) data.getDevices());

                    ArrayList<CnSceneData> scenes = (ArrayList<CnSceneData>) data.getScenes();
                    if (scenes != null && scenes.size() > 0) {
                        updateScenes(scenes);
                    }

                    long[] allowedIds = data.getPermissions();
                    if (allowedIds != null && allowedIds.length > 0) {
                        MainActivity.allowedIds = allowedIds;
                    }

                    if (!isPush && msg != null) {
                        postComEvent(msg);
                    }
                }
                MainActivity.isActivityActive = false;
                // Runs after every successful response, even when data is null; its result is only
                // logged.
                sendLoadDevicePro();
            }

            @Override
            public void onFail(String message) {
                MainActivity.isActivityActive = false;
                // On failure the message is still posted, with the lists unchanged.
                if (!isPush && msg != null) {
                    postComEvent(msg);
                }
            }
        });
    }

    private static void sendLoadDevicePro() {
        DeviceApi.getDeviceList(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), new ResultCallback() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "sendLoadDevicePro onStart");
            }

            @Override
            public void onSuccess(Object t) {
                LogUtil.logError("ZM", "sendLoadDevicePro onSuccess");
            }

            @Override
            public void onFail(String message) {
                LogUtil.logError("ZM", "sendLoadDevicePro onFail");
            }
        });
    }

    /**
     * Posts to the default EventBus, the same as postStatusEvent.
     */
    private static void postComEvent(PushMessage msg) {
        EventBus.getDefault().post(msg);
    }
}
