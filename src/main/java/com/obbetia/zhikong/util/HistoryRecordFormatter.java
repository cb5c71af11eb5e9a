/*
 * Turns device, door-lock and message-center history lists into flat display rows grouped by day.
 * Each public method walks its list in order and splits every createTime at the space into a day
 * part and a time part. Entries that do not split into exactly two parts are skipped. A day header
 * row is emitted whenever the day part differs from the previous kept entry, so the input must
 * already be sorted by time for each day to appear once. Status codes, alarm codes and JSON
 * content become Chinese labels, and four-digit readings are shown as two digits, a point and two
 * digits. Every method returns null, not an empty list, for a null or empty input.
 */
package com.obbetia.zhikong.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.lib.smart.util.StatusParser;
import com.obbetia.zhikong.bean.CnDeviceHistory;
import com.obbetia.zhikong.bean.CnDoorLockHistory;
import com.obbetia.zhikong.bean.CustomRecord;
import com.obbetia.zhikong.bean.MsgCenterHistory;
import com.obbetia.zhikong.bean.MsgCenterRecord;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryRecordFormatter {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Builds rows for door-lock history, where imgType marks an entry's place in its day: 0 for
     * the entry right after a header, 1 for a middle one and 2 for the last. Example: e1 and e2 on
     * day A, then e3 on day B. e1 opens A with 0 and e2 gets 1. Starting B then resets e2 to 2,
     * giving A, e1(0), e2(2), B, e3(0). e3 keeps 0 because the header branch never sets 2.
     */
    public static ArrayList<CustomRecord> doorLockRecords(List<CnDoorLockHistory> list) {
        ArrayList<CustomRecord> records = null;
        if (list != null && list.size() != 0) {
            // Holds the day part of the last header emitted; starting empty makes the first
            // well-formed entry open a new day.
            String date = "";
            // Assigned only in the same-day branch, so it refers to the newest entry after a
            // header, and opening the next day switches that entry's imgType to 2.
            CustomRecord recordLast = null;
            records = new ArrayList<CustomRecord>();
            int i = 0;
            for (int size = list.size(); i < size; i++) {
                CnDoorLockHistory history = list.get(i);
                String[] timeArr = history.getCreateTime().split(" ");
                if (timeArr != null && timeArr.length == 2) {
                    // Operation and status are turned into strings so they can be matched as text;
                    // a code with no matching branch stays in the row as its bare digits.
                    String method = "" + history.getOperation();
                    String type = "" + history.getStatus();
                    if ("2".equals(type)) {
                        type = "开门";
                    } else if ("1".equals(type)) {
                        type = "关门";
                    } else if ("3".equals(type)) {
                        type = "非法开门";
                    } else if ("5".equals(type)) {
                        type = "非法卡";
                    }
                    // Operation codes 0 and 1 both map to the same label.
                    if ("0".equals(method)) {
                        method = "密码";
                    } else if ("1".equals(method)) {
                        method = "密码";
                    } else if ("2".equals(method)) {
                        method = "指纹";
                    } else if ("3".equals(method)) {
                        method = "刷卡";
                    } else if ("4".equals(method)) {
                        method = "远程";
                    } else if ("5".equals(method)) {
                        method = "多重验证";
                    }

                    // Falls back to the numeric deviceUserId when the name is null or empty.
                    String user = history.getName();
                    if (TextUtils.isEmpty(user)) {
                        user = "" + history.getDeviceUserId();
                    }

                    boolean diffDate = false;
                    if (!date.equals(timeArr[0])) {
                        diffDate = true;
                    }
                    if (!diffDate) {
                        // The middle field is the method label directly followed by the status
                        // label, with no separator.
                        recordLast = new CustomRecord(user, method + type, timeArr[1]);
                        // Only the final list entry is marked 2 here; an earlier day's last entry
                        // gets 2 later, when the next day's header is added.
                        if (i == size - 1) {
                            recordLast.setImgType(2);
                        } else {
                            recordLast.setImgType(1);
                        }
                        records.add(recordLast);
                    } else {
                        if (recordLast != null) {
                            recordLast.setImgType(2);
                        }
                        date = timeArr[0];
                        records.add(new CustomRecord(timeArr[0]));
                        CustomRecord last = new CustomRecord(user, method + type, timeArr[1]);
                        last.setImgType(0);
                        records.add(last);
                    }
                }
            }
        }
        return records;
    }

    /**
     * Uses the same day grouping and imgType marking as doorLockRecords, but each row carries the
     * time first, the alarm label second and an empty third field.
     */
    public static ArrayList<CustomRecord> doorLockAlarmRecords(List<CnDoorLockHistory> list) {
        ArrayList<CustomRecord> records = null;
        if (list != null && list.size() != 0) {
            String date = "";
            records = new ArrayList<CustomRecord>();
            CustomRecord recordLast = null;
            int i = 0;
            for (int size = list.size(); i < size; i++) {
                CnDoorLockHistory history = list.get(i);
                String[] timeArr = history.getCreateTime().split(" ");
                if (timeArr != null && timeArr.length == 2) {
                    String method = "" + history.getOperation();
                    String statu = "" + history.getStatus();
                    String msg = "";
                    int alarmCode = history.getAlarmCode();
                    int type = history.getType();

                    // The label comes from the history type: types 1 and 2 each have a fixed
                    // label, and type 3 needs alarmCode 4 or 51. Any other combination leaves msg
                    // empty, and the row is still added with a blank label.
                    if (type == 1) {
                        msg = "sos防胁迫报警";
                    } else if (type == 2) {
                        msg = "低电报警";
                    } else if (type == 3) {
                        if (alarmCode == 4) {
                            msg = "防拆报警";
                        } else if (alarmCode == 51) {
                            msg = "非法操作报警";
                        }
                    }
                    boolean diffDate = false;
                    if (!date.equals(timeArr[0])) {
                        diffDate = true;
                    }
                    if (!diffDate) {
                        recordLast = new CustomRecord(timeArr[1], msg, "");
                        if (i == size - 1) {
                            recordLast.setImgType(2);
                        } else {
                            recordLast.setImgType(1);
                        }
                        records.add(recordLast);
                    } else {
                        if (recordLast != null) {
                            recordLast.setImgType(2);
                        }
                        date = timeArr[0];
                        records.add(new CustomRecord(timeArr[0]));
                        CustomRecord last = new CustomRecord(timeArr[1], msg, "");
                        last.setImgType(0);
                        records.add(last);
                    }
                }
            }
        }
        return records;
    }

    /**
     * Builds switch history rows. Unlike the door-lock methods, it sets imgType only on the first
     * entry of each day. After every date header it adds a CustomRecord built from the int 2,
     * before that entry.
     */
    public static ArrayList<CustomRecord> switchRecords(List<CnDeviceHistory> list) {
        ArrayList<CustomRecord> records = null;
        if (list != null && list.size() != 0) {
            String date = "";
            records = new ArrayList<CustomRecord>();
            int i = 0;
            for (int size = list.size(); i < size; i++) {
                CnDeviceHistory history = list.get(i);
                String[] timeArr = history.getCreateTime().split(" ");
                if (timeArr != null && timeArr.length == 2) {
                    int alarmCode = history.getSwitchStatus();
                    // switchStatus drives both fields: an odd value gives the first label and an
                    // even one the second. StatusParser.isBit2Set on the same value picks between
                    // the two health labels. For example, 3 is odd, so it gets the first label. In
                    // Java a negative odd value leaves remainder -1, so it reads as even.
                    String statu = (alarmCode % 2 == 1) ? "打开" : "关闭";
                    String health = (StatusParser.isBit2Set(alarmCode)) ? "损坏" : "完好";
                    boolean diffDate = false;
                    if (!date.equals(timeArr[0])) {
                        diffDate = true;
                    }
                    if (!diffDate) {
                        records.add(new CustomRecord(timeArr[1], statu, health));
                    } else {
                        date = timeArr[0];
                        records.add(new CustomRecord(timeArr[0]));
                        records.add(new CustomRecord(2));
                        CustomRecord last = new CustomRecord(timeArr[1], statu, health);
                        last.setImgType(0);
                        records.add(last);
                    }
                }
            }
        }
        return records;
    }

    /**
     * Same layout as switchRecords, but reads alarmCode and shows the caller's unit string as the
     * active label, or a fixed normal label otherwise.
     */
    public static ArrayList<CustomRecord> alarmValueRecords(List<CnDeviceHistory> list, String unit) {
        ArrayList<CustomRecord> records = null;
        if (list != null && list.size() != 0) {
            String date = "";
            records = new ArrayList<CustomRecord>();
            int i = 0;
            for (int size = list.size(); i < size; i++) {
                CnDeviceHistory history = list.get(i);
                String[] timeArr = history.getCreateTime().split(" ");
                if (timeArr != null && timeArr.length == 2) {
                    int alarmCode = history.getAlarmCode();
                    String statu = (alarmCode % 2 == 1) ? unit : "正常";
                    // When unit is exactly the string that msgStatusText uses as the active label
                    // for message type 1028, activity comes from StatusParser.isBit1Set instead of
                    // oddness, so the two places agree.
                    if ("有气体".equals(unit)) {
                        statu = (StatusParser.isBit1Set(alarmCode)) ? unit : "正常";
                    }
                    String health = (StatusParser.isBit2Set(alarmCode)) ? "损坏" : "完好";
                    boolean diffDate = false;
                    if (!date.equals(timeArr[0])) {
                        diffDate = true;
                    }
                    if (!diffDate) {
                        records.add(new CustomRecord(timeArr[1], statu, health));
                    } else {
                        date = timeArr[0];
                        records.add(new CustomRecord(timeArr[0]));
                        records.add(new CustomRecord(2));
                        CustomRecord last = new CustomRecord(timeArr[1], statu, health);
                        last.setImgType(0);
                        records.add(last);
                    }
                }
            }
        }
        return records;
    }

    /**
     * Same layout as switchRecords, with the oddness of alarmCode choosing between two fixed door
     * labels.
     */
    public static ArrayList<CustomRecord> doorStateRecords(List<CnDeviceHistory> list) {
        ArrayList<CustomRecord> records = null;
        if (list != null && list.size() != 0) {
            String date = "";
            records = new ArrayList<CustomRecord>();
            int i = 0;
            for (int size = list.size(); i < size; i++) {
                CnDeviceHistory history = list.get(i);
                String[] timeArr = history.getCreateTime().split(" ");
                if (timeArr != null && timeArr.length == 2) {
                    int alarmCode = history.getAlarmCode();
                    String statu = (alarmCode % 2 == 1) ? "开门" : "关门";
                    String health = (StatusParser.isBit2Set(alarmCode)) ? "损坏" : "完好";
                    boolean diffDate = false;
                    if (!date.equals(timeArr[0])) {
                        diffDate = true;
                    }
                    if (!diffDate) {
                        records.add(new CustomRecord(timeArr[1], statu, health));
                    } else {
                        date = timeArr[0];
                        records.add(new CustomRecord(timeArr[0]));
                        records.add(new CustomRecord(2));
                        CustomRecord last = new CustomRecord(timeArr[1], statu, health);
                        last.setImgType(0);
                        records.add(last);
                    }
                }
            }
        }
        return records;
    }

    /**
     * Same layout as switchRecords, with the oddness of alarmCode choosing between two fixed
     * presence labels.
     */
    public static ArrayList<CustomRecord> presenceRecords(List<CnDeviceHistory> list) {
        ArrayList<CustomRecord> records = null;
        if (list != null && list.size() != 0) {
            String date = "";
            records = new ArrayList<CustomRecord>();
            int i = 0;
            for (int size = list.size(); i < size; i++) {
                CnDeviceHistory history = list.get(i);
                String[] timeArr = history.getCreateTime().split(" ");
                if (timeArr != null && timeArr.length == 2) {
                    int alarmCode = history.getAlarmCode();
                    String statu = (alarmCode % 2 == 1) ? "有人" : "没有人";
                    String health = (StatusParser.isBit2Set(alarmCode)) ? "损坏" : "完好";
                    boolean diffDate = false;
                    if (!date.equals(timeArr[0])) {
                        diffDate = true;
                    }
                    if (!diffDate) {
                        records.add(new CustomRecord(timeArr[1], statu, health));
                    } else {
                        date = timeArr[0];
                        records.add(new CustomRecord(timeArr[0]));
                        records.add(new CustomRecord(2));
                        CustomRecord last = new CustomRecord(timeArr[1], statu, health);
                        last.setImgType(0);
                        records.add(last);
                    }
                }
            }
        }
        return records;
    }

    /**
     * Rows hold the time, the device name and a formatted reading. Date headers are not followed
     * by a marker record here, and only the first entry of each day gets imgType 0.
     */
    public static ArrayList<CustomRecord> deviceDataRecords(List<CnDeviceHistory> list) {
        ArrayList<CustomRecord> records = null;
        if (list != null && list.size() != 0) {
            String date = "";
            records = new ArrayList<CustomRecord>();
            int i = 0;
            for (int size = list.size(); i < size; i++) {
                CnDeviceHistory history = list.get(i);
                history.getType();
                String[] timeArr = history.getCreateTime().split(" ");
                if (timeArr != null && timeArr.length == 2) {
                    String value = String.valueOf(history.getAlarmCode());
                    // alarmCode is read as a four-digit number with two implied decimals, so 2345
                    // becomes "23.45&". Values such as 999 or 12345 have the wrong length and show
                    // the error label.
                    if (value.length() == 4) {
                        value = value.substring(0, 2) + "." + value.substring(2, 4) + "&";
                    } else {
                        value = "数据异常";
                    }
                    String name = history.getDeviceName();
                    // A null or empty device name is replaced with a fixed placeholder label.
                    if (TextUtils.isEmpty(name)) {
                        name = "未命名?";
                    }
                    boolean diffDate = false;
                    if (!date.equals(timeArr[0])) {
                        diffDate = true;
                    }
                    if (!diffDate) {
                        records.add(new CustomRecord(timeArr[1], name, value));
                    } else {
                        date = timeArr[0];
                        records.add(new CustomRecord(timeArr[0]));
                        CustomRecord last = new CustomRecord(timeArr[1], name, value);
                        last.setImgType(0);
                        records.add(last);
                    }
                }
            }
        }
        return records;
    }

    /**
     * Rows hold the time and the formatted reading, which fills both remaining fields. History
     * type 1 gets a degree sign and any other type a percent sign.
     */
    public static ArrayList<CustomRecord> sensorValueRecords(List<CnDeviceHistory> list) {
        ArrayList<CustomRecord> records = null;
        if (list != null && list.size() != 0) {
            String date = "";
            records = new ArrayList<CustomRecord>();
            int i = 0;
            for (int size = list.size(); i < size; i++) {
                CnDeviceHistory history = list.get(i);
                int type = history.getType();
                String[] timeArr = history.getCreateTime().split(" ");
                if (timeArr != null && timeArr.length == 2) {
                    String value = String.valueOf(history.getAlarmCode());
                    if (type == 1) {
                        // Example: type 1 with alarmCode 2150 gives "21.50°", and the same code
                        // with type 2 gives "21.50%". A value not exactly four characters long
                        // shows the error label.
                        if (value.length() == 4) {
                            value = value.substring(0, 2) + "." + value.substring(2, 4) + "°";
                        } else {
                            value = "数据异常";
                        }
                    } else {
                        if (value.length() == 4) {
                            value = value.substring(0, 2) + "." + value.substring(2, 4) + "%";
                        } else {
                            value = "数据异常";
                        }
                    }
                    String name = history.getDeviceName();
                    if (TextUtils.isEmpty(name)) {
                    }
                    boolean diffDate = false;
                    if (!date.equals(timeArr[0])) {
                        diffDate = true;
                    }
                    if (!diffDate) {
                        records.add(new CustomRecord(timeArr[1], value, value));
                    } else {
                        date = timeArr[0];
                        records.add(new CustomRecord(timeArr[0]));
                        // The marker after each date header is CustomRecord(3) for type 1 and
                        // CustomRecord(4) otherwise. It is taken from the entry that opens the
                        // day, so a day mixing types keeps the first entry's marker.
                        if (type == 1) {
                            records.add(new CustomRecord(3));
                        } else {
                            records.add(new CustomRecord(4));
                        }
                        CustomRecord last = new CustomRecord(timeArr[1], value, value);
                        last.setImgType(0);
                        records.add(last);
                    }
                }
            }
        }
        return records;
    }

    // Builds the "【name】state" text for binary sensor messages (msg types 1024-1028)
    private static String msgStatusText(int status, String name, int type) {
        // Any type outside 1024 to 1028 keeps these default on/off labels, and each listed type
        // swaps in its own active and inactive pair.
        String stu = "打开";
        String stu0 = "关闭";
        if (type == 1024) {
            stu = "开门";
            stu0 = "关门";
        } else if (type == 1025) {
            stu = "有人";
            stu0 = "没有人";
        } else if (type == 1026) {
            stu = "有泄漏";
            stu0 = "正常";
        } else if (type == 1027) {
            stu = "有烟雾";
            stu0 = "正常";
        } else if (type == 1028) {
            stu = "有气体";
            stu0 = "正常";
        }
        // An odd status selects the active label, so status 1 with type 1025 gives the bracketed
        // name followed by that type's active label. Type 1028 is then recomputed from
        // StatusParser.isBit1Set, which ignores oddness.
        String statu = (status % 2 == 1) ? "【" + name + "】" + stu : "【" + name + "】" + stu0;
        if (type == 1028) {
            statu = (StatusParser.isBit1Set(status)) ? "【" + name + "】" + stu : "【" + name + "】" + stu0;
        }
        return statu;
    }
    /**
     * Builds message-center rows from JSON content, using the same 0/1/2 imgType scheme as
     * doorLockRecords. Each day header carries the device type of the entry that opened the day.
     */
    public static ArrayList<MsgCenterRecord> msgCenterRecords(List<MsgCenterHistory> list) {
        ArrayList<MsgCenterRecord> records = null;
        if (list != null && list.size() != 0) {
            String date = "";
            MsgCenterRecord recordLast = null;
            records = new ArrayList<MsgCenterRecord>();
            int i = 0;
            for (int size = list.size(); i < size; i++) {
                MsgCenterHistory history = list.get(i);
                history.getId();
                String name = history.getDeviceName();
                String[] timeArr = history.getCreateTime().split(" ");
                if (timeArr != null && timeArr.length == 2) {
                    int devType = history.getDeviceType();
                    // Content is parsed as a JSON object whose keys differ per message type, and
                    // each branch reads only the keys it needs.
                    JSONObject object = JSON.parseObject(history.getContent());
                    String statu = "";
                    // Branches are tested in order and the first match wins. Message types 1009,
                    // 1024 to 1028, 1021, 1007 and 1010 to 1012 match on message type alone; the
                    // remaining branches also require a specific device type.
                    if (history.getDeviceType() == 108 && history.getMsgType() == 1008) {
                        int alarmCode = object.getIntValue("command");
                        UnlockEvents.getAlarmEventName(alarmCode);
                        int method = object.getIntValue("operation");
                        String unlock = UnlockEvents.getUnlockMethodName(method);
                        // The unlock row names the JSON name, or the deviceUserId when the name is
                        // empty. The unlock method label comes from UnlockEvents, and the device
                        // name comes from the history entry.
                        String user = object.getString("name");
                        if (TextUtils.isEmpty(user)) {
                            user = "" + object.getInteger("deviceUserId");
                        }
                        statu = "【" + user + "】" + "使用" + unlock + "开启【" + name + "】";
                    } else if (history.getMsgType() == 1009) {//低电量
                        statu = "【" + name + "】" + "低电报警";
                    } else if (history.getMsgType() == 1024//开关门状态上报
                            || history.getMsgType() == 1025//有人无人状态
                            || history.getMsgType() == 1026//有泄漏
                            || history.getMsgType() == 1027//有烟雾
                            || history.getMsgType() == 1028) {//有气体
                        int alarmCode = object.getInteger("alarmCode");
                        statu = msgStatusText(alarmCode, history.getDeviceName(), history.getMsgType());
                    } else if (history.getDeviceType() == 103 && history.getMsgType() == 1022) {//湿度
                        // A reading such as 6520 becomes "65.20%"; a value of any other length
                        // gives the data-error label instead.
                        String value = String.valueOf(object.getInteger("alarmCode").intValue());
                        if (value != null && value.length() == 4) {
                            value = value.substring(0, 2) + "." + value.substring(2, 4) + "%";
                            statu = "【" + history.getDeviceName() + "】" + "湿度" + value;
                        } else {
                            statu = "【" + history.getDeviceName() + "】" + "数据有误";
                        }
                    } else if (history.getDeviceType() == 103 && history.getMsgType() == 1023) {//温度
                        String value = String.valueOf(object.getInteger("alarmCode").intValue());
                        if (value != null && value.length() == 4) {
                            value = value.substring(0, 2) + "." + value.substring(2, 4) + "°";
                            statu = "【" + history.getDeviceName() + "】" + "温度" + value;
                        } else {
                            statu = "【" + history.getDeviceName() + "】" + "数据有误";
                        }
                    } else if ((history.getDeviceType() == 101 || history.getDeviceType() == 102) && history.getMsgType() == 1018) {
                        int alarmCode = object.getInteger("switchStatus");
                        String stu = (alarmCode % 2 == 1) ? "打开" : "关闭";
                        statu = "【" + history.getDeviceName() + "】" + stu;
                    } else if (history.getMsgType() == 1021) {
                        int alarmCode = object.getInteger("alarmCode");
                        // The voltage is alarmCode times 0.1 with two forced decimals, so 2205
                        // gives "220.50". A code of 5 gives ".50", because the pattern has no
                        // forced integer digit.
                        DecimalFormat df = new DecimalFormat("#.00");
                        String value = df.format(alarmCode * 0.1);
                        statu = "【" + history.getDeviceName() + "】" + "当前电压:" + value;
                    } else if (history.getDeviceType() == 102 && history.getMsgType() == 1016) {
                        statu = "【" + history.getDeviceName() + "】" + "颜色改变";
                    } else if (history.getDeviceType() == 102 && history.getMsgType() == 1020) {
                        statu = "【" + history.getDeviceName() + "】" + "亮度改变";
                    } else if (history.getMsgType() == 1007) {
                        statu = "【" + history.getDeviceName() + "】" + "门铃通知";
                    } else if (history.getMsgType() == 1010
                            || history.getMsgType() == 1011
                            || history.getMsgType() == 1012) {
                        String strMsg = "";
                        if (history.getMsgType() == 1010) {
                            strMsg = "被人拆卸通知";
                        } else if (history.getMsgType() == 1011) {
                            strMsg = "非法开锁通知";
                        } else if (history.getMsgType() == 1012) {
                            strMsg = "防胁迫求救通知";
                        }
                        statu = "【" + history.getDeviceName() + "】" + strMsg;
                    } else {
                        // An unmatched message produces no row and leaves date and recordLast
                        // unchanged, so the next kept entry is compared with the last emitted day.
                        continue;
                    }
                    // Drops the seconds from the time part, so "08:15:30" becomes "08:15".
                    timeArr[1] = timeArr[1].substring(0, timeArr[1].lastIndexOf(":"));
                    boolean diffDate = false;
                    if (!date.equals(timeArr[0])) {
                        diffDate = true;
                    }
                    if (!diffDate) {
                        recordLast = new MsgCenterRecord("", timeArr[1], statu);
                        recordLast.setDeviceType(devType);
                        // This fires only when the last list entry itself lands in this branch;
                        // skipped or malformed trailing entries are handled by the check after the
                        // loop.
                        if (i == size - 1) {
                            recordLast.setImgType(2);
                        } else {
                            recordLast.setImgType(1);
                        }
                        records.add(recordLast);
                    } else {
                        if (recordLast != null) {
                            recordLast.setImgType(2);
                        }
                        date = timeArr[0];
                        MsgCenterRecord dataRe = new MsgCenterRecord(timeArr[0]);
                        dataRe.setDeviceType(devType);
                        records.add(dataRe);
                        MsgCenterRecord last = new MsgCenterRecord("", timeArr[1], statu);
                        last.setImgType(0);
                        last.setDeviceType(devType);
                        records.add(last);
                    }
                }
            }
            // Marks the final row as its day's last when it is the newest same-day entry. This
            // covers lists whose trailing entries were skipped, because the in-loop check ties the
            // mark to the list's last index. A day's opening entry is never recordLast, so it
            // keeps imgType 0.
            if (recordLast != null && records.get(records.size() - 1) == recordLast) {
                recordLast.setImgType(2);
            }
        }
        return records;
    }
}
