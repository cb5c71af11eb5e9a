/*
 * Lets the user pick a delay on a two-column picker and returns it as a time entry under
 * "toScene". The picker's "HH:MM" text is kept in time, preloaded from the incoming entry's delay,
 * and converted on confirm. Result code 5 marks an edit and 4 a new entry, while the left icon
 * closes without setting a result.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnSceneDevice;
import com.obbetia.zhikong.widget.MtimePickerView;

@ActivityInitParams(layoutId = R.layout.activity_scene_add_time, hasToolbar = true, hasDrawer = false, titleRes = R.string.lab_scene_add_time, leftIconRes = R.drawable.selector_back)
public class SceneAddTimeActivity extends BaseActivity {

    private Button btn_ok;
    private MtimePickerView my_time_pick;
    private CnSceneDevice device;
    /**
     * Stays "00:00", a zero delay, unless it is preloaded or the picker reports a change.
     */
    private String time = "00:00";
    private boolean isEdit;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        device = (CnSceneDevice) getIntent().getSerializableExtra("toControl");
        if (device == null){
            device = new CnSceneDevice();
        }
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        btn_ok = (Button) findViewById(R.id.btn_ok);
        my_time_pick = (MtimePickerView) findViewById(R.id.my_time_pick);
    }

    @Override
    protected void initData() {
        my_time_pick.setW1Text("分");
        my_time_pick.setW2Text("秒");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CnSceneDevice cnSceneDevice = new CnSceneDevice();
                String[] split = time.split(":");
                // The first part times 60 plus the second part, so "01:30" gives 90.
                int delayTime = 60 * Integer.valueOf(split[0]) + Integer.valueOf(split[1]);
                cnSceneDevice.setDelayTime(delayTime);
                cnSceneDevice.setAddTime(true);
                // The incoming entry's position is passed back so that an edit can replace the
                // same slot.
                cnSceneDevice.setPosition(device.getPosition());
                Intent intent = new Intent();
                intent.putExtra("toScene", cnSceneDevice);
                if (isEdit){
                    setResult(5, intent);
                }else{
                    setResult(4, intent);
                }
                finish();
            }
        });

        my_time_pick.setTimePickerListener(new MtimePickerView.OnTimePickListener() {
            @Override
            public void onTimeChanged(String selected) {
                time = selected;
            }
        });
        preloadDelayTime();
    }

    private void preloadDelayTime(){
        long delayTime = device.getDelayTime();
        // Reverses the confirm math, with the second column in 5-unit steps rounded down: 97 gives
        // column offsets 1 and 7 and the text "01:35".
        if (delayTime > 0 ){
            int hour = (int)delayTime / 60;
            int minuets = ((int)delayTime %60) / 5;
            my_time_pick.setHoursOffSet(hour);
            my_time_pick.setMinuteOffSet(minuets);
            String s = String.valueOf(hour);
            String m = String.valueOf(minuets * 5);
            // Pads both parts to two digits, so 1 and 5 become "01:05".
            if (s.length() == 1){
                s = "0" + s;
            }
            if (m.length() == 1){
                m = "0" + m;
            }
            time = s + ":" + m;
        }
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }
}
