/*
 * Static entry point to the p2p camera library. init must run first, on the main thread with a
 * non-null context; it stores the context and initialises P2PSpecial with the app credentials.
 * Most operations hand off to the P2PHandler singleton. Monitor, defence and info calls first hash
 * the raw password through EntryPassword, while the recording, record-file, settings and SD card
 * calls pass it unchanged. Query methods store their listener in a public static field, so one
 * listener per kind is held and each new call replaces the previous one.
 */
package com.sky.lib.jwcamera;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.cydara.entity.LoginResult;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PSpecial.P2PSpecial;
import com.sky.lib.jwcamera.bean.RespMsg;
import com.sky.lib.jwcamera.enums.ErrorEnums;
import com.sky.lib.jwcamera.exception.JWCameraException;
import com.sky.lib.jwcamera.handler.AccountHandler;
import com.sky.lib.jwcamera.listener.AccountListener;
import com.sky.lib.jwcamera.listener.CameraGetDenfenceListener;
import com.sky.lib.jwcamera.listener.CameraInfoListener;
import com.sky.lib.jwcamera.listener.CameraRecordListener;
import com.sky.lib.jwcamera.listener.CameraSetDenfenceListener;
import com.sky.lib.jwcamera.listener.MonitorListener;
import com.sky.lib.jwcamera.listener.SDCardDataListener;
import com.sky.lib.jwcamera.listener.SettingDataListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JWCameraInterface {

    public static Context jwCameraContext;
    public static final String APPID="YOUR_APP_ID";
    public static final String APPToken="YOUR_APP_TOKEN";
    public static final String APPVersion = "05.84.00.01";
    /**
     * Formats the current time into the screenshot file name built in captureScreen.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static CameraGetDenfenceListener cameraGetDenfenceListener;
    public static CameraSetDenfenceListener cameraSetDenfenceListener;
    public static CameraInfoListener cameraInfoListener;
    public static CameraRecordListener cameraRecordListener;
    public static SDCardDataListener sdCardDataListener;
    public static SettingDataListener settingDataListener;
    public static MonitorListener monitorListener;


    public static void init(Context context) throws JWCameraException {

        // Comparing the main looper's thread with the current thread rejects calls from background
        // threads. A null context is rejected as well, and both cases throw JWCameraException
        // built from INIT_ERROR's code and message.
        if( context == null || (Looper.getMainLooper().getThread() != Thread.currentThread()) ){
            throw new JWCameraException(RespMsg.buildRespMsg(ErrorEnums.INIT_ERROR.getCode(),ErrorEnums.INIT_ERROR.getMsg()));
        }
        jwCameraContext = context;
        P2PSpecial.getInstance().init(context, APPID, APPToken, APPVersion);
    }


    //释放
    public static void release(){
        // Only the p2p connection is closed, and the stored context and listeners stay assigned.
        P2PHandler.getInstance().p2pDisconnect();
    }

    // 注册
    public static void register(String account,String password, AccountListener AccountListener){
        // Account operations go through AccountHandler rather than P2PHandler.
        AccountHandler.register(account,password,AccountListener);
    }

    // 登录
    public static void login(String account,String password, AccountListener<LoginResult> AccountListener){
        AccountHandler.login(account,password,AccountListener);
    }

    //摄像机监控
    public static void startMonitor(String UID,String account,String pwd,MonitorListener monitorListener) {

        // onStart fires before the call is placed, so the listener sees it even if the call does
        // not connect.
        JWCameraInterface.monitorListener = monitorListener;
        if(monitorListener!=null){
            monitorListener.onStart();
        }

        String psw = P2PHandler.getInstance().EntryPassword(pwd);
        // The literal arguments are the same for every monitor session, and the account string
        // appears in two argument positions.
        P2PHandler.getInstance().call(UID,psw,true, 1, account,"", "", 2 ,account);
    }

    //关闭监控
    public static void stopMonitor() {
        // Ends the session but leaves monitorListener set for the next monitor or playback call to
        // replace.
        P2PHandler.getInstance().finish();
    }

    //流畅和清晰
    private static int VIDEOMODE = 5;

    public static int getMonitorMode(){
        return VIDEOMODE;
    }

    //设置流畅或清晰
    public static void setMonitorMode(int modeType){
        // Only 6 and 7 are kept, and any other value falls back to 5; for example,
        // setMonitorMode(9) stores and sends 5. The mode is sent to the library even when it is
        // unchanged.
        switch (modeType){
            case 7:
                VIDEOMODE = 7;
                break;
            case 6:
                VIDEOMODE = 6;
                break;
            default:
                VIDEOMODE = 5;
                break;
        }
        P2PHandler.getInstance().setVideoMode(VIDEOMODE);
    }

    //截屏功能
    public static void captureScreen() {
        // Files go under the external storage root in /sky/smartLock, named from the current time
        // to the second. Two captures in the same second therefore get the same name.
        P2PHandler.getInstance().setScreenShotpath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sky/smartLock", sdf.format(new Date()) + ".jpg");
        try {
            MediaPlayer.getInstance()._CaptureScreen();
        } catch (IOException e) {
            // A capture failure is only printed, so callers get no sign that it happened.
            e.printStackTrace();
        }
    }

    //摄像机获取布防撤防
    public static void getCameraDenfence(String UID, String pwd, CameraGetDenfenceListener getDenfenceListener) {
        JWCameraInterface.cameraGetDenfenceListener = getDenfenceListener;
        String psw = P2PHandler.getInstance().EntryPassword(pwd);
        P2PHandler.getInstance().getDefenceStates(UID, psw);
    }

    //摄像机设置布防撤防
    public static void setCameraDenfence(String UID, String pwd, int type, CameraSetDenfenceListener setDenfenceListener) {
        JWCameraInterface.cameraSetDenfenceListener = setDenfenceListener;
        String psw = P2PHandler.getInstance().EntryPassword(pwd);
        // Only type 1 is sent as 1, and every other value, such as 0 or 2, is sent as 0.
        if (type == 1) {
            P2PHandler.getInstance().setRemoteDefence(UID, psw, 1);
        } else {
            P2PHandler.getInstance().setRemoteDefence(UID, psw, 0);
        }
    }

    //摄像机信息
    public static void getCameraInfo(String UID, String pwd, CameraInfoListener cameraInfoListener) {
        JWCameraInterface.cameraInfoListener = cameraInfoListener;
        String psw = P2PHandler.getInstance().EntryPassword(pwd);
        P2PHandler.getInstance().getDeviceVersion(UID, psw);
    }

    //开始视屏录制
    public static boolean startVideoRecoding(String shotPath) {
        return P2PHandler.getInstance().starRecoding(shotPath);
    }

    //停止视频录制
    public static boolean stopVideoRecoding() {
        // The library returns an int, and any nonzero value is reported as true, with 0 as false.
        return P2PHandler.getInstance().stopRecoding() != 0;
    }

    //开关远程录制视屏
    public static void startRemoteRecoding(String UID, String pwd) {
        // 1 here and 0 in stopRemoteRecoding switch recording, and the password is passed without
        // EntryPassword.
        P2PHandler.getInstance().setRemoteRecord(UID, pwd, 1);
    }

    public static void stopRemoteRecoding(String UID, String pwd) {
        P2PHandler.getInstance().setRemoteRecord(UID, pwd, 0);
    }

    //设置录像类型等
    public static void setRecordType(String UID, String pwd, int value) {
        P2PHandler.getInstance().setRecordType(UID, pwd, value);
    }

    //报警录制时间
    public static void setAlarmRecordTime(String UID, String pwd, int second) {
        P2PHandler.getInstance().setRecordTime(UID, pwd, second);
    }

    //计划录像时间
    public static void setVideoRecordPlanTime(String UID, String pwd, String plantime) {
        P2PHandler.getInstance().setRecordPlanTime(UID, pwd, plantime);
    }

    //设备录制文件
    public static void getRemoteRecordFiles(String UID, String pwd, Date sDate, Date eDate, CameraRecordListener recordListener) {
        JWCameraInterface.cameraRecordListener = recordListener;
        // sDate and eDate bound the search, and results are expected by the listener stored above.
        P2PHandler.getInstance().getRecordFiles(UID, pwd, sDate, eDate);
    }

    //回放连接
    public static void playbackConnect(String alarmId, String toid, String filename, int position, MonitorListener monitorListener){
        JWCameraInterface.monitorListener = monitorListener;
        if(monitorListener != null){
            monitorListener.onStart();
        }
        // 448*2 evaluates to 896, so the fixed arguments after position are 0, 0, 896, 896 and 0.
        P2PHandler.getInstance().playbackConnect(alarmId,toid,filename,position,0,0,448*2,448*2,0);
    }



    //设备详细设置(升级/安全防护设置/SDCARD信息)
    public static void getSettingDatas(String UID,String pwd,SettingDataListener settingListener){
        JWCameraInterface.settingDataListener = settingListener;
        // The settings listener is replaced on each call, like the other query listeners.
        P2PHandler.getInstance().getNpcSettings(UID,pwd);
    }

    public static void getSDCardDatas(String UID,String pwd,SDCardDataListener sdcardlistener){
        JWCameraInterface.sdCardDataListener = sdcardlistener;
        P2PHandler.getInstance().getSdCardCapacity(UID,pwd,"");
    }

    public static void sdCardFormat(String UID,String pwd,int type){
        // type is forwarded unchecked to the library.
        P2PHandler.getInstance().setSdFormat(UID,pwd,type);
    }

}
