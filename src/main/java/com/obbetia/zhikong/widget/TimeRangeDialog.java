/*
 * Wraps an AlertDialog around two MtimePickerView pickers: the constructor inflates the layout and
 * presets both pickers, setCallback must be called before either button is tapped, and showDialog
 * and dismissDelayed open and close the dialog. On OK, each picker's hour and minute offsets are
 * turned back into text through the HOURS and MINUTES tables.
 */
package com.obbetia.zhikong.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.obbetia.zhikong.R;

/**
 * 时间段选择框: 开始和结束各一个时间选择器, 确定时回调两个 "HH:mm"
 */
public class TimeRangeDialog {

    public interface TimeRangeCallback {
        void onConfirm(String startTime, String endTime);

        void onCancel();
    }

    private final AlertDialog dialog;
    private final MtimePickerView startPicker;
    private final MtimePickerView endPicker;
    private TimeRangeCallback callback;
    private final Handler handler = new Handler();

    /**
     * start 与 end 为 "HH:mm" 时选择器从它们开始, 否则从 00:00 开始
     */
    public TimeRangeDialog(Context context, String start, String end) {
        View view = View.inflate(context, R.layout.dialog_time_range, null);
        startPicker = (MtimePickerView) view.findViewById(R.id.start_time_pick);
        endPicker = (MtimePickerView) view.findViewById(R.id.end_time_pick);
        select(startPicker, start);
        select(endPicker, end);
        view.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm(text(startPicker), text(endPicker));
            }
        });
        view.findViewById(R.id.txt_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
    }

    private static void select(MtimePickerView picker, String time) {
        // Only two digits, a colon and two digits pass; null or "8:30" leaves the picker where it
        // is.
        if (time != null && time.matches("\\d\\d:\\d\\d")) {
            picker.setHoursOffSet(Integer.parseInt(time.substring(0, 2)));
            // The minute offset is the minute divided by 5, rounded down: 08:37 selects hour
            // offset 8 and minute offset 7.
            picker.setMinuteOffSet(Integer.parseInt(time.substring(3)) / 5);
        }
    }

    private static String text(MtimePickerView picker) {
        return MtimePickerView.HOURS[picker.getHourOffSet()] + ":" + MtimePickerView.MINUTES[picker.getMinuteOffSet()];
    }

    public void setCallback(TimeRangeCallback callback) {
        this.callback = callback;
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * The Handler belongs to the thread that built the dialog, and the dismissal runs there after
     * delay milliseconds.
     */
    public void dismissDelayed(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, delay);
    }
}
