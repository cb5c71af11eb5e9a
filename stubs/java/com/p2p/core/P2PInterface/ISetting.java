package com.p2p.core.P2PInterface;

import java.util.ArrayList;

/**
 * Stand-in for the P2P camera SDK's settings callback sink (ISetting). It declares exactly the
 * methods that com.sky.lib.jwcamera.listener.SettingListener implements. The stand-in P2PHandler
 * calls the ACK_* methods with (msgId, ack) where ack is 9997 accepted, 9998 unknown or offline
 * camera, 9999 wrong password, then the matching vRet* result, on the main looper.
 */
public interface ISetting {

    void ACK_vRetSetDeviceTime(int msgId, int result);

    void ACK_vRetGetDeviceTime(int msgId, int result);

    void ACK_vRetGetNpcSettings(String contactId, int msgId, int result);

    void ACK_vRetSetRemoteDefence(String contactId, int msgId, int result);

    void ACK_vRetSetRemoteRecord(int msgId, int result);

    void ACK_vRetSetNpcSettingsVideoFormat(int msgId, int result);

    void ACK_vRetSetNpcSettingsVideoVolume(int msgId, int result);

    void ACK_vRetSetNpcSettingsBuzzer(int msgId, int result);

    void ACK_vRetSetNpcSettingsMotion(int msgId, int result);

    void ACK_vRetSetNpcSettingsRecordType(int msgId, int result);

    void ACK_vRetSetNpcSettingsRecordTime(int msgId, int result);

    void ACK_vRetSetNpcSettingsRecordPlanTime(int msgId, int result);

    void ACK_vRetSetNpcSettingsNetType(int msgId, int result);

    void ACK_vRetSetAlarmEmail(int msgId, int result);

    void ACK_vRetGetAlarmEmail(int msgId, int result);

    void ACK_vRetSetAlarmBindId(int msgId, int result);

    void ACK_vRetGetAlarmBindId(int msgId, int result);

    void ACK_vRetSetInitPassword(int msgId, int result);

    void ACK_vRetSetDevicePassword(int msgId, int result);

    void ACK_vRetCheckDevicePassword(int msgId, int result, String s);

    void ACK_vRetSetWifi(int msgId, int result);

    void ACK_vRetGetWifiList(int msgId, int result);

    void ACK_vRetSetDefenceArea(int msgId, int result);

    void ACK_vRetGetDefenceArea(int msgId, int result);

    void ACK_vRetGetRecordFileList(int msgId, int result);

    void ACK_vRetMessage(int msgId, int result);

    void ACK_vRetCustomCmd(int msgId, int result);

    void ACK_vRetGetDeviceVersion(int msgId, int result);

    void ACK_vRetCheckDeviceUpdate(int msgId, int result);

    void ACK_vRetDoDeviceUpdate(int msgId, int result);

    void ACK_vRetCancelDeviceUpdate(int msgId, int result);

    void ACK_vRetClearDefenceAreaState(int msgId, int result);

    void ACK_vRetGetDefenceStates(String contactId, int msgId, int result);

    void ACK_vRetSetImageReverse(int msgId, int result);

    void ACK_vRetSetInfraredSwitch(int msgId, int result);

    void ACK_vRetSetWiredAlarmInput(int msgId, int result);

    void ACK_vRetSetWiredAlarmOut(int msgId, int result);

    void ACK_vRetSetAutomaticUpgrade(int msgId, int result);

    void ACK_VRetSetVisitorDevicePassword(int msgId, int result);

    void ACK_vRetSetTimeZone(int msgId, int result);

    void ACK_vRetGetSDCard(int msgId, int result);

    void ACK_vRetSdFormat(int msgId, int result);

    void ACK_vRetSetGPIO(int msgId, int result);

    void ACK_vRetSetGPIO1_0(int msgId, int result);

    void ACK_vRetSetPreRecord(int msgId, int result);

    void ACK_vRetGetSensorSwitchs(int msgId, int result);

    void ACK_vRetSetSensorSwitchs(int msgId, int result);

    void ACK_vRetGetAlarmCenter(int msgId, int result);

    void ACK_vRetSetAlarmCenter(int msgId, int result);

    void ACK_VRetGetNvrIpcList(int msgId, int result);

    void ACK_VRetGetNvrInfo(String contactId, int msgId, int result);

