package com.p2p.core;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the P2P camera SDK stand-in: the cameras of the in-memory world that P2PHandler talks
 * to. Tests and the start command put a camera in the world with add(id, password).
 */
public class CameraRegistry {

    /**
     * Record file names are "disc1/yyyy-MM-dd_HH:mm:ss(T)av", 30 characters: the path, the date,
     * the time, the record type letter (A alarm, M manual, S schedule) and the format.
     */
    static final String RECORD_TIME_FORMAT = "yyyy-MM-dd_HH:mm:ss";

    public static class Camera {
        public final String id;
        public String password;
        public boolean online = true;
        /** 0 disarmed, 1 armed. */
        public int defence = 0;
        /** 0 manual, 1 alarm, 2 schedule. */
        public int recordType = 1;
        /** 0..2, shown as 1..3 minutes. */
        public int alarmRecordTime = 0;
        public String planTime = "08:00-18:00";
        /** 0 wired, 1 Wi-Fi. */
        public int netType = 0;
        public String wifiSsid = "";
        public int sdTotalMB = 7580;
        public int sdFreeMB = 6120;
        public int sdId = 16;
        public boolean recording = false;
        public String version = "13.0.1.23";
        public final List<String> records = new ArrayList<>();
        /** In its Wi-Fi setup mode: it joins the next network that a smart link broadcasts. */
        public boolean awaitingWifi = false;

        Camera(String id, String password) {
            this.id = id;
            this.password = password;
        }

        /**
         * Adds a record file taken at time; type is 'A', 'M' or 'S'. Returns its file name.
         */
        public String addRecord(Date time, char type) {
            SimpleDateFormat format = new SimpleDateFormat(RECORD_TIME_FORMAT, Locale.US);
            String name = "disc1/" + format.format(time) + "(" + type + ")av";
            records.add(name);
            return name;
        }
    }

    private static final Map<String, Camera> cameras = new HashMap<>();

    /**
     * Puts a camera in the world, replacing any camera with the same id, with two alarm records
     * of today (08:00 and 12:30) on its SD card.
     */
    public static synchronized Camera add(String id, String password) {
        Camera camera = new Camera(id, password);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        camera.addRecord(calendar.getTime(), 'A');
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 30);
        camera.addRecord(calendar.getTime(), 'A');
        cameras.put(id, camera);
        return camera;
    }

    /**
     * The cameras waiting for a network (awaitingWifi) join this one: each leaves that mode, goes
     * on Wi-Fi and answers as a camera does, over UDP on loopback to port 57521 (byte 0 is 1, its
     * id little-endian at bytes 16..19).
     */
    public static synchronized void joinWifi(String ssid) {
        for (final Camera camera : cameras.values()) {
            if (camera.awaitingWifi) {
                camera.awaitingWifi = false;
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
                            socket.send(new DatagramPacket(answer, answer.length, InetAddress.getLoopbackAddress(), 57521));
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * What a camera waiting for a network reads from a QR code held before its lens: the network
     * in the text "EnCtYpE_ePyTcNeEsSiD" + ssid + "dIsSeCoDe" + password + "eDoC", which it joins.
     */
    public static void seeQrCode(String text) {
        Matcher network = Pattern.compile("EnCtYpE_ePyTcNeEsSiD(.*)dIsSeCoDe(.*)eDoC").matcher(text);
        if (network.matches()) {
            joinWifi(network.group(1));
        }
    }

    /**
     * The camera with this id, or null.
     */
    public static synchronized Camera get(String id) {
        if (id == null) {
            return null;
        }
        return cameras.get(id);
    }
}
