/*
 * Receives device-setting replies that the P2P core delivers through the ISetting callback
 * interface and passes some of them on to the app. A reply goes out one of two ways. Most are
 * wrapped in an Intent with a fixed action string and extras and sent with sendBroadcast on the
 * static JWCameraInterface.jwCameraContext. Record, SD card, version and defence results are
 * instead, or also, handed to listener fields on JWCameraInterface, each checked for null first.
 * Of each two-int acknowledgement, only the second value is ever passed on, and the remaining
 * callbacks only log or ignore their arguments.
 */
package com.sky.lib.jwcamera.listener;

import android.content.Intent;
import android.util.Log;

import com.p2p.core.P2PInterface.ISetting;
import com.sky.lib.jwcamera.JWCameraInterface;
import com.sky.lib.jwcamera.bean.CameraInfo;
import com.sky.lib.jwcamera.bean.CameraRecordBean;
import com.sky.lib.jwcamera.utils.MLog;

import java.util.ArrayList;

/**
 * The class keeps no state of its own. Everything it reaches goes through static fields of
 * JWCameraInterface, so whichever listeners are registered at the moment a callback fires decide
 * who is told.
 */
public class SettingListener implements ISetting {
    /**
     * Log tag for the MLog calls and some Log calls below. A few methods log under other tags, so
     * filtering on this tag alone misses their output.
     */
    private static final String TAG = "SettingListener";

