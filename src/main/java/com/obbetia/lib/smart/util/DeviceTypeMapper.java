/*
 * Classifies a device from the gateway library into one of the DeviceType values, using its device
 * id, zone type and profile id. Checks run in a fixed order, and the first match decides the
 * result. A device that matches no rule yields null.
 */
package com.obbetia.lib.smart.util;

import com.eltezo.zllctl.DeviceInfo;
import com.obbetia.lib.smart.device.DeviceType;

import java.math.BigInteger;

public class DeviceTypeMapper {

    public static DeviceType getDeviceType(DeviceInfo deviceInfo) {
        DeviceType retDT = null;
        short devId = deviceInfo.getDeviceId();
        int zonetype = deviceInfo.getZoneType();
        short profileId = deviceInfo.getProfileId();
        // Negative zone types are turned into their low 16 bits as an unsigned value. For example,
        // -32767 gives hex "ffff8001", which is cut to "8001" and becomes 0x8001, the value the CO
        // check compares against.
        if (zonetype < 0) {
            String tempzoomId = Integer.toHexString(zonetype);
            if (tempzoomId.length() == 8) {
                tempzoomId = tempzoomId.substring(4);
            }
            BigInteger tempId = new BigInteger(tempzoomId, 16);
            zonetype = tempId.intValue();    // 有符号转无符号
        }
        // Order matters here: a 0x0402 device is tested for zone types 13 and 21 before the CO
        // case.
        if (devId == 0x0302) {
            retDT = DeviceType.TYPE_TEMPERATURE;
        } else if (devId == 0x0402 && zonetype == 13) {
            retDT = DeviceType.TYPE_HUMAN;
        } else if (devId == 0x0402 && zonetype == 21) {
            retDT = DeviceType.TYPE_DOOR;
        } else if (devId == 0x0161) {
            retDT = DeviceType.TYPE_IR;
        } else if (devId == 0x000A) {
            retDT = DeviceType.TYPE_DOOR_LOCK;
        } else if ((devId == 0x0100) || (devId == 0x0101) || ((devId == 0x0200) && (profileId != 0x0104)) || (devId == 0x0102)
                || (devId == 0x0110) || (devId == 0x0220) || (devId == 0x0210)) {
            retDT = DeviceType.TYPE_LIGHT;
        } else if (((devId == 0) || (devId == 0x0002) || (devId == 0x0009) || (devId == 0x0202))
                || ((devId == 0x0200) && (profileId == 0x0104))) {
            retDT = DeviceType.TYPE_SWITCH;
        } else if ((devId == 0x0402) && (zonetype == 0x8001)) {
            retDT = DeviceType.TYPE_CO;
        } else if (zonetype == 101) {
            retDT = DeviceType.TYPE_CAMERA;
        }
        return retDT;
    }

}
