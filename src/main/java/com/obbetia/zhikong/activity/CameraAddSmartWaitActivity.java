/*
 * Runs the smart-config step. Two seconds after start it broadcasts the Wi-Fi name and password
 * through ElianNative, while a thread waits for one UDP reply on port 57521. Every step goes
 * through handleMessage: 21 starts broadcasting, 22 stops it, 12 carries a parsed reply and opens
 * CameraAddActivity, and 11 swaps the loading view for the failure view. Each start arms a 30
 * second timer that stops broadcasting and queues another 21 three seconds later; that second 21
 * gives up. The socket and the running flag are shared with the listener thread under the
 * activity's monitor.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mediatek.elian.ElianNative;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CameraWifiBean;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 配置摄像机
 */

@ActivityConfig(
		layoutId = R.layout.activity_camera_add_wait,
		fullScreen = false,
		showTitleBar = true,
		titleId = R.string.device_camera_add_wait,
		leftIconId = R.drawable.selector_back
)
public class CameraAddSmartWaitActivity extends BaseActivity {
    private Button hearButton;
    private RelativeLayout loadingLayout;
    private RelativeLayout failLayout;
    private ImageView icon;
    private ElianNative elianNative;
    /**
     * Cleared by closeSocket; the listener checks it under the lock before binding, so once it is
     * false no new socket is opened.
     */
    private boolean running = true;
    public int port = 57521;
    private DatagramSocket socket = null;
    private boolean searching = false;
    /**
     * True while no ElianNative broadcast is active; onPause uses it to decide whether one must be
     * stopped.
     */
    private boolean idle = true;
    private CameraWifiBean wifiBean;
    private Timer timer;
    /**
     * Counts 21 messages since the last give-up; the second one shows failure instead of
     * broadcasting.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wifiBean = (CameraWifiBean) getIntent().getSerializableExtra("wifiBean");
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 11:
                showLoadingState(false);
                break;
            case 12:
                Bundle data = msg.getData();
                onConfigSuccess(data.getString("contactId"), data.getString("frag"), data.getString("ipFlag"));
                // A reply ends the flow, so a queued restart must not fire.
                handler.removeMessages(21);
                break;
            case 21:
                startSmartConnect(wifiBean.getSsid(), wifiBean.getPassword(), wifiBean.getPwdType());
                break;
            case 22:
                stopSmartConnection();
                break;
        }
    }


    @Override
    protected void initViews() {
        hearButton = (Button) findViewById(R.id.btn_hear);
        icon = (ImageView) findViewById(R.id.img_config_icon1);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        failLayout = (RelativeLayout) findViewById(R.id.rl_fail);

    }

    @Override
    protected void initData() {
        elianNative = new ElianNative();
        startListening();
        showLoadingState(true);
        // The listener is already running when broadcasting starts two seconds later.
        handler.sendEmptyMessageDelayed(21, 2000);
    }


    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the broadcast; the timer is not cancelled here and may still
        // post 22 and 21.
        if (!idle) {
            stopSmartConnection();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the socket makes a blocked receive throw, which ends the listener; cancelling
        // the timer and removing 21 keeps a restart from being queued from here on.
        closeSocket();
        scheduleTimeout(true);
        handler.removeMessages(21);
        AnimationDrawable drawable = (AnimationDrawable) icon.getDrawable();
        if (drawable != null && drawable.isRunning()) {
            drawable.stop();
        }
    }

    /**
     * 开始智能配置
     */
    private void startSmartConnect(String ssid, String password, byte pwdType) {
        // The first 21 from initData makes the count 1 and starts broadcasting. The 21 the timer
        // queues makes it 2, so message 11 shows the failure view and the count returns to 0.
        retryCount++;
        if (retryCount >= 2) {
            handler.sendEmptyMessage(11);
            retryCount = 0;
        } else {
            showLoadingState(true);
            this.idle = false;
            elianNative.InitSmartConnection(null, 1, 1);
            elianNative.StartSmartConnection(ssid, password, "", pwdType);
            scheduleTimeout(false);
        }
    }