    @Override
    public void ACK_vRetSetDeviceTime(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetDeviceTime:");
        MLog.e(TAG, "ACK_vRetSetDeviceTime:" + i1);

        Intent intent = new Intent();
        intent.putExtra("result", i1);
        intent.setAction("com.yoosee.RET_SET_TIME");
        // jwCameraContext is used without a null check, unlike the listener fields. If a
        // broadcasting callback arrives before that static field is set, a NullPointerException is
        // thrown back to whatever invoked the callback. The same holds for every sendBroadcast in
        // this class.
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    @Override
    public void ACK_vRetGetDeviceTime(int i, int i1) {
        MLog.e(TAG, "ACK_vRetGetDeviceTime:");
    }

    @Override
    public void ACK_vRetGetNpcSettings(String s, int i, int i1) {
        MLog.e(TAG, "ACK_vRetGetNpcSettings:");
    }

    @Override
    public void ACK_vRetSetRemoteDefence(String s, int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetRemoteDefence:");
    }

    @Override
    public void ACK_vRetSetRemoteRecord(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetRemoteRecord:");
    }

    @Override
    public void ACK_vRetSetNpcSettingsVideoFormat(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetNpcSettingsVideoFormat:");
    }

    @Override
    public void ACK_vRetSetNpcSettingsVideoVolume(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetNpcSettingsVideoVolume:");
    }

    /**
     * Acknowledges a buzzer change under the action RET_SET_BUZZER. The read value comes
     * separately through vRetGetBuzzerResult under the key buzzerState, so a screen that both
     * reads and writes the buzzer needs both actions registered.
     */
    @Override
    public void ACK_vRetSetNpcSettingsBuzzer(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetNpcSettingsBuzzer:");
        Intent intent = new Intent();
        intent.putExtra("result", i1);
        intent.setAction("com.yoosee.RET_SET_BUZZER");
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    /**
     * Two set-motion signals exist. This one uses ACK_RET_SET_MOTION, while vRetSetMotionResult
     * sends RET_SET_MOTION, both with the value under "result". A receiver registered for only one
     * action sees only one of them.
     */
    @Override
    public void ACK_vRetSetNpcSettingsMotion(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetNpcSettingsMotion:");
        Intent intent = new Intent();
        intent.putExtra("result", i1);
        intent.setAction("com.yoosee.ACK_RET_SET_MOTION");
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    /**
     * This acknowledgement is not broadcast. It goes only to
     * settingDataListener.setRecordTypeResult, and with no listener registered it is dropped after
     * logging.
     */
    @Override
    public void ACK_vRetSetNpcSettingsRecordType(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetNpcSettingsRecordType:");
        if (JWCameraInterface.settingDataListener != null) {
            JWCameraInterface.settingDataListener.setRecordTypeResult(i1);
        }
    }

    @Override
    public void ACK_vRetSetNpcSettingsRecordTime(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetNpcSettingsRecordTime:");
    }

    @Override
    public void ACK_vRetSetNpcSettingsRecordPlanTime(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetNpcSettingsRecordPlanTime:");
    }

    @Override
    public void ACK_vRetSetNpcSettingsNetType(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetNpcSettingsNetType:");
    }

    @Override
    public void ACK_vRetSetAlarmEmail(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetAlarmEmail:");
    }

    @Override
    public void ACK_vRetGetAlarmEmail(int i, int i1) {
        MLog.e(TAG, "ACK_vRetGetAlarmEmail:");
    }

    @Override
    public void ACK_vRetSetAlarmBindId(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetAlarmBindId:");
    }

    @Override
    public void ACK_vRetGetAlarmBindId(int i, int i1) {
        MLog.e(TAG, "ACK_vRetGetAlarmBindId:");
    }

    @Override
    public void ACK_vRetSetInitPassword(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetInitPassword:");
    }

    @Override
    public void ACK_vRetSetDevicePassword(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetDevicePassword:");
    }

    /**
     * The string argument is not forwarded. Receivers of ACK_RET_CHECK_PASSWORD get only the
     * integer result.
     */
    @Override
    public void ACK_vRetCheckDevicePassword(int i, int i1, String s) {
        MLog.e(TAG, "ACK_vRetCheckDevicePassword:");
        Intent intent = new Intent();
        intent.setAction("com.yoosee.ACK_RET_CHECK_PASSWORD");
        intent.putExtra("result", i1);
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    @Override
    public void ACK_vRetSetWifi(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetWifi:");
        Intent intent = new Intent();
        intent.putExtra("result", i1);
        intent.setAction("com.yoosee.ACK_RET_SET_WIFI");
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    /**
     * The action here is ACK_GET_SET_WIFI, which is close to but not the same as ACK_RET_SET_WIFI
     * above. The network list itself is broadcast by vRetWifiResult, and only when that method's
     * first argument is 1.
     */
    @Override
    public void ACK_vRetGetWifiList(int i, int i1) {
        MLog.e(TAG, "ACK_vRetGetWifiList:");
        Intent intent = new Intent();
        intent.putExtra("result", i1);
        intent.setAction("com.yoosee.ACK_GET_SET_WIFI");
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    @Override
    public void ACK_vRetSetDefenceArea(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetDefenceArea:");
    }

    @Override
    public void ACK_vRetGetDefenceArea(int i, int i1) {
        MLog.e(TAG, "ACK_vRetGetDefenceArea:");
    }

    @Override
    public void ACK_vRetGetRecordFileList(int i, int i1) {
        MLog.e(TAG, "ACK_vRetGetRecordFileList:");
    }

    @Override
    public void ACK_vRetMessage(int i, int i1) {
        MLog.e(TAG, "ACK_vRetMessage:");
    }

    @Override
    public void ACK_vRetCustomCmd(int i, int i1) {
        MLog.e(TAG, "ACK_vRetCustomCmd:");
    }

    @Override
    public void ACK_vRetGetDeviceVersion(int i, int i1) {
        MLog.e(TAG, "ACK_vRetGetDeviceVersion:");
    }

    @Override
    public void ACK_vRetCheckDeviceUpdate(int i, int i1) {
        MLog.e(TAG, "ACK_vRetCheckDeviceUpdate:");
    }

    @Override
    public void ACK_vRetDoDeviceUpdate(int i, int i1) {
        MLog.e(TAG, "ACK_vRetDoDeviceUpdate:");
    }

    @Override
    public void ACK_vRetCancelDeviceUpdate(int i, int i1) {
        MLog.e(TAG, "ACK_vRetCancelDeviceUpdate:");
    }

    @Override
    public void ACK_vRetClearDefenceAreaState(int i, int i1) {
        MLog.e(TAG, "ACK_vRetClearDefenceAreaState:");
    }

    /**
     * Fans one defence-state reply out to as many as three receivers. cameraGetDenfenceListener
     * gets the raw value. Two reserved values are turned into a RET_GET_REMOTE_DEFENCE broadcast
     * shaped like the one vRetGetRemoteDefenceResult sends. ACK_GET_REMOTE_DEFENCE always carries
     * the raw value.
     */
    @Override
    public void ACK_vRetGetDefenceStates(String contactId, int i, int i1) {
        MLog.e(TAG, "ACK_vRetGetDefenceStates:");
        if (JWCameraInterface.cameraGetDenfenceListener != null) {
            // The listener is called synchronously before any broadcast is queued, and it receives
            // the unmapped value.
            JWCameraInterface.cameraGetDenfenceListener.onSuccess(contactId, i1);
        }
        Log.e("defence", "contactId=" + contactId + "result=" + i1);
        // special result codes are also reported as defence states
        if (i1 == 9998) {
            // For i1 = 9998 the state extra is 4. A reply of 9998 therefore sends
            // RET_GET_REMOTE_DEFENCE with state 4, followed by ACK_GET_REMOTE_DEFENCE with result
            // 9998.
            Intent intent = new Intent();
            intent.putExtra("state", 4);
            intent.putExtra("contactId", contactId);
            intent.setAction("com.yoosee.RET_GET_REMOTE_DEFENCE");
            JWCameraInterface.jwCameraContext.sendBroadcast(intent);

        } else if (i1 == 9999) {
            // 9999 is mapped to state 3. Any other value, such as 0, skips both branches, and only
            // the ACK broadcast below is sent.
            Intent intent = new Intent();
            intent.putExtra("state", 3);
            intent.putExtra("contactId", contactId);
            intent.setAction("com.yoosee.RET_GET_REMOTE_DEFENCE");
            JWCameraInterface.jwCameraContext.sendBroadcast(intent);

        }
        // This broadcast is sent for every value, including the two mapped ones, so receivers of
        // this action also see 9998 and 9999 as results.
        Intent intent = new Intent();
        intent.setAction("com.yoosee.ACK_GET_REMOTE_DEFENCE");
        intent.putExtra("contactId", contactId);
        intent.putExtra("result", i1);
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    @Override
    public void ACK_vRetSetImageReverse(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetImageReverse:");
    }

    @Override
    public void ACK_vRetSetInfraredSwitch(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetInfraredSwitch:");
    }

    @Override
    public void ACK_vRetSetWiredAlarmInput(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetWiredAlarmInput:");
    }

    @Override
    public void ACK_vRetSetWiredAlarmOut(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetWiredAlarmOut:");
    }

    @Override
    public void ACK_vRetSetAutomaticUpgrade(int i, int i1) {
        MLog.e(TAG, "ACK_vRetSetAutomaticUpgrade:");
    }

    @Override
    public void ACK_VRetSetVisitorDevicePassword(int i, int i1) {
        MLog.e(TAG, "ACK_VRetSetVisitorDevicePassword:");
    }

    @Override
    public void ACK_vRetSetTimeZone(int i, int i1) {

    }

    @Override
    public void ACK_vRetGetSDCard(int i, int i1) {

    }

    @Override
    public void ACK_vRetSdFormat(int i, int i1) {

    }

    @Override
    public void ACK_vRetSetGPIO(int i, int i1) {

    }

    @Override
    public void ACK_vRetSetGPIO1_0(int i, int i1) {

    }

    @Override
    public void ACK_vRetSetPreRecord(int i, int i1) {

    }

    @Override
    public void ACK_vRetGetSensorSwitchs(int i, int i1) {

    }

    @Override
    public void ACK_vRetSetSensorSwitchs(int i, int i1) {

    }

    @Override
    public void ACK_vRetGetAlarmCenter(int i, int i1) {

    }

    @Override
    public void ACK_vRetSetAlarmCenter(int i, int i1) {

    }

    @Override
    public void ACK_VRetGetNvrIpcList(int i, int i1) {

    }

    @Override
    public void ACK_VRetGetNvrInfo(String s, int i, int i1) {

    }

    @Override
    public void ACK_OpenDoor(int i, int i1) {

    }

    @Override
    public void ACK_vRetGetFTPInfo(int i, int i1) {

    }

    @Override
    public void ACK_vRetGetPIRLight(int i, int i1) {

    }

    @Override
    public void ACK_vRetSetPIRLight(int i, int i1) {

    }

    @Override
    public void ACK_vRetGetDefenceWorkGroup(int i, int i1) {

    }

    @Override
    public void ACK_VRetGetPresetPos(int i, int i1) {

    }

    @Override
    public void ACK_VRetSetKeepClient(String s, int i, int i1) {

    }

    @Override
    public void ACK_VRetGetLed(String s, int i, int i1) {

    }

    @Override
    public void ACK_VRetSetLed(String s, int i, int i1) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsMotionSens(int i, int i1) {

    }

    @Override
    public void ACK_vRetGetVideoQuality(int i, int i1) {

    }

    @Override
    public void ACK_vRetSetVideoQuality(int i, int i1) {

    }

    @Override
    public void ACK_vRetGetApIsWifiSetting(String s, int i, int i1) {

    }

    @Override
    public void ACK_vRetSetApStaWifiInfo(String s, int i, int i1) {

    }

    @Override
    public void ACK_vRetSetLockInfo(String s, int i, int i1) {

    }

    @Override
    public void ACK_vRetGetLockInfo(String s, int i, int i1) {

    }

    @Override
    public void ACK_vRetSetLEDStatus(String s, int i, int i1) {

    }

    @Override
    public void ACK_vRetSetApStart(String s, int i, int i1) {

    }

    /**
     * Uses the same action and the same keys (state, contactId) as the mapped branches of
     * ACK_vRetGetDefenceStates. A receiver therefore cannot tell a state of 3 or 4 reported here
     * from one mapped from 9998 or 9999.
     */
    @Override
    public void vRetGetRemoteDefenceResult(String contactId, int state) {
        MLog.e(TAG, "vRetGetRemoteDefenceResult:");
        Log.e(TAG, "vRetGetRemoteDefenceResult:" + state);
        Log.e("dxsdefence", "contactId=" + contactId);
        Intent intent = new Intent();
        intent.setAction("com.yoosee.RET_GET_REMOTE_DEFENCE");
        intent.putExtra("state", state);
        intent.putExtra("contactId", contactId);
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);

    }

    @Override
    public void vRetGetRemoteRecordResult(int i) {
        MLog.e(TAG, "vRetGetRemoteRecordResult:");
    }

    /**
     * The buzzer state is sent under the key buzzerState rather than "result", so receivers must
     * read that key.
     */
    @Override
    public void vRetGetBuzzerResult(int i) {
        MLog.e(TAG, "vRetGetBuzzerResult:");
        Intent intent = new Intent();
        intent.setAction("com.yoosee.RET_GET_BUZZER");
        intent.putExtra("buzzerState", i);
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    /**
     * Sent without logging, under the key motionState. Setting motion is reported through
     * ACK_vRetSetNpcSettingsMotion and vRetSetMotionResult instead.
     */
    @Override
    public void vRetGetMotionResult(int i) {
        Intent intent = new Intent();
        intent.setAction("com.yoosee.RET_GET_MOTION");
        intent.putExtra("motionState", i);
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    @Override
    public void vRetGetVideoFormatResult(int i) {

    }

    /**
     * The record type, record time and plan-time reads go only to settingDataListener, each to its
     * own method. Nothing is broadcast for them.
     */
    @Override
    public void vRetGetRecordTypeResult(int i) {
        if (JWCameraInterface.settingDataListener != null) {
            JWCameraInterface.settingDataListener.recordTypeResult(i);
        }
    }

    @Override
    public void vRetGetRecordTimeResult(int i) {
        if (JWCameraInterface.settingDataListener != null) {
            JWCameraInterface.settingDataListener.recordTimeResult(i);
        }
    }

    /**
     * The read net type is sent under the key "type". A set is reported through
     * vRetSetNetTypeResult under the action ACK_RET_SET_NET_TYPE with the key "result".
     */
    @Override
    public void vRetGetNetTypeResult(int i) {
        Intent intent = new Intent();
        intent.setAction("com.yoosee.RET_GET_NET_TYPE");
        intent.putExtra("type", i);
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    @Override
    public void vRetGetVideoVolumeResult(int i) {

    }

    /**
     * The plan time arrives as a String and is passed through unparsed. Any checks on its format
     * are up to the listener.
     */
    @Override
    public void vRetGetRecordPlanTimeResult(String s) {
        if (JWCameraInterface.settingDataListener != null) {
            JWCameraInterface.settingDataListener.recordPlanTimeResult(s);
        }
    }

    @Override
    public void vRetGetImageReverseResult(int i) {

    }

    @Override
    public void vRetGetInfraredSwitch(int i) {

    }

    @Override
    public void vRetGetWiredAlarmInput(int i) {

    }

    @Override
    public void vRetGetWiredAlarmOut(int i) {

    }

    @Override
    public void vRetGetAutomaticUpgrade(int i) {

    }

    @Override
    public void vRetGetTimeZone(int i) {

    }

    @Override
    public void vRetGetAudioDeviceType(int i) {

    }

    @Override
    public void vRetGetPreRecord(int i) {

    }

    @Override
    public void vRetGetSensorSwitchs(int i, ArrayList<int[]> list) {

    }

    /**
     * The listener and the RET_SET_REMOTE_DEFENCE broadcast receive the same contactId and state.
     * A caller that listens both ways is told twice.
     */
    @Override
    public void vRetSetRemoteDefenceResult(String contactId, int state) {
        MLog.e(TAG, "vRetSetRemoteDefenceResult");
        if (JWCameraInterface.cameraSetDenfenceListener != null) {
            JWCameraInterface.cameraSetDenfenceListener.onSuccess(contactId, state);
        }
        Intent intent = new Intent();
        intent.setAction("com.yoosee.RET_SET_REMOTE_DEFENCE");
        intent.putExtra("state", state);
        intent.putExtra("contactId", contactId);
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    /**
     * Reuses cameraSetDenfenceListener and passes the contactId "-1". That listener's onSuccess
     * therefore also receives these results and can tell them apart from real defence results only
     * by that id. No broadcast is sent.
     */
    @Override
    public void vRetSetRemoteRecordResult(int i) {
        MLog.e(TAG, "vRetSetRemoteDefenceResult");
        if (JWCameraInterface.cameraSetDenfenceListener != null) {
            JWCameraInterface.cameraSetDenfenceListener.onSuccess("-1", i);
        }
    }

    @Override
    public void vRetSetBuzzerResult(int i) {

    }

    @Override
    public void vRetSetMotionResult(int i) {
        Intent intent = new Intent();
        intent.setAction("com.yoosee.RET_SET_MOTION");
        intent.putExtra("result", i);
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    @Override
    public void vRetSetVideoFormatResult(int i) {

    }

    @Override
    public void vRetSetRecordTypeResult(int i) {

    }

    @Override
    public void vRetSetRecordTimeResult(int i) {

    }

    /**
     * Although this is a set result rather than an acknowledgement, its action carries the ACK_
     * prefix, and the value is sent as "result".
     */
    @Override
    public void vRetSetNetTypeResult(int i) {
        Intent intent = new Intent();
        intent.putExtra("result", i);
        intent.setAction("com.yoosee.ACK_RET_SET_NET_TYPE");
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    @Override
    public void vRetSetVolumeResult(int i) {

    }

    @Override
    public void vRetSetRecordPlanTimeResult(int i) {

    }

    @Override
    public void vRetSetDeviceTimeResult(int i) {

    }

    @Override
    public void vRetGetDeviceTimeResult(String s) {
        Log.e("dxsTest", "vRetGetDeviceTimeResult:" + s);
    }

    @Override
    public void vRetAlarmEmailResult(int i, String s) {
        Log.d("zxy", "vRetAlarmEmailResult: ");
    }

    @Override
    public void vRetAlarmEmailResultWithSMTP(int i, String s, int i1, byte b, String[] strings, byte b1) {

    }

    /**
     * The first argument chooses the path. A value of 1 broadcasts the Wi-Fi list as RET_GET_WIFI.
     * Any other value is reported as a set-Wi-Fi result.
     */
    @Override
    public void vRetWifiResult(int i, int i1, int i2, int[] ints, int[] ints1, String[] strings) {
        Log.e(TAG, "vRetWifiResult:" + i + ":" + i1);
        if (i == 1) {
            Intent intent = new Intent();
            intent.setAction("com.yoosee.RET_GET_WIFI");
            // The arrays go in as int[] and String[] extras, so receivers read them with
            // getIntArrayExtra and getStringArrayExtra. iCount is passed as given and is not
            // checked against the array lengths.
            intent.putExtra("iCurrentId", i1);
            intent.putExtra("iCount", i2);
            intent.putExtra("iType", ints);
            intent.putExtra("iStrength", ints1);
            intent.putExtra("names", strings);
            JWCameraInterface.jwCameraContext.sendBroadcast(intent);
        } else {
            // Any first argument other than 1, such as 0, is itself sent as "result". On this path
            // i1, i2 and the three arrays are dropped.
            Intent intent = new Intent();
            intent.putExtra("result", i);
            intent.setAction("com.yoosee.RET_SET_WIFI");
            JWCameraInterface.jwCameraContext.sendBroadcast(intent);
        }
    }

    @Override
    public void vRetDefenceAreaResult(int i, ArrayList<int[]> arrayList, int i1, int i2) {

    }

    @Override
    public void vRetBindAlarmIdResult(int i, int i1, int i2, String[] strings) {

    }

    @Override
    public void vRetSetInitPasswordResult(int i) {

    }

    /**
     * The result goes under the key pwdResult, not "result" as in the other set acknowledgements.
     */
    @Override
    public void vRetSetDevicePasswordResult(int i) {
        Intent intent = new Intent();
        intent.setAction("com.yoosee.RET_SET_DEVICE_PASSWORD");
        intent.putExtra("pwdResult", i);
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    @Override
    public void vRetGetFriendStatus(int i, String[] strings, int[] ints, int[] ints1, boolean b) {

    }

    /**
     * Splits each device file name into fixed-position fields, builds one CameraRecordBean per
     * name, and hands the whole list to cameraRecordListener in one call.
     */
    @Override
    public void vRetGetRecordFiles(String[] strings, byte b, byte b1) {
        // Everything, including the listener call, sits inside this try, and the catch below is
        // empty. If any name is shorter than 30 characters, substring throws before the list is
        // delivered, so the listener hears nothing for the whole batch.
        try {
            if (strings != null && strings.length > 0) {
                ArrayList<CameraRecordBean> recordList = new ArrayList<>();
                for (int i = 0; i < strings.length; i++) {
                    String fileName = strings[i];
                    CameraRecordBean bean = new CameraRecordBean();
                    // Fields are cut by fixed offsets. For a 36-character name, the path is
                    // characters 0–5, createTime is 6–15, type is character 26 and format is
                    // 28–29. Characters 16, 25 and 27 go into no field. A name of exactly 30
                    // characters is the shortest that passes.
                    bean.setRecordPath(fileName.substring(0, 6));
                    bean.setCreateTime(fileName.substring(6, 16));
                    bean.setRecordType(fileName.substring(26, 27));
                    bean.setRecordFormat(fileName.substring(28, 30));
                    // Duration joins two pieces: characters 17–24 and everything from 30 onward. A
                    // 36-character name gives 8 + 6 = 14 characters, and a 30-character name gives
                    // just the 8.
                    bean.setRecordDuration(fileName.substring(17, 25) + fileName.substring(30));
                    bean.setFileName(fileName);
                    // Position is the index in the array as the device sent it. No sorting is
                    // done, so list order and position always match.
                    bean.setPosition(i);
                    recordList.add(bean);
                }
                if (JWCameraInterface.cameraRecordListener != null) {
                    JWCameraInterface.cameraRecordListener.recordFilesResult(recordList);
                }
            } else {
                // Null or zero-length input still answers a registered listener, with a new empty
                // list, so a caller waiting for the reply is not left hanging in that case.
                if (JWCameraInterface.cameraRecordListener != null) {
                    ArrayList<CameraRecordBean> recordList = new ArrayList<>();
                    JWCameraInterface.cameraRecordListener.recordFilesResult(recordList);
                }
                // b and b1 are used only in this log, and only when the list is empty.
                Log.e("ZM", "option0 = " + b + "---option1 = " + b1);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void vRetMessage(String s, String s1) {

    }

    @Override
    public void vRetSysMessage(String s) {

    }

    @Override
    public void vRetCustomCmd(int i, int i1, byte[] bytes) {

    }

    /**
     * The CameraInfo is built even when no listener is registered. The same five values are then
     * broadcast in every case.
     */
    @Override
    public void vRetGetDeviceVersion(int iResult, String curVersion, int version1, int version2, int version3) {
        MLog.e(TAG, "vRetGetDeviceVersion");
        CameraInfo cameraInfo = new CameraInfo(iResult, curVersion, version1, version2, version3);
        if (JWCameraInterface.cameraInfoListener != null) {
            JWCameraInterface.cameraInfoListener.onMessageBack(cameraInfo);
        }

        // Extras map by position: version1 becomes iUbootVersion, version2 iKernelVersion and
        // version3 iRootfsVersion. iResult appears both in CameraInfo and as "result".
        Intent intent = new Intent();
        intent.putExtra("result", iResult);
        intent.putExtra("cur_version", curVersion);
        intent.putExtra("iUbootVersion", version1);
        intent.putExtra("iKernelVersion", version2);
        intent.putExtra("iRootfsVersion", version3);
        intent.setAction("com.yoosee.RET_GET_DEVICE_INFO");
        JWCameraInterface.jwCameraContext.sendBroadcast(intent);
    }

    @Override
    public void vRetCheckDeviceUpdate(String s, int i, String s1, String s2) {

    }

    @Override
    public void vRetDoDeviceUpdate(String s, int i, int i1) {

    }

    @Override
    public void vRetCancelDeviceUpdate(int i) {

    }

    @Override
    public void vRetDeviceNotSupport() {

    }

    @Override
    public void vRetClearDefenceAreaState(int i) {

    }

    @Override
    public void vRetSetImageReverse(int i) {

    }

    @Override
    public void vRetSetInfraredSwitch(int i) {

    }

    @Override
    public void vRetSetWiredAlarmInput(int i) {

    }

    @Override
    public void vRetSetWiredAlarmOut(int i) {

    }

    @Override
    public void vRetSetAutomaticUpgrade(int i) {

    }

    @Override
    public void vRetSetVisitorDevicePassword(int i) {

    }

    @Override
    public void vRetSetTimeZone(int i) {

    }

    @Override
    public void vRetGetSdCard(int iResult, int iTotal, int iUsed, int iLeave) {
        // The if has no braces, so only the next statement depends on it. A statement added below
        // would run whether or not a listener is set.
        if (JWCameraInterface.sdCardDataListener != null)
            JWCameraInterface.sdCardDataListener.getSDCardResult(iResult, iTotal, iUsed, iLeave);
    }

    @Override
    public void VRetGetUsb(int i, int i1, int i2, int i3) {

    }

    /**
     * The format result is logged through MLog under a tag other than TAG and then passed to
     * sdCardDataListener. Nothing is broadcast.
     */
    @Override
    public void vRetSdFormat(int result) {
        MLog.e("ZM", "vRetSdFormat = " + result);
        if (JWCameraInterface.sdCardDataListener != null) {
            JWCameraInterface.sdCardDataListener.sdFormatResult(result);
        }
    }

    @Override
    public void vRetSetGPIO(int i) {

    }

    @Override
    public void vRetSetPreRecord(int i) {

    }

    @Override
    public void vRetSetSensorSwitchs(int i) {

    }

    @Override
    public void vRecvSetLAMPStatus(String s, int i) {

    }

    @Override
    public void vACK_RecvSetLAMPStatus(int i, int i1) {

    }

    @Override
    public void vRecvGetLAMPStatus(String s, int i) {

    }

    @Override
    public void vRetPresetMotorPos(byte[] bytes) {

    }

    @Override
    public void vRetDefenceSwitchStatus(int i) {

    }

    @Override
    public void vRetDefenceSwitchStatusResult(byte[] bytes) {

    }

    @Override
    public void vRetAlarmPresetMotorPos(byte[] bytes) {

    }

    @Override
    public void vRetIpConfig(byte[] bytes) {

    }

    @Override
    public void vRetGetAlarmCenter(int i, int i1, String s, int i2, String s1) {

    }

    @Override
    public void vRetSetAlarmCenter(int i) {

    }

    @Override
    public void vRetDeviceNotSupportAlarmCenter() {

    }

    @Override
    public void vRetNPCVistorPwd(int i) {

    }

    @Override
    public void vRetDeleteDeviceAlarmID(String s, int i, int i1) {

    }

    @Override
    public void vRetDeviceLanguege(int i, int i1, int i2, int[] ints) {

    }

    @Override
    public void vRetFocusZoom(String s, int i) {

    }

    @Override
    public void vRetGetAllarmImage(int i, String s, int i1) {

    }

    @Override
    public void vRetFishEyeData(int i, byte[] bytes, int i1) {

    }

    @Override
    public void vRetGetNvrIpcList(String s, String[] strings, int i) {

    }

    @Override
    public void vRetSetWifiMode(String s, int i) {

    }

    @Override
    public void vRetAPModeSurpport(String s, int i) {

    }

    @Override
    public void vRetDeviceType(String s, int i, int i1) {

    }

    @Override
    public void vRetNVRInfo(int i, byte[] bytes, int i1) {

    }

    @Override
    public void vRetGetFocusZoom(String s, int i, int i1) {

    }

    @Override
    public void vRetSetFocusZoom(String s, int i, int i1) {

    }

    @Override
    public void vRetSetGPIO(String s, int i) {

    }

    @Override
    public void vRetGetGPIO(String s, int i, int i1) {

    }

    @Override
    public void vRetGetDefenceWorkGroup(String s, byte[] bytes) {

    }

    @Override
    public void vRetSetDefenceWorkGroup(String s, byte[] bytes) {

    }

    @Override
    public void vRetFTPConfigInfo(String s, byte[] bytes) {

    }

    @Override
    public void vRetGPIOStatus(String s, byte[] bytes) {

    }

    @Override
    public void vRecvSetGPIOStatus(String s, byte[] bytes) {

    }

    @Override
    public void vRetGetDefenceSwitch(int i) {

    }

    @Override
    public void vRetSetDefenceSwitch(int i) {

    }

    @Override
    public void vRetDefenceAreaName(String s, byte[] bytes) {

    }

    @Override
    public void vRetGetPIRLightControl(int i) {

    }

    @Override
    public void vRetFishInfo(String s, byte[] bytes) {

    }

    @Override
    public void vRetGetAutoSnapshotSwitch(int i) {

    }

    @Override
    public void vRetSetAutoSnapshotSwitch(int i) {

    }

    @Override
    public void vRecvGetPrepointSurpporte(String s, int i) {

    }

    /**
     * From here to the end, each callback only logs its own name under TAG. Its arguments, such as
     * a sensitivity value or the group message bytes, are neither logged nor forwarded.
     */
    @Override
    public void vRetGetMotionSensResult(int i) {
        MLog.e(TAG, "vRetGetMotionSensResult:");
    }

    @Override
    public void vRetSetMotionSensResult(int i) {
        MLog.e(TAG, "vRetSetMotionSensResult:");

    }

    @Override
    public void vRetVideoQuality(String s, byte[] bytes) {
        MLog.e(TAG, "vRetVideoQuality:");
    }

    @Override
    public void vRetGetIndexFriendStatus(int i, String[] strings, int[] ints, int[] ints1, int[] ints2, int[] ints3, int[] ints4, byte b, long[] longs) {
        MLog.e(TAG, "vRetGetIndexFriendStatus:");
    }

    @Override
    public void vRetGetIRLEDResult(int i) {
        MLog.e(TAG, "vRetGetIRLEDResult:");
    }

    @Override
    public void vRetSetIRLEDResult(String s, int i) {
        MLog.e(TAG, "vRetSetIRLEDResult:");
    }

    @Override
    public void vRetGetApIsWifiSetting(String s, byte[] bytes) {
        MLog.e(TAG, "vRetGetApIsWifiSetting:");
    }

    @Override
    public void vRetSetApStaWifiInfo(String s, byte[] bytes) {
        MLog.e(TAG, "vRetSetApStaWifiInfo:");
    }

    @Override
    public void vRetGetLEDResult(String s, int i) {
        MLog.e(TAG, "vRetGetLEDResult:");
    }

    @Override
    public void vRetSetLEDResult(String s, int i) {
        MLog.e(TAG, "vRetSetLEDResult:");
    }

    @Override
    public void vRetSetApStart(String s, int i) {
        MLog.e(TAG, "vRetSetApStart:");
    }

    @Override
    public void vRetLockInfo(String s, byte[] bytes) {
        MLog.e(TAG, "vRetLockInfo:");
    }

    @Override
    public void vRetGroupMessage(String s, int i, int i1, byte[] bytes, int i2, int i3) {
        MLog.e(TAG, "vRetGroupMessage:");
    }

    @Override
    public void vRetGroupMessageAck(String s, int i, int i1) {
        MLog.e(TAG, "vRetGroupMessageAck:");
    }

    @Override
    public void vRetOfflineGroupMessage(String s, int i, int i1, byte[] bytes, int i2, int i3) {
        MLog.e(TAG, "vRetOfflineGroupMessage:");
    }

    @Override
    public void vRetGroupMessageOver() {
        MLog.e(TAG, "vRetGroupMessageOver:");
    }

    @Override
    public void vRetLoginAnother(int i) {
        MLog.e(TAG, "vRetLoginAnother:");
    }

    @Override
    public void vRetDefenceFrag(String s, int i) {
        MLog.e(TAG, "vRetDefenceFrag:");
    }

    @Override
    public void ACK_vResult(String s, int i) {
        MLog.e(TAG, "ACK_vResult:");
    }
}
