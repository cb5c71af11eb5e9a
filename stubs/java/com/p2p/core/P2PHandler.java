package com.p2p.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.p2p.core.P2PInterface.IP2P;
import com.p2p.core.P2PInterface.ISetting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the P2P camera SDK's entry point (P2PHandler), talking to the in-memory cameras of
 * CameraRegistry instead of the network.
 * <p>
 * Every answer is posted on the main looper after a short delay, to the IP2P / ISetting sinks
 * given to p2pInit. A settings request gets its ACK first (9997 accepted, 9998 unknown or offline
 * camera, 9999 wrong password) and its result only after 9997. A live call also sends the call
 * state broadcasts com.yoosee.P2P_ACCEPT / P2P_READY / P2P_REJECT / RET_P2PDISPLAY that the live
 * view listens to. Answers tell the camera's state at the time of the request; changes are made
 * at the request.
 */
public class P2PHandler {

    public static final int ACK_OK = 9997;
    public static final int ACK_NET_ERROR = 9998;
    public static final int ACK_PASSWORD_ERROR = 9999;

    /** Reject reasons given to IP2P.vReject (0..15). */
    public static final int REASON_PASSWORD_ERROR = 0;
    public static final int REASON_OFFLINE = 1;
    public static final int REASON_NO_FILE = 2;

    private static final long DELAY = 100;

    private static P2PHandler instance;

    private Context context;
    private IP2P p2pListener;
    private ISetting settingListener;
    private String userId;
    private int lastMsgId = 0;
    private int videoMode;
    private String screenShotDir;
    private String screenShotName;

    // The one call or playback in progress. Each new connect, reject or finish starts a new
    // session, and steps posted for an older session are dropped.
    private int session = 0;
    private String callId;
    private boolean live;
    private boolean ready;
    private boolean playing;
    private boolean displayed;

    public static synchronized P2PHandler getInstance() {
        if (instance == null) {
            instance = new P2PHandler();
        }
        return instance;
    }

    /**
     * Replaces any earlier sinks, so nothing is delivered twice.
     */
    public void p2pInit(Context context, IP2P p2pListener, ISetting settingListener) {
        this.context = context;
        this.p2pListener = p2pListener;
        this.settingListener = settingListener;
    }

    public int p2pConnect(String userId, int session1, int session2, int code1, int code2) {
        this.userId = userId;
        return 1;
    }

    public void p2pDisconnect() {
        userId = null;
    }

    /**
     * The stand-in cameras keep their passwords as given, so the converted password is the same
     * text; both forms are accepted.
     */
    public String EntryPassword(String password) {
        return password;
    }

    // ---------------------------------------------------------------- calls and playback

    public void call(String myId, String password, boolean isOutCall, int callType, String cameraId,
                     String userData, String pushMessage, int videoMode, String cameraId2) {
        connect(cameraId, password, null, true);
    }

    public void playbackConnect(String cameraId, String password, String fileName, int position,
                                int i1, int i2, int width, int height, int i3) {
        connect(cameraId, password, fileName, false);
    }

    /**
     * 1 live, 2 playback. The picture shows once the connection is ready.
     */
    public void openAudioAndStartPlaying(int type) {
        playing = true;
        showVideo();
    }

    /**
     * Ends the live call silently; its pending steps are dropped.
     */
    public void reject() {
        if (live) {
            endSession();
        }
    }

    /**
     * Ends the playback silently; its pending steps are dropped.
     */
    public void finish() {
        if (!live) {
            endSession();
        }
    }

    public void setVideoMode(int mode) {
        videoMode = mode;
    }

    public void setScreenShotpath(String dir, String name) {
        screenShotDir = dir;
        screenShotName = name;
    }

    public boolean starRecoding(String path) {
        return true;
    }

    public int stopRecoding() {
        return 1;
    }