    void ACK_OpenDoor(int msgId, int result);

    void ACK_vRetGetFTPInfo(int msgId, int result);

    void ACK_vRetGetPIRLight(int msgId, int result);

    void ACK_vRetSetPIRLight(int msgId, int result);

    void ACK_vRetGetDefenceWorkGroup(int msgId, int result);

    void ACK_VRetGetPresetPos(int msgId, int result);

    void ACK_VRetSetKeepClient(String contactId, int msgId, int result);

    void ACK_VRetGetLed(String contactId, int msgId, int result);

    void ACK_VRetSetLed(String contactId, int msgId, int result);

    void ACK_vRetSetNpcSettingsMotionSens(int msgId, int result);

    void ACK_vRetGetVideoQuality(int msgId, int result);

    void ACK_vRetSetVideoQuality(int msgId, int result);

    void ACK_vRetGetApIsWifiSetting(String contactId, int msgId, int result);

    void ACK_vRetSetApStaWifiInfo(String contactId, int msgId, int result);

    void ACK_vRetSetLockInfo(String contactId, int msgId, int result);

    void ACK_vRetGetLockInfo(String contactId, int msgId, int result);

    void ACK_vRetSetLEDStatus(String contactId, int msgId, int result);

    void ACK_vRetSetApStart(String contactId, int msgId, int result);

    void vRetGetRemoteDefenceResult(String contactId, int state);

    void vRetGetRemoteRecordResult(int i);

    void vRetGetBuzzerResult(int i);

    void vRetGetMotionResult(int i);

    void vRetGetVideoFormatResult(int i);

    void vRetGetRecordTypeResult(int i);

    void vRetGetRecordTimeResult(int i);

    void vRetGetNetTypeResult(int i);

    void vRetGetVideoVolumeResult(int i);

    void vRetGetRecordPlanTimeResult(String s);

    void vRetGetImageReverseResult(int i);

    void vRetGetInfraredSwitch(int i);

    void vRetGetWiredAlarmInput(int i);

    void vRetGetWiredAlarmOut(int i);

    void vRetGetAutomaticUpgrade(int i);

    void vRetGetTimeZone(int i);

    void vRetGetAudioDeviceType(int i);

    void vRetGetPreRecord(int i);

    void vRetGetSensorSwitchs(int i, ArrayList<int[]> list);

    void vRetSetRemoteDefenceResult(String contactId, int state);

    void vRetSetRemoteRecordResult(int i);

    void vRetSetBuzzerResult(int i);

    void vRetSetMotionResult(int i);

    void vRetSetVideoFormatResult(int i);

    void vRetSetRecordTypeResult(int i);

    void vRetSetRecordTimeResult(int i);

    void vRetSetNetTypeResult(int i);

    void vRetSetVolumeResult(int i);

    void vRetSetRecordPlanTimeResult(int i);

    void vRetSetDeviceTimeResult(int i);

    void vRetGetDeviceTimeResult(String s);

    void vRetAlarmEmailResult(int i, String s);

    void vRetAlarmEmailResultWithSMTP(int i, String s, int i1, byte b, String[] strings, byte b1);

    void vRetWifiResult(int i, int i1, int i2, int[] ints, int[] ints1, String[] strings);

    void vRetDefenceAreaResult(int i, ArrayList<int[]> arrayList, int i1, int i2);

    void vRetBindAlarmIdResult(int i, int i1, int i2, String[] strings);

    void vRetSetInitPasswordResult(int i);

    void vRetSetDevicePasswordResult(int i);

    void vRetGetFriendStatus(int i, String[] strings, int[] ints, int[] ints1, boolean b);

    void vRetGetRecordFiles(String[] strings, byte b, byte b1);

    void vRetMessage(String s, String s1);

    void vRetSysMessage(String s);

    void vRetCustomCmd(int i, int i1, byte[] bytes);

    void vRetGetDeviceVersion(int iResult, String curVersion, int version1, int version2, int version3);

    void vRetCheckDeviceUpdate(String s, int i, String s1, String s2);

    void vRetDoDeviceUpdate(String s, int i, int i1);

    void vRetCancelDeviceUpdate(int i);

    void vRetDeviceNotSupport();

    void vRetClearDefenceAreaState(int i);

    void vRetSetImageReverse(int i);

