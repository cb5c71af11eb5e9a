/*
 * Keeps an in-memory cache of devices, scenes, scene details and gateway info from callback
 * broadcasts, and turns changes into new broadcasts or system notifications. The constructor
 * registers the receiver with the given context for eight actions, so whoever creates it must also
 * unregister it. onReceive routes each action to one handler. Device reports and state updates are
 * merged into the cached DeviceInfo with the same UId, mapped to a DeviceType, and that type's
 * ordinal is sent in a state-change broadcast. A door-lock readiness report sets
 * SmartConfig.enabled, and a timer clears it again about 45 seconds later.
 */
package com.obbetia.lib.smart.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GatewayInfo;
import com.eltezo.zllctl.SenceDetail;
import com.eltezo.zllctl.SenceInfo;
import com.obbetia.lib.smart.R;
import com.obbetia.lib.smart.SmartConfig;
import com.obbetia.lib.smart.device.DeviceType;
import com.obbetia.lib.smart.util.DeviceTypeMapper;
import com.obbetia.lib.smart.util.LockRecordFormatter;
import com.obbetia.lib.smart.util.StatusParser;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 接口回调接收器
 * 把接收到的数据解析后，通过广播通知外面更新
 */
public class SmartDataReceiver extends BroadcastReceiver {
    /**
     * Notification ids cycled by showNotification, so at most six of this receiver's notifications
     * are visible at once; a seventh reuses 101 and replaces whatever was posted under it.
     */
    public static final int[] notifyIds = new int[]{
            101, 102, 103, 104, 105, 106
    };
    /**
     * Static, so every instance shares it; showNotification wraps it after each post, which keeps
     * it in 0..5.
     */
    public static int notifyIndex = 0;

    /**
     * The registering context, used for sending broadcasts and posting notifications instead of
     * the context passed to onReceive.
     */
    private Context context;
    /**
     * Cached devices, one per UId in practice: onNewDevice adds or replaces an entry, the report
     * and state handlers change entries in place, and the exit action empties the list.
     */
    private ArrayList<DeviceInfo> devices = new ArrayList<>();
    /**
     * Never holds more than one entry, because onSceneDetails overwrites index 0 instead of
     * appending.
     */
    private ArrayList<SenceDetail> sceneDetails = new ArrayList<>();
    /**
     * Contains no duplicate scene ids, because onNewScene skips any id already present.
     */
    private ArrayList<SenceInfo> sceneInfos = new ArrayList<>();
    /**
     * Replaced on every gateway report; it becomes null when the report carries no extra.
     */
    private GatewayInfo gatewayInfo;

    /**
     * Registration happens in the constructor, so every new instance is a separate live
     * registration that has to be passed to unregisterReceiver.
     */
    public SmartDataReceiver(Context context) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.feibi.callback.newDevice");
        intentFilter.addAction("com.feibi.callback.getGateWayInfo");
        intentFilter.addAction("com.feibi.callback.arriveReport");  //状态变化
        intentFilter.addAction("com.feibi.callback.getDeviceState");
        intentFilter.addAction("com.feibi.callback.newSence"); //场景通知
        intentFilter.addAction("com.feibi.callback.getSenceDetails");//场景详细信息通知
        intentFilter.addAction("com.activity.exit");
        intentFilter.addAction("com.feibi.callback.update.door.lock.data");
        // Only senders holding the app's own signature permission (the app itself) reach it.
        context.registerReceiver(this, intentFilter, context.getPackageName() + ".permission.SMART_DATA", null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are matched by exact string. Each handler reads its own extra key, and the exit
        // branch clears the three lists but keeps gatewayInfo.
        if (action.equals("com.feibi.callback.newDevice")) {
            onNewDevice(intent);
        } else if (action.equals("com.feibi.callback.getGateWayInfo")) {
            onGatewayInfo(intent);
        } else if (action.equals("com.feibi.callback.arriveReport")) {
            onArriveReport(intent);  //状态变化
        } else if (action.equals("com.feibi.callback.getDeviceState")) {
            onDeviceState(intent);
        } else if (action.equals("com.feibi.callback.newSence")) {
            onNewScene(intent);//场景通知
        } else if (action.equals("com.feibi.callback.getSenceDetails")) {
            onSceneDetails(intent);//场景详细信息通知
        } else if (action.equals("com.activity.exit")) {
            devices.clear();
            sceneInfos.clear();
            sceneDetails.clear();
        } else if (action.equals("com.feibi.callback.update.door.lock.data")) {
            onDoorLockData(intent);
        }
    }

