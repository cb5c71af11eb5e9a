/*
 * Edits a scene's trigger time, enabled flag and weekly repeat days, and returns the scene to the
 * caller. The scene comes from the "toSceneDevice" extra, or is a new CnSceneData if that extra is
 * absent. initData draws the switch, the picker and the repeat label from it, while the repeat
 * dialog edits a list of seven day items. Repeat days are stored on the scene as a comma-separated
 * string of day numbers 1 to 7, where 1 is 周日 and 7 is 周六, or as "0" when none is chosen. Saving
 * writes the picker's hours and minutes onto the scene, sets type 2 and finishes with result 2 and
 * extra "toScene".
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.SceneRepeatAdapter;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.bean.SceneRepeat;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.widget.BottomListDialog;
import com.obbetia.zhikong.widget.MtimePickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_scene_time, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_scene_time, rightTextRes = R.string.lab_save, leftIconRes = R.drawable.selector_back)
public class SceneTimeActivity extends BaseActivity {
    //重复时间选择父布局
    private LinearLayout repeatLayout;
    private MtimePickerView timePicker;
    private Switch activeSwitch;
    private TextView repeatText;
    private BottomListDialog repeatDialog;
    private SceneRepeatAdapter repeatAdapter;
    private CnSceneData scene;
    /**
     * Updated by the picker listener; saveScene takes hours and minutes from the picker offsets
     * instead of from this string.
     */
    private String time = "00:00";
    /**
     * Once loadRepeatItems has run, this holds one item per day in dayNames order, so a position
     * here is the day number minus one.
     */
    private List<SceneRepeat> repeatItems = new ArrayList<>();
    private List<String> dayNames = new ArrayList<>(Arrays.asList("周日", "周一", "周二", "周三", "周四", "周五", "周六"));

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The scene is set, and never left null, before super.onCreate runs.
        scene = (CnSceneData) getIntent().getSerializableExtra("toSceneDevice");
        if (scene == null) {
            scene = new CnSceneData();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // Context.getColor(int) exists only from API 23, so older devices keep the default
        // right-text color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            toolbar.setRightTextColor(getColor(R.color.scene_bar_right_text));
        }
        timePicker = (MtimePickerView) findViewById(R.id.my_time_pick);
        repeatLayout = (LinearLayout) findViewById(R.id.ll_repeat);
        activeSwitch = (Switch) findViewById(R.id.sw_state);
        repeatText = (TextView) findViewById(R.id.txt_time_setting);
    }

    @Override
    protected void initData() {
        //设置重复时间
        repeatAdapter = new SceneRepeatAdapter(activityContext);

        // The adapter and dialog are created once and reused each time the repeat row is tapped.
        repeatDialog = new BottomListDialog(SceneTimeActivity.this, R.style.MYdialog, repeatAdapter);
        //time选择监听
        timePicker.setTimePickerListener(new MtimePickerView.OnTimePickListener() {
            @Override
            public void onTimeChanged(String time) {
                SceneTimeActivity.this.time = time;
            }


        });
        //重复监听

        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is reattached on every open, replacing the previous one; each tap
                // flips the day at that position and rebuilds the scene's repeat string at once,
                // before the dialog is confirmed.
                repeatAdapter.setClickListener(new ItemClickListener<SceneRepeat>() {
                    @Override
                    public void onItemClick(View v, int position, SceneRepeat item) {
                        if (item.isSelect()) {
                            repeatItems.get(position).setSelect(false);
                        } else {
                            repeatItems.get(position).setSelect(true);
                        }
                        buildRepeatsString();
                        repeatAdapter.notifyDataSetChanged();
                    }
                });
                repeatDialog.showBottomList("设置重复时间", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // buildRepeatsString has already written the selection into scene, so the
                        // label recomputed from scene.getRepeats() matches the dialog's state.
                        updateRepeatText();
                        repeatDialog.dismiss();
                    }
                });
                repeatDialog.setCancelVisible(true);
            }
        });


        // These run before the switch listener is registered, so the initial setChecked does not
        // write back into the scene's active flag.
        showActiveState();
        showSceneTime();
        activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    scene.setActive("Y");
                } else {
                    scene.setActive("N");
                }
            }
        });

        // This must run only once per screen, because it appends to repeatItems and never clears
        // it.
        loadRepeatItems();

    }

    private void loadRepeatItems() {
        //初始化重复 显示
        String repeats = scene.getRepeats();
        // Null, empty or "0" all mean no repeat: seven unselected items and the 未设置 label.
        if (!TextUtils.isEmpty(repeats) && !"0".equals(repeats)) {
            String[] days = repeats.split(",");
            if (days != null && days.length > 0) {
                // Any seven entries count as every day without their values being checked, so all
                // items are selected and the label reads 每天.
                if (days.length == 7) {
                    repeatText.setText("每天");
                    for (int i = 0; i < dayNames.size(); i++) {
                        addRepeatItem(i, true);
                    }
                } else {
                    String text = "";
                    for (int i = 0; i < dayNames.size(); i++) {
                        SceneRepeat sceneRepeat = new SceneRepeat();
                        sceneRepeat.setDay(dayNames.get(i));
                        sceneRepeat.setSelect(false);
                        for (String day : days) {
                            // Day number i + 1 matches dayNames index i; for repeats "2,4" the
                            // items for 周一 and 周三 are selected and the label reads 周一周三, with no
                            // separator.
                            if (day.equals(i + 1 + "")) {
                                sceneRepeat.setSelect(true);
                                text = text + dayNames.get(i);
                                break;
                            }
                        }
                        repeatItems.add(sceneRepeat);
                    }
                    repeatText.setText(text);

                }
            }
        } else {
            for (int i = 0; i < dayNames.size(); i++) {
                addRepeatItem(i, false);
            }
            repeatText.setText("未设置");
        }
        repeatAdapter.setRepeats(repeatItems);
    }

    /**
     * Uses the same label rules as loadRepeatItems but leaves repeatItems untouched.
     */
    private void updateRepeatText() {
        //更新重复 显示
        String repeats = scene.getRepeats();
        if (!TextUtils.isEmpty(repeats) && !"0".equals(repeats)) {
            String[] days = repeats.split(",");
            if (days != null && days.length > 0) {
                if (days.length == 7) {
                    repeatText.setText("每天");
                } else {
                    String text = "";
                    for (int i = 0; i < dayNames.size(); i++) {
                        for (String day : days) {
                            if (day.equals(i + 1 + "")) {
                                text = text + dayNames.get(i);
                                break;
                            }
                        }
                    }
                    repeatText.setText(text);
                }
            }
        } else {
            repeatText.setText("未设置");
        }
    }

    private void addRepeatItem(int index, boolean isSelect) {
        SceneRepeat sceneRepeat = new SceneRepeat();
        sceneRepeat.setDay(dayNames.get(index));
        sceneRepeat.setSelect(isSelect);
        repeatItems.add(sceneRepeat);
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    public void rightTextClick(View v) {
        saveScene();
    }

    //初始化开关状态
    private void showActiveState() {
        String active = scene.getActive();

        // Only the exact string "Y" turns the switch on; null, empty or any other value shows it
        // off.
        if (!TextUtils.isEmpty(active) && "Y".equals(active)) {
            activeSwitch.setChecked(true);
        } else {
            activeSwitch.setChecked(false);
        }
    }

    //初始化时间滑动值
    private void showSceneTime() {
        int hours = scene.getHours();
        int minutes = scene.getMinutes();
        // The minute wheel steps by 5, so minutes map to an offset of minutes / 5; 37 minutes
        // gives offset 7, which saveScene writes back as 35.
        timePicker.setHoursOffSet(hours);
        //间隔5分钟
        timePicker.setMinuteOffSet(minutes / 5);
    }

    //创建重复字符串
    private void buildRepeatsString() {
        String repeats = "";
        for (int i = 0; i < repeatItems.size(); i++) {
            if (repeatItems.get(i).isSelect()) {
                // Selecting 周一 and 周三 (positions 1 and 3) builds "2,4," and the trailing comma is
                // cut off below; with nothing selected the string stays empty and "0" is stored.
                repeats = repeats + (i + 1) + ",";
            }
        }
        if (TextUtils.isEmpty(repeats)) {
            scene.setRepeats("0");
        } else {
            repeats = repeats.substring(0, repeats.length() - 1);
            scene.setRepeats(repeats.toString());
        }
    }

    //保存触发事件
    private void saveScene() {
        // Hours go back unchanged and the minute offset is multiplied by 5, the inverse of
        // showSceneTime.
        scene.setHours(timePicker.getHourOffSet());

        scene.setMinutes(timePicker.getMinuteOffSet() * 5);
        // Type is always set to 2 and the result code is always 2, whether the scene was passed in
        // or created new.
        scene.setType(2);
        Intent intent = new Intent();
        intent.putExtra("toScene", scene);
        setResult(2, intent);
        finish();
    }

}