    private void connect(final String cameraId, String password, String fileName, final boolean isLive) {
        final int current = ++session;
        callId = cameraId;
        live = isLive;
        ready = false;
        displayed = false;

        CameraRegistry.Camera camera = CameraRegistry.get(cameraId);
        final int reason;
        if (camera == null || !camera.online) {
            reason = REASON_OFFLINE;
        } else if (!passwordMatches(camera, password)) {
            reason = REASON_PASSWORD_ERROR;
        } else if (fileName != null && !camera.records.contains(fileName)) {
            reason = REASON_NO_FILE;
        } else {
            reason = -1;
        }

        if (reason >= 0) {
            postStep(current, new Runnable() {
                @Override
                public void run() {
                    if (p2pListener != null) {
                        p2pListener.vReject(cameraId, reason, 0, 0);
                    }
                    if (isLive) {
                        Intent intent = new Intent("com.yoosee.P2P_REJECT");
                        intent.putExtra("error", rejectText(reason));
                        intent.putExtra("reason_code", reason);
                        broadcast(intent);
                    }
                }
            }, DELAY);
            return;
        }

        postStep(current, new Runnable() {
            @Override
            public void run() {
                // type 1, scale 0: the picture of the stand-in cameras
                if (p2pListener != null) {
                    p2pListener.vAccept(1, 0);
                }
                if (isLive) {
                    Intent intent = new Intent("com.yoosee.P2P_ACCEPT");
                    intent.putExtra("type", new int[]{1, 0});
                    broadcast(intent);
                }
            }
        }, DELAY);
        postStep(current, new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (p2pListener != null) {
                    p2pListener.vConnectReady();
                }
                if (isLive) {
                    broadcast(new Intent("com.yoosee.P2P_READY"));
                }
                showVideo();
            }
        }, 2 * DELAY);
    }

    /**
     * Shows the picture once the connection is ready and playing was asked for; P2PView's
     * sendStartBrod asks too. It is shown once per session.
     */
    void showVideo() {
        if (!ready || !playing || displayed) {
            return;
        }
        displayed = true;
        final boolean isLive = live;
        postStep(session, new Runnable() {
            @Override
            public void run() {
                if (p2pListener != null) {
                    p2pListener.vRetPostFromeNative(10, 0, 0, 0, "");
                }
                if (isLive) {
                    broadcast(new Intent("com.yoosee.RET_P2PDISPLAY"));
                }
            }
        }, DELAY);
    }

    boolean isDisplaying() {
        return displayed;
    }

    String getCallId() {
        return callId;
    }

    String getScreenShotDir() {
        return screenShotDir;
    }

    String getScreenShotName() {
        return screenShotName;
    }

    private void endSession() {
        session++;
        callId = null;
        ready = false;
        playing = false;
        displayed = false;
    }

    private String rejectText(int reason) {
        if (reason == REASON_PASSWORD_ERROR) {
            return "密码错误";
        } else if (reason == REASON_NO_FILE) {
            return "录像文件不存在";
        }
        return "设备不在线";
    }

    // ---------------------------------------------------------------- settings

    public void getDefenceStates(final String contactId, String password) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        final int defence = ack == ACK_OK ? camera.defence : 0;
        post(new Runnable() {
            @Override
            public void run() {
                if (settingListener == null) {
                    return;
                }
                settingListener.ACK_vRetGetDefenceStates(contactId, msgId, ack);
                if (ack == ACK_OK) {
                    settingListener.vRetGetRemoteDefenceResult(contactId, defence);
                }
            }
        });
    }

    /**
     * The result is a code, 0 = done, not the new state.
     */
    public void setRemoteDefence(final String contactId, String password, int value) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        if (ack == ACK_OK) {
            camera.defence = value;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (settingListener == null) {
                    return;
                }
                settingListener.ACK_vRetSetRemoteDefence(contactId, msgId, ack);
                if (ack == ACK_OK) {
                    settingListener.vRetSetRemoteDefenceResult(contactId, 0);
                }
            }
        });
    }

    public void getNpcSettings(final String contactId, String password) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        // the answer tells the state at the time of the request
        final int recordType = ack == ACK_OK ? camera.recordType : 0;
        final int alarmRecordTime = ack == ACK_OK ? camera.alarmRecordTime : 0;
        final String planTime = ack == ACK_OK ? camera.planTime : null;
        final int netType = ack == ACK_OK ? camera.netType : 0;
        final int defence = ack == ACK_OK ? camera.defence : 0;
        post(new Runnable() {
            @Override
            public void run() {
                if (settingListener == null) {
                    return;
                }
                settingListener.ACK_vRetGetNpcSettings(contactId, msgId, ack);
                if (ack == ACK_OK) {
                    settingListener.vRetGetRecordTypeResult(recordType);
                    settingListener.vRetGetRecordTimeResult(alarmRecordTime);
                    settingListener.vRetGetRecordPlanTimeResult(planTime);
                    settingListener.vRetGetNetTypeResult(netType);
                    settingListener.vRetGetRemoteDefenceResult(contactId, defence);
                }
            }
        });
    }

    public void setRecordType(String contactId, String password, int type) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        if (ack == ACK_OK) {
            camera.recordType = type;
        }
        answer(msgId, ack, (setting, id, a) -> setting.ACK_vRetSetNpcSettingsRecordType(id, a),
                setting -> setting.vRetSetRecordTypeResult(0));
    }

    public void setRecordTime(String contactId, String password, int time) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        if (ack == ACK_OK) {
            camera.alarmRecordTime = time;
        }
        answer(msgId, ack, (setting, id, a) -> setting.ACK_vRetSetNpcSettingsRecordTime(id, a),
                setting -> setting.vRetSetRecordTimeResult(0));
    }

    /**
     * planTime is "HH:mm-HH:mm".
     */
    public void setRecordPlanTime(String contactId, String password, String planTime) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        if (ack == ACK_OK) {
            camera.planTime = planTime;
        }
        answer(msgId, ack, (setting, id, a) -> setting.ACK_vRetSetNpcSettingsRecordPlanTime(id, a),
                setting -> setting.vRetSetRecordPlanTimeResult(0));
    }

    /**
     * Answers (total MB, free MB, SD card id, state 1).
     */
    public void getSdCardCapacity(String contactId, String password, String unused) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        final int total = ack == ACK_OK ? camera.sdTotalMB : 0;
        final int free = ack == ACK_OK ? camera.sdFreeMB : 0;
        final int sdId = ack == ACK_OK ? camera.sdId : 0;
        answer(msgId, ack, (setting, id, a) -> setting.ACK_vRetGetSDCard(id, a),
                setting -> setting.vRetGetSdCard(total, free, sdId, 1));
    }

    /**
     * Answers 80 formatted, 82 no card with this id, 103 recording.
     */
    public void setSdFormat(String contactId, String password, int sdId) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        int code = 0;
        if (ack == ACK_OK) {
            if (sdId != camera.sdId) {
                code = 82;
            } else if (camera.recording) {
                code = 103;
            } else {
                camera.records.clear();
                camera.sdFreeMB = camera.sdTotalMB;
                code = 80;
            }
        }
        final int result = code;
        answer(msgId, ack, (setting, id, a) -> setting.ACK_vRetSdFormat(id, a),
                setting -> setting.vRetSdFormat(result));
    }

    /**
     * Answers the names of the records taken in [start, end), newest first.
     */
    public void getRecordFiles(String contactId, String password, Date start, Date end) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        final List<String> names = new ArrayList<>();
        if (ack == ACK_OK) {
            SimpleDateFormat format = new SimpleDateFormat(CameraRegistry.RECORD_TIME_FORMAT, Locale.US);
            for (String name : camera.records) {
                try {
                    Date time = format.parse(name.substring(6, 25));
                    if (!time.before(start) && time.before(end)) {
                        names.add(name);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(names, Collections.<String>reverseOrder());
        }
        answer(msgId, ack, (setting, id, a) -> setting.ACK_vRetGetRecordFileList(id, a),
                setting -> setting.vRetGetRecordFiles(names.toArray(new String[names.size()]), (byte) 0, (byte) 0));
    }

    /**
     * Moves the camera to the Wi-Fi network ssid; only the ACK answers.
     */
    public void setWifi(String contactId, String password, int type, String ssid, String wifiPassword) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        if (ack == ACK_OK) {
            camera.wifiSsid = ssid;
            camera.netType = 1;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (settingListener != null) {
                    settingListener.ACK_vRetSetWifi(msgId, ack);
                }
            }
        });
    }

    /**
     * 0 wired, 1 Wi-Fi.
     */
    public void setNetType(String contactId, String password, int type) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        if (ack == ACK_OK) {
            camera.netType = type;
        }
        answer(msgId, ack, (setting, id, a) -> setting.ACK_vRetSetNpcSettingsNetType(id, a),
                setting -> setting.vRetSetNetTypeResult(0));
    }

    /**
     * 1 starts, 0 stops recording to the camera's SD card.
     */
    public void setRemoteRecord(String contactId, String password, int value) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        if (ack == ACK_OK) {
            camera.recording = value == 1;
        }
        answer(msgId, ack, (setting, id, a) -> setting.ACK_vRetSetRemoteRecord(id, a),
                setting -> setting.vRetSetRemoteRecordResult(0));
    }

    public void getDeviceVersion(String contactId, String password) {
        CameraRegistry.Camera camera = CameraRegistry.get(contactId);
        final int ack = ack(camera, password);
        final int msgId = nextMsgId();
        final String version = ack == ACK_OK ? camera.version : null;
        answer(msgId, ack, (setting, id, a) -> setting.ACK_vRetGetDeviceVersion(id, a),
                setting -> setting.vRetGetDeviceVersion(1, version, 1, 2, 3));
    }

    // ---------------------------------------------------------------- helpers

    private int ack(CameraRegistry.Camera camera, String password) {
        if (camera == null || !camera.online) {
            return ACK_NET_ERROR;
        }
        if (!passwordMatches(camera, password)) {
            return ACK_PASSWORD_ERROR;
        }
        return ACK_OK;
    }

    private boolean passwordMatches(CameraRegistry.Camera camera, String password) {
        if (password == null || camera.password == null) {
            return false;
        }
        return password.equals(camera.password) || password.equals(EntryPassword(camera.password));
    }

    private int nextMsgId() {
        lastMsgId++;
        return lastMsgId;
    }

    private void post(Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, DELAY);
    }

    private void postStep(final int forSession, final Runnable step, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (forSession == session) {
                    step.run();
                }
            }
        }, delay);
    }

    private void broadcast(Intent intent) {
        Context target = context != null ? context : MediaPlayer.mContext;
        if (target != null) {
            target.sendBroadcast(intent);
        }
    }

    /** A call on the settings sink: an ACK with the request's message id, or a result. */
    private interface AckCall {
        void on(ISetting setting, int msgId, int ack);
    }

    private interface ResultCall {
        void on(ISetting setting);
    }

    /**
     * Posts the answer to a settings request: its ACK, then its result only when the camera
     * accepted the request.
     */
    private void answer(final int msgId, final int ack, final AckCall ackCall, final ResultCall result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (settingListener == null) {
                    return;
                }
                ackCall.on(settingListener, msgId, ack);
                if (ack == ACK_OK) {
                    result.on(settingListener);
                }
            }
        });
    }
}
