/*
 * Maps each history record one to one into a list row, splitting createTime at spaces into day and
 * hour and deriving two status texts. stateText picks the sensor text by device type, while the
 * tamper text comes from StatusParser's bit 2 of alarmCode.
 */
package com.obbetia.zhikong.utils;

import com.obbetia.lib.smart.util.StatusParser;
import com.obbetia.zhikong.bean.V2CustomRecord;
import com.obbetia.zhikong.bean.V2HistoryRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一页历史记录转成列表项: 日期和时间分开, 状态文字按设备类型取, 与 HistoryRecordFormatter 相同
 */
public class RecordParser {

    public static List<V2CustomRecord> parse(int deviceType, List<V2HistoryRecord> list) {
        List<V2CustomRecord> records = new ArrayList<>();
        for (V2HistoryRecord history : list) {
            // A createTime without a space puts the whole text into the day and leaves the hour
            // empty.
            String[] timeArr = history.getCreateTime().split(" ");
            int alarmCode = history.getAlarmCode();
            V2CustomRecord record = new V2CustomRecord();
            record.setId(history.getId());
            record.setDeviceType(deviceType);
            record.setDeviceName(history.getDeviceName());
            record.setSceneName(history.getSceneName());
            record.setAlarmCode(alarmCode);
            record.setDayTime(timeArr[0]);
            record.setHourTime(timeArr.length > 1 ? timeArr[1] : "");
            record.setSensorStatus(stateText(deviceType, history));
            record.setTamperStatus(StatusParser.isBit2Set(alarmCode) ? "损坏" : "完好");
            records.add(record);
        }
        return records;
    }

    private static String stateText(int deviceType, V2HistoryRecord history) {
        int alarmCode = history.getAlarmCode();
        // Most types read only the lowest bit of alarmCode: 5 counts as set, 4 as clear.
        boolean odd = alarmCode % 2 == 1;
        switch (deviceType) {
            case 101:
            case 102:
            case 113:
            case 116:
                // Types 101, 102, 113 and 116 take their text from the lowest bit of switchStatus,
                // not from alarmCode.
                return history.getSwitchStatus() % 2 == 1 ? "打开" : "关闭";
            case 104:
                return odd ? "开门" : "关门";
            case 105:
                return odd ? "有人" : "没有人";
            case 106:
                return odd ? "有泄漏" : "正常";
            case 110:
                return odd ? "有烟雾" : "正常";
            case 111:
                // Type 111 tests StatusParser's bit 1 instead of the lowest bit of the code.
                return StatusParser.isBit1Set(alarmCode) ? "有气体" : "正常";
            default:
                return odd ? "异常" : "正常";
        }
    }
}