    private void onNewDevice(Intent intent) {
        // Only a new UId adds an entry and sends the device-change broadcast. A known UId replaces
        // its cached entry without notifying anyone, e.g. resending UId 7 updates its slot
        // silently.
        DeviceInfo deviceInfo = (DeviceInfo) intent.getSerializableExtra("key-devices");
        if (deviceInfo != null) {
            int gd = deviceInfo.getUId();
            if (findDeviceIndex(gd) == -1) {
                devices.add(deviceInfo);
                Intent i = new Intent("com.action.device.data.change");
                context.sendBroadcast(i);
            } else {
                // findDeviceIndex scans the list a second time here and returns the same index,
                // because the list did not change between the two calls.
                devices.set(findDeviceIndex(gd), deviceInfo);
            }
        }
    }

    private void onGatewayInfo(Intent intent) {
        gatewayInfo = (GatewayInfo) intent.getSerializableExtra("key-gatewayinfo");
    }

    /**
     * Copies only the cluster id, attribute id and sensor data from the report; the other fields
     * of the cached device keep their values. Reports for UIds not yet added through onNewDevice
     * are dropped, and the loop returns after the first match.
     */
    private void onArriveReport(Intent intent) {
        DeviceInfo recivDevInfo = (DeviceInfo) intent.getSerializableExtra("key-updateData");
        if (recivDevInfo != null) {
            Log.e("ContentValues", "doAction_GET_ArriveReport: " + recivDevInfo.toString());
        }
        if (recivDevInfo == null || devices == null || devices.size() <= 0) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo temp = devices.get(i);
            if (temp.getUId() == recivDevInfo.getUId()) {
                temp.setClusterId(recivDevInfo.getClusterId());
                temp.setAttribID(recivDevInfo.getAttribID());
                temp.setSensordata(recivDevInfo.getSensordata());
                // temp is the cached object itself, so the setters above already updated the list;
                // this set stores the same reference again.
                devices.set(i, temp);

                // The two checks require different cluster ids (1 and 0), so at most one of them
                // can fire for a given report.
                checkLowBattery(devices.get(i));
                checkDoorLockReady(devices.get(i));

                // A device the mapper returns null for is still updated in the cache but produces
                // no broadcast. Listeners receive only the type ordinal, not the device.
                DeviceType deviceType = DeviceTypeMapper.getDeviceType(temp);
                if(deviceType!=null){
                    Intent dataChangeIntent = new Intent("com.action.state.data.change");
                    dataChangeIntent.putExtra("deviceType", deviceType.ordinal());

                    context.sendBroadcast(dataChangeIntent);
                }
                return;
            }
        }
    }

    /**
     * Posts a low-voltage notification only when the cluster and attribute ids equal the values
     * below and StatusParser.isBit3Set accepts the sensor data. Every other report is ignored.
     */
    private void checkLowBattery(DeviceInfo deviceInfo) {
        short deviceClusterId = deviceInfo.getClusterId();
        short deviceAttribId = deviceInfo.getAttribID();
        int devuId = deviceInfo.getUId();
        int deviceStatus = deviceInfo.getSensordata();
        //电量过低状态
        if (deviceClusterId == 0x0001 && deviceAttribId == 0x0035) {
            if (StatusParser.isBit3Set(deviceStatus)) {
                Log.e("ZM", "低压报警 = " + deviceInfo.getDeviceName());
                showNotification("门锁电量状态:低压");
            }
        }
    }

    /**
     * 门锁状态可控时，在45秒内允许控制门锁
     */
    private void checkDoorLockReady(DeviceInfo deviceInfo) {
        short deviceClusterId = deviceInfo.getClusterId();
        short deviceAttribId = deviceInfo.getAttribID();
        int deviceStatus = deviceInfo.getSensordata();
        // The window opens only for a sensor value of exactly 1 together with cluster 0 and this
        // attribute id. It sets the global flag and restarts the countdown.
        if (deviceStatus == 1 && deviceClusterId == 0 && deviceAttribId == 0x0012) {
            Log.e("ZM", "门锁状态可控");
            SmartConfig.enabled = true;
            startLockTimer();
        }
    }

    /**
     * Ticks counted in the current control window; only the timer thread increments it.
     */
    private long tickCount = 0;
    private Timer timer;
    /**
     * Cancels any running countdown first, so a repeated readiness report restarts the 45-second
     * window instead of stacking timers. The ticks run on the Timer's background thread.
     */
    private void startLockTimer() {
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        tickCount = 0;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() { //首次100ms后触发，之后每隔1s触发一次
                tickCount++;
                // The first tick comes at 100 ms and later ticks every 1000 ms, so the 46th tick,
                // about 45.1 s after the start, turns control off and stops the timer.
                if (tickCount > 45) {  //45秒
                    tickCount = 0;
                    SmartConfig.enabled = false;
                    timer.cancel();
                }
            }
        }, 100, 1000);
    }

    /**
     * A scene is added, and the scene-change broadcast sent, only when its id is new. A repeated
     * id is dropped, whereas a repeated device UId replaces the cached device.
     */
    private void onNewScene(Intent intent) {
        SenceInfo newSenceInfo = (SenceInfo) intent.getSerializableExtra("key-senceInfo");
        if (newSenceInfo != null) {
            int gd = newSenceInfo.getSenceId();
            if (findSceneIndex(gd) == -1) {
                sceneInfos.add(newSenceInfo);
                Intent i = new Intent("com.action.scene.data.change");
                context.sendBroadcast(i);
            }
        }
    }

    /**
     * Keeps only the most recent detail in slot 0 and sends no broadcast.
     */
    private void onSceneDetails(Intent intent) {
        SenceDetail senceDetail = (SenceDetail) intent.getSerializableExtra("key-sencesDetail");
        if (senceDetail != null) {
            if (sceneDetails.size() >= 1) {
                sceneDetails.set(0, senceDetail);
            } else {
                sceneDetails.add(senceDetail);
            }
        }
    }

    /**
     * Broadcasts only when the matching device's state byte actually changes and the mapper knows
     * its type; unknown UIds and unchanged states do nothing. Unlike onArriveReport, the loop does
     * not stop at the first match.
     */
    private void onDeviceState(Intent intent) {
        DeviceInfo recivDevInfo = (DeviceInfo) intent.getSerializableExtra("key-updateData");
        if (recivDevInfo != null) {
            int uId = recivDevInfo.getUId();
            byte actionBySenceId = recivDevInfo.getDeviceState();
            if (devices == null || devices.size() <= 0) {
                return;
            }
            for (int i = 0; i < devices.size(); i++) {
                DeviceInfo temp = devices.get(i);
                if (temp.getUId() == uId) {
                    if (temp.getDeviceState() != actionBySenceId) {
                        temp.setDeviceState((byte) actionBySenceId);
                        devices.set(i, temp);
                        DeviceType deviceType = DeviceTypeMapper.getDeviceType(temp);
                        if(deviceType!=null){
                            Intent dataChangeIntent = new Intent("com.action.state.data.change");
                            dataChangeIntent.putExtra("deviceType", deviceType.ordinal());
                            // The byte is widened with its sign, so a state above 127 arrives as a
                            // negative int, e.g. (byte) 0x80 becomes -128.
                            dataChangeIntent.putExtra("deviceState", (int)actionBySenceId);
                            dataChangeIntent.putExtra("deviceUid", uId);
                            context.sendBroadcast(dataChangeIntent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search that returns the first position holding this UId, or -1 when the UId is absent
     * or the list is empty.
     */
    private int findDeviceIndex(int uId) {
        int result = -1;
        int length = devices.size();
        for (int i = 0; i < length; i++) {
            if (uId == devices.get(i).getUId()) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Same first-match search over the scene list; returns -1 when the id is not found.
     */
    private int findSceneIndex(int senceId) {
        int result = -1;
        int length = sceneInfos.size();
        for (int i = 0; i < length; i++) {
            if (senceId == sceneInfos.get(i).getSenceId()) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Missing extras default to 0. Way 4 posts a notification only for status 4. Way 15 reports a
     * failure only when the flag is non-zero; way 15 with flag 0 falls through to the record
     * formatter like every other way.
     */
    private void onDoorLockData(Intent intent) {
        int way = intent.getIntExtra("extra_way", 0);
        int status = intent.getIntExtra("extra_data", 0);

        if (way == 4) {
            if (status == 4) {
                showNotification("门锁防拆异常");
            }
        } else if (way == 15 && intent.getIntExtra("extra_flag", 0x00) != 0) {
            showNotification("操作门锁失败");
        } else {
            int cardNum = intent.getIntExtra("extra_cardNum", 0);
            // A null or empty formatted record means there is nothing to report, so no
            // notification is posted.
            String whatHappent = LockRecordFormatter.formatLockRecord(status, cardNum);
            Log.e("ZM", "whatHappent = " + whatHappent);
            if (!TextUtils.isEmpty(whatHappent)) {
                showNotification(whatHappent);
            }
        }
    }

    /**
     * Posts the message as the title with the default sound, then advances the shared slot: after
     * ids 101 to 106 it wraps to 101, replacing the notification that still uses that id.
     */
    private void showNotification(String message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        nb.setSmallIcon(R.drawable.ic_launcher);
        nb.setContentTitle(message);
        nb.setDefaults(Notification.DEFAULT_SOUND);

        // 第一个参数,状态标示;第二个参数,通知;
        nm.notify(notifyIds[notifyIndex], nb.build());
        notifyIndex++;
        if(notifyIndex>=notifyIds.length){
            notifyIndex = 0;
        }
    }
}
