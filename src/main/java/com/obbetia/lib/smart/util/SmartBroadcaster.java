/*
 * Packs gateway, device, scene and door-lock callbacks into Intents with fixed action strings and
 * extras, then broadcasts them through the given Context. Each method builds its own Intent, and
 * no state is shared between calls. Only sendGatewayInfo and sendDoorLockData limit the broadcast
 * to the caller's own package with setPackage.
 */
package com.obbetia.lib.smart.util;

import android.content.Context;
import android.content.Intent;

import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GatewayInfo;
import com.eltezo.zllctl.SenceInfo;
import com.eltezo.zllctl.util.Tool;

public class SmartBroadcaster {

    public static void sendGatewayInfo(Context context, byte[] ver,byte[] snid,byte[] uname,byte[] passwd,byte devSum,byte groupSum,byte timerSum,byte sceneSum,byte taskSum) {
        Intent intent = new Intent();
        intent.setAction("com.feibi.callback.getGateWayInfo");
        GatewayInfo gw = new GatewayInfo();

        // If decoding throws, the fields after the failing one stay unset, but the counts below
        // are still filled in and the broadcast still goes out.
        try {
            gw.ver = new String(ver,"utf-8");
            gw.snid = new String(snid,"utf-8");
            gw.uname = new String(uname,"utf-8");
            gw.passwd = new String(passwd,"utf-8");
        }catch (Exception e) {
            e.printStackTrace();
        }
        gw.DevSum = devSum;
        gw.GroupSum = groupSum;
        gw.TimerSum = timerSum;
        gw.SceneSum = sceneSum;
        gw.TaskSum = taskSum;
        intent.putExtra("key-gatewayinfo",gw);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendNewDevice(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent();
        intent.setAction("com.feibi.callback.newDevice");
        intent.putExtra("key-devices", deviceInfo);
        context.sendBroadcast(intent);
    }

    public static void sendArriveReport(Context context, int id, int type, char status, char battery) {
        // Status and battery arrive as chars and are narrowed to short for the DeviceInfo
        // constructor.
        DeviceInfo dinfo = new DeviceInfo(id, type, (short) status, (short) battery);
        Intent intent = new Intent();
        intent.setAction("com.feibi.callback.arriveReport");
        intent.putExtra("key-updateData", dinfo);
        context.sendBroadcast(intent);
    }

    public static void sendDeviceState(Context context, int type, int uId) {
        DeviceInfo dinfo = new DeviceInfo();
        dinfo.setUId(uId);
        dinfo.setDeviceState((byte) type);
        Intent intent = new Intent();
        intent.setAction("com.feibi.callback.getDeviceState");
        intent.putExtra("key-updateData", dinfo);
        context.sendBroadcast(intent);
    }

    public static void sendNewScene(Context context, short sceneId, String sceneName) {
        Intent intent = new Intent();
        intent.setAction("com.feibi.callback.newSence");
        // The scene id is passed as its decimal string, and the third argument is fixed at -1.
        SenceInfo mSceneInfo = new SenceInfo(sceneId + "", sceneName, -1);
        intent.putExtra("key-senceInfo", mSceneInfo);
        context.sendBroadcast(intent);
    }

    /**
     * Decodes a door-lock payload into a way code, a seconds value, a flag and a card number.
     * Three payload forms are recognised; any other payload, or one of two bytes or fewer, is
     * broadcast with every value at zero.
     */
    public static void sendDoorLockData(Context context, int uid, byte[] data, char type, char address) {
        int second = 0;
        Intent intent = new Intent();
        int dataf = 0, cardNum = 0, flag = 0;
        int userId = uid;
        intent.putExtra("extra_uid", userId);

        // When the second byte is 0x20, the third byte is the way code. The fourth and fifth
        // bytes, if present, give the seconds and the card number.
        if (data.length > 2 && data[1] == 0x20) {
            dataf = data[2];
            if (data.length > 3) {
                second = data[3];
            }
            if (data.length > 4) {
                cardNum = data[4];
            }
        } else if (data.length > 2 && data[0] == 0x02) {
            flag = data[2];
            if (flag == 0) {
                second = data[1] + 1;
            }
            dataf = 0x0F;
        } else if (data.length > 2 && data[0] == 0x04) {
            intent.putExtra("extra_way", 0x04);
            intent.putExtra("extra_data", (int) data[2]);
            intent.setAction("com.feibi.callback.update.door.lock.data");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            return;
        }
        // The way code and seconds are packed into the last two bytes of a four-byte array and
        // turned into one int for the "extra_data" extra.
        byte[] data2 = {0, 0, (byte) dataf, (byte) second};
        intent.putExtra("extra_data", Tool.BytesToInt(data2));
        intent.putExtra("extra_way", dataf);
        intent.putExtra("extra_flag", flag);
        intent.putExtra("extra_cardNum", cardNum);
        intent.setAction("com.feibi.callback.update.door.lock.data");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
