/*
 * Shows a QR code carrying the Wi-Fi name and password from the incoming CameraWifiBean. Meanwhile
 * a background thread waits for one UDP datagram on port 57521. A datagram whose first byte is 1
 * becomes a contact id, a flag and the last part of the sender's address. These are posted as
 * message 12, and handleMessage then opens CameraAddActivity and finishes. The socket field is
 * shared by the listener thread and onDestroy, which hold the activity's monitor while binding and
 * closing.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CameraWifiBean;
import com.obbetia.zhikong.util.ToastUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * 扫码配网：显示二维码并监听摄像机的广播
 */
@ActivityConfig(
		layoutId = R.layout.activity_camera_add_core_ready,
		fullScreen = false,
		showTitleBar = true,
		titleId = R.string.device_camera_add_core_wait,
		leftIconId = R.drawable.selector_back
)
public class CameraAddCoreReadyActivity extends BaseActivity {
    private Button hearButton;
    private ImageView coreImage;
    private LinearLayout norHearLayout;
    private DatagramSocket socket = null;
    /**
     * UDP port the listener binds; while another screen still holds it, the bind fails and the
     * listener shows its failure toast.
     */
    public int port = 57521;  //监听的端口
    private AlertDialog dialog;
    private CameraWifiBean wifiBean;
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Message 12 is posted by the listener thread with the parsed reply in its Bundle.
            case 12:
                Bundle data = msg.getData();
                onConfigSuccess(data.getString("contactId"), data.getString("frag"), data.getString("ipFlag"));
                handler.removeMessages(21);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the bean is already set if the base class builds the views
        // and data during that call.
        CameraAddCoreReadyActivity.this.wifiBean = (CameraWifiBean) getIntent().getSerializableExtra("wifiBean");
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initViews() {
        hearButton = (Button) findViewById(R.id.btn_hear);
        coreImage = (ImageView) findViewById(R.id.img_core);
        norHearLayout = (LinearLayout) findViewById(R.id.ll_nor_hear);
    }

    @Override
    protected void initData() {
        // generateQrCode needs a non-null wifiBean, since it reads the SSID and password from it.
        startListening();
        generateQrCode(wifiBean.getSsid(), wifiBean.getPassword());
        // Lets the user continue to CameraAddActivity with the same bean without waiting for the
        // camera's datagram.
        hearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CameraAddCoreReadyActivity.this, CameraAddActivity.class);
                intent.putExtra("wifiBean", CameraAddCoreReadyActivity.this.wifiBean);
                startActivity(intent);
            }
        });
        norHearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraAddCoreReadyActivity.this.showConnectDialog();
            }
        });
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Shares the lock with the listener's bind step. Either the socket already exists and is
        // closed here, which makes a blocked receive throw, or the listener checks isDestroyed
        // afterwards and never binds.
        synchronized (this) {
            DatagramSocket s = socket;
            if (s != null) {
                s.close();
            }
        }
        super.onDestroy();
    }

    //加密字符串规则 :EnCtYpE_ePyTcNeEsSiD + SSID + dIsSeCoDe + PASSWORD + eDoC
    private void generateQrCode(String ssid, String ps) {
        // For SSID Home and password 1234 the encoded text is
        // EnCtYpE_ePyTcNeEsSiDHomedIsSeCoDe1234eDoC.
        String content = "EnCtYpE_ePyTcNeEsSiD" + ssid + "dIsSeCoDe" + ps + "eDoC";
        Bitmap brand = BitmapFactory.decodeResource(getResources(), R.drawable.icon_as_logo);
        // Renders a 500 by 500 pixel code with the logo bitmap placed on it.
        Bitmap bitmap = CodeUtils.createImage(content, 500, 500, brand);
        coreImage.setImageBitmap(bitmap);
    }

    /**
     * One-shot listener. It takes a single datagram, then always closes the socket. Any exception
     * ends the thread with no retry; unless the screen is gone, the user is told that no reply can
     * be heard.
     */
    private void startListening() {
        new Thread() {
            @Override
            public void run() {
                // The buffer is 1024 bytes; a longer datagram is cut to this size, and a shorter
                // one leaves the rest of the buffer zero.
                byte[] message = new byte[1024];
                try {
                    synchronized (CameraAddCoreReadyActivity.this) {
                        if (isDestroyed()) {
                            return;
                        }
                        socket = new DatagramSocket(CameraAddCoreReadyActivity.this.port);
                    }
                    socket.setBroadcast(true);
                    DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
                    // Blocks until one datagram arrives or the socket is closed from onDestroy.
                    socket.receive(datagramPacket);
                    String ip = String.valueOf(datagramPacket.getAddress());
                    byte[] data = datagramPacket.getData();
                    // getData returns the whole buffer, so fields sit at fixed offsets: contact id
                    // in bytes 16 to 19 and the flag in bytes 24 to 27, both little-endian.
                    int contactid = readIntLE(data, 16);
                    int frag = readIntLE(data, 24);
                    // Only a datagram with first byte 1 is reported; any other leaves the screen
                    // as it is, and the thread still ends.
                    if (data[0] == 1) {
                        String ipFlag;
                        ipFlag = ip.substring(ip.lastIndexOf(".") + 1, ip.length());

                        Message msg = new Message();
                        msg.what = 12;
                        Bundle bundle = new Bundle();
                        bundle.putString("contactId", String.valueOf(contactid));
                        bundle.putString("frag", String.valueOf(frag));
                        bundle.putString("ipFlag", ipFlag);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A bind that fails, as when another listener still holds the port, means no
                    // reply can arrive. Closing the socket at destroy also lands here, silently.
                    if (!isDestroyed()) {
                        ToastUtils.showToast(getString(R.string.device_camera_add_listen_fail));
                    }
                } finally {

                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                }
            }

        }.start();
    }

    /**
     * Assembles four bytes low byte first; masking with 0xff stops sign extension. Bytes 0x39 0x30
     * 0x00 0x00 give 0x3039, which is 12345.
     */
    public int readIntLE(byte[] data, int offset) {
        return (int) (data[offset] & 0xff) | (int) (data[offset + 1] & 0xff) << 8
                | (int) (data[offset + 2] & 0xff) << 16
                | (int) (data[offset + 3] & 0xff) << 24;
    }

    /**
     * Only the contact id goes on, under the extra key containId, and the screen then finishes so
     * back does not return to it.
     */
    private void onConfigSuccess(String contactid, String fragl, String ipflag) {
        ToastUtils.showToast(getString(R.string.base_config_success) + " : " + contactid);
        Intent intent = new Intent(this, CameraAddActivity.class);
        intent.putExtra("containId", contactid);
        startActivity(intent);
        finish();
    }
    private void showConnectDialog() {
        dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_v2_connect_net, null);
        ImageView img_diss = (ImageView) view.findViewById(R.id.img_diss);
        img_diss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the dialog fills the window; the transparent ColorDrawable lets
        // the inflated layout draw its own background.
        lp.width = -1;
        lp.height = -1;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setView(view);
        dialog.show();
    }
}
