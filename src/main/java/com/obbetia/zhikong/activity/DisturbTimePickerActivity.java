/*
 * Lets the user pick a start time and an end time, each with an hour wheel and a minute wheel, and
 * returns both to the caller as "HH:mm" strings. The incoming "startTime" and "endTime" extras
 * preset the wheels. After that, the fields startHour, startMinute, endHour and endMinute hold the
 * current choice and are updated by each wheel's listener. confirm builds the result from those
 * fields and finishes with RESULT_OK; the back icon finishes without a result.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.widget.WheelViewRL;

import java.util.Arrays;

@ActivityInitParams(layoutId = R.layout.activity_time_pick, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_disturb_time, leftIconRes = R.drawable.selector_back)
public class DisturbTimePickerActivity extends BaseActivity {
    private WheelViewRL hourStartWheel;
    private WheelViewRL minuteStartWheel;
    private WheelViewRL hourEndWheel;
    private WheelViewRL minuteEndWheel;

    /**
     * Twenty-four zero-padded hours; the padding must match incoming strings, since lookup is by
     * exact text.
     */
    private static final String[] HOURS = {"00", "01", "02", "03", "04", "05", "06",
            "07", "08", "09", "10", "11", "12"
            , "13", "14", "15", "16", "17", "18",
            "19", "20", "21", "22", "23"};
    /**
     * Minutes come in five-minute steps only, twelve entries in all.
     */
    private static final String[] MINUTES = {"00", "05", "10", "15", "20", "25", "30",
            "35", "40", "45", "50", "55"};


    private String startTime;
    private String endTime;
    /**
     * Each part defaults to "00", so a missing or malformed preset returns 00:00 unless the user
     * turns the wheel.
     */
    private String startHour = "00";
    private String endHour = "00";
    private String startMinute = "00";
    private String endMinute = "00";

    @Override
    protected void handleUiMessage(Message message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        hourStartWheel = (WheelViewRL) findViewById(R.id.ww1);
        minuteStartWheel = (WheelViewRL) findViewById(R.id.ww2);
        hourEndWheel = (WheelViewRL) findViewById(R.id.ww3);
        minuteEndWheel = (WheelViewRL) findViewById(R.id.ww4);
    }

    @Override
    protected void initData() {
        // Each wheel gets its items before setTimeValue runs, because the selection it sets is an
        // index into those items.
        hourStartWheel.getScrollView().setOffset(2);
        hourStartWheel.setTvText("时");
        hourStartWheel.getScrollView().setItems(Arrays.asList(HOURS));
        hourStartWheel.getScrollView().setOnWheelViewListener(new WheelViewRL.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                startHour = item;
            }
        });

        minuteStartWheel.getScrollView().setOffset(2);
        minuteStartWheel.setTvText("分");
        minuteStartWheel.getScrollView().setItems(Arrays.asList(MINUTES));
        minuteStartWheel.getScrollView().setOnWheelViewListener(new WheelViewRL.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                startMinute = item;
            }
        });

        hourEndWheel.getScrollView().setOffset(2);
        hourEndWheel.setTvText("时");
        hourEndWheel.getScrollView().setItems(Arrays.asList(HOURS));
        hourEndWheel.getScrollView().setOnWheelViewListener(new WheelViewRL.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                endHour = item;
            }
        });

        minuteEndWheel.getScrollView().setOffset(2);
        minuteEndWheel.setTvText("分");
        minuteEndWheel.getScrollView().setItems(Arrays.asList(MINUTES));
        minuteEndWheel.getScrollView().setOnWheelViewListener(new WheelViewRL.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                endMinute = item;
            }
        });

        setTimeValue(0, startTime);
        setTimeValue(1, endTime);
    }

    /**
     * i selects the pair, 0 for start and 1 for end; other values and empty strings change
     * nothing. E.g. "07:30" sets startHour "07" at index 7 and startMinute "30" at index 6.
     */
    public void setTimeValue(int i, String s) {
        if (!TextUtils.isEmpty(s)) {
            if (i == 0) {
                String[] times = s.split(":");
                // Only a single colon is accepted, so "07:30:00" splits into three parts and is
                // skipped. Each field is stored before its index lookup, so a value not in the
                // list, such as "07:32", is still kept in the field even though indexOf gives -1.
                if (times != null && times.length == 2) {
                    startHour = times[0];
                    int tmpIndex = indexOf(times[0], HOURS);
                    hourStartWheel.getScrollView().setSeletion(tmpIndex);
                    startMinute = times[1];
                    tmpIndex = indexOf(times[1], MINUTES);
                    minuteStartWheel.getScrollView().setSeletion(tmpIndex);
                }
            } else if (i == 1) {
                String[] times = s.split(":");
                if (times != null && times.length == 2) {
                    endHour = times[0];
                    int tmpIndex = indexOf(times[0], HOURS);
                    hourEndWheel.getScrollView().setSeletion(tmpIndex);
                    endMinute = times[1];
                    tmpIndex = indexOf(times[1], MINUTES);
                    minuteEndWheel.getScrollView().setSeletion(tmpIndex);
                }
            }
        }
    }

    /**
     * Linear search by exact string equality that returns -1 when the value is absent, so "7" does
     * not match "07".
     */
    private int indexOf(String value, String valueList[]) {
        for (int i = 0; i < valueList.length; i++) {
            if (valueList[i].equals(value))
                return i;
        }
        return -1;
    }

    /**
     * Uses the fields as they stand, so wheels the user never touched report their preset or
     * default.
     */
    public void confirm(View view) {
        Intent intent = new Intent();
        intent.putExtra("startTime", startHour + ":" + startMinute);
        intent.putExtra("endTime", endHour + ":" + endMinute);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void leftIconClick(View view) {
        // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller receives
        // no times.
        finish();
    }
}