    void vRetSetInfraredSwitch(int i);

    void vRetSetWiredAlarmInput(int i);

    void vRetSetWiredAlarmOut(int i);

    void vRetSetAutomaticUpgrade(int i);

    void vRetSetVisitorDevicePassword(int i);

    void vRetSetTimeZone(int i);

    void vRetGetSdCard(int iResult, int iTotal, int iUsed, int iLeave);

    void VRetGetUsb(int i, int i1, int i2, int i3);

    void vRetSdFormat(int result);

    void vRetSetGPIO(int i);

    void vRetSetPreRecord(int i);

    void vRetSetSensorSwitchs(int i);

    void vRecvSetLAMPStatus(String s, int i);

    void vACK_RecvSetLAMPStatus(int i, int i1);

    void vRecvGetLAMPStatus(String s, int i);

    void vRetPresetMotorPos(byte[] bytes);

    void vRetDefenceSwitchStatus(int i);

    void vRetDefenceSwitchStatusResult(byte[] bytes);

    void vRetAlarmPresetMotorPos(byte[] bytes);

    void vRetIpConfig(byte[] bytes);

    void vRetGetAlarmCenter(int i, int i1, String s, int i2, String s1);

    void vRetSetAlarmCenter(int i);

    void vRetDeviceNotSupportAlarmCenter();

    void vRetNPCVistorPwd(int i);

    void vRetDeleteDeviceAlarmID(String s, int i, int i1);

    void vRetDeviceLanguege(int i, int i1, int i2, int[] ints);

    void vRetFocusZoom(String s, int i);

    void vRetGetAllarmImage(int i, String s, int i1);

    void vRetFishEyeData(int i, byte[] bytes, int i1);

    void vRetGetNvrIpcList(String s, String[] strings, int i);

    void vRetSetWifiMode(String s, int i);

    void vRetAPModeSurpport(String s, int i);

    void vRetDeviceType(String s, int i, int i1);

    void vRetNVRInfo(int i, byte[] bytes, int i1);

    void vRetGetFocusZoom(String s, int i, int i1);

    void vRetSetFocusZoom(String s, int i, int i1);

    void vRetSetGPIO(String s, int i);

    void vRetGetGPIO(String s, int i, int i1);

    void vRetGetDefenceWorkGroup(String s, byte[] bytes);

    void vRetSetDefenceWorkGroup(String s, byte[] bytes);

    void vRetFTPConfigInfo(String s, byte[] bytes);

    void vRetGPIOStatus(String s, byte[] bytes);

    void vRecvSetGPIOStatus(String s, byte[] bytes);

    void vRetGetDefenceSwitch(int i);

    void vRetSetDefenceSwitch(int i);

    void vRetDefenceAreaName(String s, byte[] bytes);

    void vRetGetPIRLightControl(int i);

    void vRetFishInfo(String s, byte[] bytes);

    void vRetGetAutoSnapshotSwitch(int i);

    void vRetSetAutoSnapshotSwitch(int i);

    void vRecvGetPrepointSurpporte(String s, int i);

    void vRetGetMotionSensResult(int i);

    void vRetSetMotionSensResult(int i);

    void vRetVideoQuality(String s, byte[] bytes);

    void vRetGetIndexFriendStatus(int i, String[] strings, int[] ints, int[] ints1, int[] ints2, int[] ints3, int[] ints4, byte b, long[] longs);

    void vRetGetIRLEDResult(int i);

    void vRetSetIRLEDResult(String s, int i);

    void vRetGetApIsWifiSetting(String s, byte[] bytes);

    void vRetSetApStaWifiInfo(String s, byte[] bytes);

    void vRetGetLEDResult(String s, int i);

    void vRetSetLEDResult(String s, int i);

    void vRetSetApStart(String s, int i);

    void vRetLockInfo(String s, byte[] bytes);

    void vRetGroupMessage(String s, int i, int i1, byte[] bytes, int i2, int i3);

    void vRetGroupMessageAck(String s, int i, int i1);

    void vRetOfflineGroupMessage(String s, int i, int i1, byte[] bytes, int i2, int i3);

    void vRetGroupMessageOver();

    void vRetLoginAnother(int i);

    void vRetDefenceFrag(String s, int i);

    void ACK_vResult(String s, int i);
}
