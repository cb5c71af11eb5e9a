/*
 * Composite form for building a scene: a name field, a list of the scene's devices with an
 * empty-state label, and time settings. Taps launch picker activities through the host
 * SceneAddActivity with startActivityForResult, so results arrive in that activity, not here. The
 * host must call setActivity before any tap. refreshDevices is the entry point for new device
 * data, and setEdtText fixes the name and makes the field read-only.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.SceneAddActivity;
import com.obbetia.zhikong.activity.SceneAddDevicesActivity;
import com.obbetia.zhikong.activity.SceneAddTimeActivity;
import com.obbetia.zhikong.activity.SceneTimeActivity;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.callback.ItemClickListener;

import java.util.List;

public class AddSceneView extends LinearLayout {

    private Context context;
    private EditText sceneNameEdit;
    private LinearLayout setTimeLayout;
    private Button addDeviceButton;
    private Button addTimeButton;
    private TextView noDeviceText;
    private TextView startTimeText;
    private TextView repeatsText;
    private TextView settingNoticeText;
    private NormalRecyclerView deviceList;
    private boolean nameLocked = false;
    private String sceneName = "";
    /**
     * Starts as an empty CnSceneData so the device check in bindListeners has an object to read
     * during construction.
     */
    private CnSceneData sceneData = new CnSceneData();
    public AddSceneView(Context context) {
        this(context, null);
    }

    public AddSceneView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AddSceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        bindListeners();
    }

    private void initViews() {
        View view = inflate(context, R.layout.widget_add_scene,this);
        sceneNameEdit = (EditText) view.findViewById(R.id.edt_scene_name);
        deviceList = (NormalRecyclerView) view.findViewById(R.id.normal_recyclerview);
        noDeviceText = (TextView) view.findViewById(R.id.txt_none_device);
        addDeviceButton = (Button) view.findViewById(R.id.btn_add_device);
        setTimeLayout = (LinearLayout) view.findViewById(R.id.set_time);
        startTimeText = (TextView) view.findViewById(R.id.txt_start_time);
        repeatsText = (TextView) view.findViewById(R.id.txt_repeats);
        settingNoticeText = (TextView) view.findViewById(R.id.txt_setting_notice);
        addTimeButton = (Button) view.findViewById(R.id.btn_add_time);
    }
    /**
     * Stays null until setActivity runs. Every click handler below calls it, so a tap before then
     * throws.
     */
    private SceneAddActivity activity;
    private void bindListeners() {
        addDeviceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SceneAddDevicesActivity.class);
                // Request codes 1, 2 and 4 distinguish the device, scene-time and add-time results
                // returned to the host activity.
                activity.startActivityForResult(intent,1);
            }
        });

        // Runs once in the constructor against the initial data, so later changes reach the label
        // only through refreshDevices.
        if (sceneData.getDevices().size() > 0) {
            noDeviceText.setVisibility(GONE);
        } else {
            noDeviceText.setVisibility(VISIBLE);
        }

        setTimeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, SceneTimeActivity.class);
                // Hands the current scene data over under "toSceneDevice", so CnSceneData has to
                // be Serializable or Parcelable for putExtra to accept it.
                intent.putExtra("toSceneDevice", sceneData);
                activity.startActivityForResult(intent,2);
            }
        });

        addTimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SceneAddTimeActivity.class);
                activity.startActivityForResult(intent,4);
            }
        });
    }
    public void setAdapterItemListener(ItemClickListener itemViewClickListener) {
        deviceList.setItemViewClickListener(itemViewClickListener);
    }

    public void setActivity(BaseActivity activity) {
        // The cast throws ClassCastException for any BaseActivity other than SceneAddActivity.
        this.activity = (SceneAddActivity) activity;
    }

    public void setCnSceneData(CnSceneData data) {
        // Replaces the data without touching the list or the empty label; refreshDevices is the
        // call that also updates the display.
        this.sceneData = data;
    }

    public void refreshDevices(CnSceneData data) {
        this.sceneData = data;
        // getDevices must not return null, since its size decides whether the empty label shows.
        List sceneDeviceList = this.sceneData.getDevices();
        deviceList.setData(sceneDeviceList);
        if (sceneDeviceList.size() > 0) {
            noDeviceText.setVisibility(GONE);
        } else {
            noDeviceText.setVisibility(VISIBLE);
        }
    }

    public void setTxtSettingNotice(String text) {
        settingNoticeText.setText(text);
    }

    public void setTxtStartTime(String text) {
        startTimeText.setText(text);
    }

    public void setTxtRepeats(String text) {
        repeatsText.setText(text);
    }

    public String getEdtText() {
        // Returns the name trimmed, so input made only of spaces gives an empty string.
        return sceneNameEdit.getText().toString().trim();
    }

    public void setEdtText(String text) {
        nameLocked = true;
        sceneName = text;
        sceneNameEdit.setText(text);
        // Disabling the field and removing its focus keeps the preset name from being edited.
        sceneNameEdit.setEnabled(false);
        sceneNameEdit.setFocusable(false);
    }
}