    /**
     * Always cancels the current timer; with reset false it then arms one that, 30000 ms later,
     * posts 22 and then 21 three seconds after that. A cancelled Timer cannot schedule again,
     * hence a new one each time.
     */
    private void scheduleTimeout(boolean reset) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if(!reset) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the timer's own thread, so it only posts messages and
                    // leaves the work to handleMessage.
                    handler.sendEmptyMessage(22);
                    handler.sendEmptyMessageDelayed(21, 3000);
                }
            }, 30000);
        }
    }

    /**
     * 关闭智能配置
     */
    private void stopSmartConnection() {
        // Does nothing before initData has created the ElianNative object.
        if (elianNative != null) {
            elianNative.StopSmartConnection();
            idle = true;
        }
    }

    private void startListening() {
        new Thread() {
            @Override
            public void run() {
                byte[] message = new byte[1024];
                try {
                    synchronized (CameraAddSmartWaitActivity.this) {
                        if (!running) {
                            return;
                        }
                        // Binds under the same lock as closeSocket, so destroy either closes this
                        // socket or stops the bind beforehand.
                        socket = new DatagramSocket(port);
                    }
                    socket.setBroadcast(true);
                    DatagramPacket datagramPacket = new DatagramPacket(message,
                            message.length);
                    socket.receive(datagramPacket);
                    LogUtil.logDebug("ZM", "datagramSocket.receive");
                    String ip = String.valueOf(datagramPacket.getAddress());
                    byte[] data = datagramPacket.getData();
                    // Contact id from bytes 16 to 19 and the flag from bytes 24 to 27 of the
                    // buffer, both little-endian.
                    int contactid = readIntLE(data, 16);
                    int frag = readIntLE(data, 24);

                    if (data[0] == 1) {
                        String ipFlag = ip.substring(ip.lastIndexOf(".") + 1,
                                ip.length());
                        Message msg = new Message();
                        msg.what = 12;
                        Bundle bundle = new Bundle();
                        bundle.putString("contactId", String.valueOf(contactid));
                        bundle.putString("frag", String.valueOf(frag));
                        bundle.putString("ipFlag", ipFlag);
                        msg.setData(bundle);
                        handler.sendMessage(msg);

                    } else {
                        // Any datagram whose first byte is not 1 ends listening and shows the
                        // failure view.
                        handler.sendEmptyMessage(11);
                    }
                } catch (Exception e) {
                    // A failed bind, or the close from onDestroy, also ends here.
                    handler.sendEmptyMessage(11);
                } finally {
                    synchronized (CameraAddSmartWaitActivity.this) {
                        // closeSocket also clears running, so the listener runs once per activity;
                        // a later startListening on this instance would return without binding.
                        closeSocket();
                        if (socket != null) {
                            socket.close();
                            socket = null;
                        }
                    }
                }
            }

        }.start();
    }

    public int readIntLE(byte[] data, int offset) {
        return (int) (data[offset] & 0xff) | (int) (data[offset + 1] & 0xff) << 8
                | (int) (data[offset + 2] & 0xff) << 16
                | (int) (data[offset + 3] & 0xff) << 24;
    }

    private synchronized void closeSocket() {
        running = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * 配置成功
     */
    private void onConfigSuccess(String contactid, String fragl, String ipflag) {
        // The timer is cancelled so it cannot post 22 and 21 after this screen has moved on.
        scheduleTimeout(true);
        ToastUtils.showToast(getString(R.string.base_config_success) + " : " + contactid);
        Intent intent = new Intent(this, CameraAddActivity.class);
        intent.putExtra("containId", contactid);
        startActivity(intent);
        finish();
    }

    /**
     * 是否加载界面
     */
    private void showLoadingState(boolean b) {
        // true shows the loading view and starts the animation, false shows the failure view and
        // stops it; the isRunning checks keep start and stop from repeating.
        if (b) {
            failLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) icon.getDrawable();
            if (drawable != null && !drawable.isRunning()) {
                drawable.start();
            }
        } else {
            loadingLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) icon.getDrawable();
            if (drawable != null && drawable.isRunning()) {
                drawable.stop();
            }
        }
    }

    /**
     * Lets the user continue without a reply: cancels the timer and opens CameraAddActivity with
     * no contact id received from the camera.
     */
    public void hasHear(View v) {
        scheduleTimeout(true);
        Intent intent = new Intent(this, CameraAddActivity.class);
        intent.putExtra("containId", "");
        startActivity(intent);
        finish();
    }

    public void refresh(View v) {
        // Broadcasts a finish request tagged with the ready screen's simple name, then closes
        // itself.
        Intent addFinish = new Intent("action.base.finish.with.tag");
        addFinish.putExtra("tag", CameraAddSmartReadyActivity.class.getSimpleName());
        sendBroadcast(addFinish);

        finish();
    }

    public void cancle(View v) {
        // Sends two tagged finish requests, for the Wi-Fi selection screen and the ready screen,
        // then closes itself, leaving the flow.
        Intent wiFiFinish = new Intent("action.base.finish.with.tag");
        wiFiFinish.putExtra("tag", CameraWiFiSelectActivity.class.getSimpleName());
        sendBroadcast(wiFiFinish);

        Intent addFinish = new Intent("action.base.finish.with.tag");
        addFinish.putExtra("tag", CameraAddSmartReadyActivity.class.getSimpleName());
        sendBroadcast(addFinish);

        finish();
    }
}
