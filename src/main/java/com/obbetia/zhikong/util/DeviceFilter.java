/*
 * Classifies device records by comparing their numeric device id, zone type and profile id against
 * fixed values. filterByType sends a requested DeviceType to one private filter, and each filter
 * scans the list in order and copies matches into a new list. getDeviceType goes the other way,
 * mapping one record to a type through an ordered chain of tests. filterCo and getDeviceType
 * reduce negative zone types to their low 16 bits before comparing, while the other id-based
 * filters compare the raw value. isControllable, getIconRes and getLogoRes take a plain int
 * argument and do not touch the filters.
 */
package com.obbetia.zhikong.util;

import com.obbetia.lib.smart.device.DeviceType;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.bean.CnDeviceInfo;

import java.math.BigInteger;
import java.util.ArrayList;

public class DeviceFilter {

    /**
     * Returns null for a null type and for any type without a case, such as TYPE_CAMERA; otherwise
     * returns the chosen filter's result, which is itself null for a null or empty list.
     */
    public static ArrayList<CnDeviceInfo> filterByType(
            DeviceType type, ArrayList<CnDeviceInfo> devices) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case TYPE_TEMPERATURE:
                return filterTemperature(devices);
            case TYPE_DOOR:
                return filterDoor(devices);
            case TYPE_IR:
                return filterIr(devices);
            case TYPE_DOOR_LOCK:
                return filterDoorLock(devices);
            case TYPE_LIGHT:
                return filterLight(devices);
            case TYPE_HUMAN:
                return filterHuman(devices);
            case TYPE_SWITCH:
                return filterSwitch(devices);
            case TYPE_CO:
                return filterCo(devices);
            case TYPE_YW:
                return filterYw(devices);
            default:
                return null;
        }
    }

    /**
     * Keeps records with device id 770, whatever their zone or profile. Like every filter here, it
     * returns null rather than an empty list when the input is null or empty, but it returns an
     * empty list when a non-empty input has no matches.
     */
    private static ArrayList<CnDeviceInfo> filterTemperature(
            ArrayList<CnDeviceInfo> devices) {
        ArrayList<CnDeviceInfo> list = null;
        if (devices != null && devices.size() != 0) {
            int size = devices.size();
            list = new ArrayList<CnDeviceInfo>();
            for (int i = 0; i < size; i++) {
                if (devices.get(i).getDeviceId() == 770) {
                    list.add(devices.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Keeps device id 1026 with raw zone type 13; negative zone types are not reduced here, so
     * they never match.
     */
    private static ArrayList<CnDeviceInfo> filterHuman(
            ArrayList<CnDeviceInfo> cnDeviceInfos) {
        ArrayList<CnDeviceInfo> list = null;
        if (cnDeviceInfos != null && cnDeviceInfos.size() != 0) {
            int size = cnDeviceInfos.size();
            list = new ArrayList<CnDeviceInfo>();
            for (int i = 0; i < size; i++) {
                int deviceId = cnDeviceInfos.get(i).getDeviceId();
                int zoneType = cnDeviceInfos.get(i).getZoneType();
                if (deviceId == 1026 && zoneType == 13) {
                    list.add(cnDeviceInfos.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Keeps device ids 0, 2, 9 and 514, and 512 only with profile id 0x0104; 512 with any other
     * profile goes to filterLight instead, so the two filters never both hold the same 512 record.
     */
    private static ArrayList<CnDeviceInfo> filterSwitch(ArrayList<CnDeviceInfo> cnDeviceInfos) {
        ArrayList<CnDeviceInfo> list = null;
        if (cnDeviceInfos != null && cnDeviceInfos.size() != 0) {
            int size = cnDeviceInfos.size();
            list = new ArrayList<CnDeviceInfo>();
            for (int i = 0; i < size; i++) {
                int deviceId = cnDeviceInfos.get(i).getDeviceId();
                cnDeviceInfos.get(i).getZoneType().intValue();
                int profileId = cnDeviceInfos.get(i).getProfileId();
                if (deviceId == 0 || deviceId == 2 || deviceId == 9 || deviceId == 514
                        || (deviceId == 512 && profileId == 0x0104)) {
                    list.add(cnDeviceInfos.get(i));
                }
            }
        }
        return list;
    }

    private static ArrayList<CnDeviceInfo> filterCo(ArrayList<CnDeviceInfo> cnDeviceInfos) {
        ArrayList<CnDeviceInfo> list = null;
        if (cnDeviceInfos != null && cnDeviceInfos.size() != 0) {
            int size = cnDeviceInfos.size();
            list = new ArrayList<CnDeviceInfo>();
            for (int i = 0; i < size; i++) {
                int deviceId = cnDeviceInfos.get(i).getDeviceId();
                int zoneType = cnDeviceInfos.get(i).getZoneType();
                // Negative zone types are cut to their low 16 bits: -32767 is ffff8001 in hex, the
                // substring keeps 8001, and BigInteger parses it as 32769, which equals 0x8001 and
                // matches.
                if (zoneType < 0) {
                    String valueOf = Integer.toHexString(zoneType);
                    // Integer.toHexString of a negative int always has eight digits, so this check
                    // always passes inside the negative branch.
                    if (valueOf.length() == 8) {
                        valueOf = valueOf.substring(4);
                    }
                    BigInteger bigInt = new BigInteger(valueOf, 16);
                    zoneType = bigInt.intValue();
                }
                if (deviceId == 1026 && zoneType == 0x8001) {
                    list.add(cnDeviceInfos.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Delegates to getDeviceType instead of testing ids directly, so it uses that method's
     * zone-type reduction and branch order; it keeps device id 1026 whose reduced zone type is 40.
     */
    private static ArrayList<CnDeviceInfo> filterYw(ArrayList<CnDeviceInfo> cnDeviceInfos) {
        ArrayList<CnDeviceInfo> list = null;
        if (cnDeviceInfos != null && cnDeviceInfos.size() != 0) {
            list = new ArrayList<CnDeviceInfo>();
            for (CnDeviceInfo info : cnDeviceInfos) {
                if (getDeviceType(info) == DeviceType.TYPE_YW) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Keeps device id 1026 with raw zone type 21.
     */
    private static ArrayList<CnDeviceInfo> filterDoor(ArrayList<CnDeviceInfo> cnDeviceInfos) {
        ArrayList<CnDeviceInfo> list = null;
        if (cnDeviceInfos != null && cnDeviceInfos.size() != 0) {
            int size = cnDeviceInfos.size();
            list = new ArrayList<CnDeviceInfo>();
            for (int i = 0; i < size; i++) {
                int deviceId = cnDeviceInfos.get(i).getDeviceId();
                int zoneType = cnDeviceInfos.get(i).getZoneType();
                if (deviceId == 1026 && zoneType == 21) {
                    list.add(cnDeviceInfos.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Keeps device id 353 only.
     */
    private static ArrayList<CnDeviceInfo> filterIr(ArrayList<CnDeviceInfo> cnDeviceInfos) {
        ArrayList<CnDeviceInfo> list = null;
        if (cnDeviceInfos != null && cnDeviceInfos.size() != 0) {
            int size = cnDeviceInfos.size();
            list = new ArrayList<CnDeviceInfo>();
            for (int i = 0; i < size; i++) {
                int deviceId = cnDeviceInfos.get(i).getDeviceId();
                if (deviceId == 353) {
                    list.add(cnDeviceInfos.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Keeps device id 10 only.
     */
    private static ArrayList<CnDeviceInfo> filterDoorLock(ArrayList<CnDeviceInfo> cnDeviceInfos) {
        ArrayList<CnDeviceInfo> list = null;
        if (cnDeviceInfos != null && cnDeviceInfos.size() != 0) {
            int size = cnDeviceInfos.size();
            list = new ArrayList<CnDeviceInfo>();
            for (int i = 0; i < size; i++) {
                int deviceId = cnDeviceInfos.get(i).getDeviceId();
                if (deviceId == 10) {
                    list.add(cnDeviceInfos.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Keeps ids 0x100, 0x101, 0x102, 0x110, 0x210 and 0x220, plus 512 when the profile id is not
     * 0x0104; this is the same set as the light branch of getDeviceType.
     */
    private static ArrayList<CnDeviceInfo> filterLight(ArrayList<CnDeviceInfo> cnDeviceInfos) {
        ArrayList<CnDeviceInfo> list = null;
        if (cnDeviceInfos != null && cnDeviceInfos.size() != 0) {
            int size = cnDeviceInfos.size();
            list = new ArrayList<CnDeviceInfo>();
            for (int i = 0; i < size; i++) {
                int deviceId = cnDeviceInfos.get(i).getDeviceId();
                int profileId = cnDeviceInfos.get(i).getProfileId();
                if (deviceId == 0x100 || deviceId == 0x101 || (deviceId == 512 && profileId != 0x0104) || deviceId == 0x102
                        || deviceId == 0x110 || deviceId == 0x220 || deviceId == 0x210) {
                    list.add(cnDeviceInfos.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Returns the type of the first branch that matches, or null when none does. Order matters:
     * 1026 is split by zone type before any id-only test, and the camera test comes last and
     * ignores the device id.
     */
    public static DeviceType getDeviceType(CnDeviceInfo info) {
        DeviceType type = null;
        int deviceId = info.getDeviceId();
        int key = info.getZoneType();
        int profileId = info.getProfileId();
        // Uses the same low-16-bit reduction as filterCo, so a zone type of 0xFFFF8001 becomes
        // 32769 and reaches the CO branch.
        if (key < 0) {
            String valueOf = Integer.toHexString(key);
            if (valueOf.length() == 8) {
                valueOf = valueOf.substring(4);
            }
            BigInteger bigInt = new BigInteger(valueOf, 16);
            key = bigInt.intValue();
        }
        if (deviceId == 770) {
            type = DeviceType.TYPE_TEMPERATURE;
        } else if (deviceId == 1026 && key == 13) {
            type = DeviceType.TYPE_HUMAN;
        } else if (deviceId == 1026 && key == 21) {
            type = DeviceType.TYPE_DOOR;
        } else if (deviceId == 1026 && key == 40) {
            type = DeviceType.TYPE_YW;
        } else if (deviceId == 353) {
            type = DeviceType.TYPE_IR;
        } else if (deviceId == 10) {
            type = DeviceType.TYPE_DOOR_LOCK;
        } else if (deviceId == 0x100 || deviceId == 0x101 || (deviceId == 512 && profileId != 0x0104)
                || deviceId == 0x102 || deviceId == 0x110 || deviceId == 0x220
                || deviceId == 0x210) {
            type = DeviceType.TYPE_LIGHT;
        } else if (deviceId == 2 || deviceId == 9 || deviceId == 514
                || (deviceId == 512 && profileId == 0X0104)) {
            type = DeviceType.TYPE_SWITCH;
        }  else if (deviceId == 1026 && key == 32769) {
            type = DeviceType.TYPE_CO;
        } else if (key == 101) {
            type = DeviceType.TYPE_CAMERA;
        }
        return type;
    }

    /**
     * True for a fixed set of ids. Unlike the light and switch split, 512 counts here whatever the
     * profile id, and 4 and 0x51 appear nowhere else in this class.
     */
    public static boolean isControllable(int deviceType) {
        return deviceType == 0
                || deviceType == 2
                || deviceType == 4
                || deviceType == 9
                || deviceType == 0x51
                || deviceType == 0x100
                || deviceType == 0x101
                || deviceType == 512
                || deviceType == 0x102
                || deviceType == 0x110
                || deviceType == 0x220
                || deviceType == 0x210;
    }

    /**
     * Maps codes 0x65 to 0x6f to circular icon drawables; any other code returns -1, which marks
     * that there is no icon.
     */
    public static  int getIconRes(int deviceType){
        int temp=-1;
        switch(deviceType){
            case 0x65:
                temp=R.drawable.icon_dev_switch_cir;break;
            case 0x66:
                temp=R.drawable.icon_dev_light_cir;break;
            case 0x67:
                temp=R.drawable.icon_dev_th_cir;break;
            case 0x68:
                temp=R.drawable.icon_dev_door_cir;break;
            case 0x69:
                temp=R.drawable.icon_dev_human_cir;break;
            case 0x6a:
                temp=R.drawable.icon_dev_co_cir;break;
            case 0x6b:
                temp=R.drawable.icon_dev_ir_cir;break;
            case 0x6c:
                temp=R.drawable.icon_dev_doorlock_cir;break;
            case 0x6d:
                temp=R.drawable.icon_dev_camara_cir;break;
            case 0x6e:
                temp=R.drawable.icon_dev_smoke_cir;break;
            case 0x6f:
                temp=R.drawable.icon_dev_gas_cir;break;
        }
        return temp;
    }

    /**
     * Covers the same code range as getIconRes and uses the same -1 fallback; for 0x66, 0x6b and
     * 0x6d it returns the same drawable as getIconRes, and the other codes use separate logo
     * drawables.
     */
    public static int getLogoRes(int deviceType) {
        int temp=-1;
        switch(deviceType){
            case 0x65:
                temp= R.drawable.device_logo_switch_rc;break;
            case 0x66:
                temp= R.drawable.icon_dev_light_cir;break;
            case 0x67:
                temp= R.drawable.device_logo_th_rc;break;
            case 0x68:
                temp= R.drawable.device_logo_door_rc;break;
            case 0x69:
                temp= R.drawable.device_logo_human_rc;break;
            case 0x6a:
                temp= R.drawable.device_logo_co_rc;break;
            case 0x6b:
                temp= R.drawable.icon_dev_ir_cir;break;
            case 0x6c:
                temp= R.drawable.device_logo_door_lock;break;
            case 0x6d:
                temp= R.drawable.icon_dev_camara_cir;break;
            case 0x6e:
                temp= R.drawable.device_logo_smoker_rc;break;
            case 0x6f:
                temp= R.drawable.device_logo_gas_rc;break;
        }
        return temp;
    }

}
