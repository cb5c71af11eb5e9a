// Stand-in for the MediaTek Elian smart-connection library (not served): it would broadcast the
// Wi-Fi name and password for a camera to pick up. Here a camera of the P2P stand-in that waits for
// a network (CameraRegistry, awaitingWifi) joins it and answers as a camera does, over UDP on
// loopback to port 57521: byte 0 is 1, its id little-endian at bytes 16..19.
package com.mediatek.elian;

import com.p2p.core.CameraRegistry;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ElianNative {

    private static final int ANSWER_PORT = 57521;

    public int InitSmartConnection(String target, int flagA, int flagB) {
        return 0;
    }

    public int StartSmartConnection(final String ssid, String password, String custom, byte authMode) {
        for (final CameraRegistry.Camera camera : CameraRegistry.takeAwaitingWifi()) {
            camera.wifiSsid = ssid;
            camera.netType = 1;
            new Thread() {
                @Override
                public void run() {
                    byte[] answer = new byte[32];
                    answer[0] = 1;
                    int id = Integer.parseInt(camera.id);
                    for (int i = 0; i < 4; i++) {
                        answer[16 + i] = (byte) (id >> (8 * i));
                    }
                    try (DatagramSocket socket = new DatagramSocket()) {
                        Thread.sleep(200);
                        socket.send(new DatagramPacket(answer, answer.length, InetAddress.getLoopbackAddress(), ANSWER_PORT));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }.start();
        }
        return 0;
    }

    public int StopSmartConnection() {
        return 0;
    }
}
