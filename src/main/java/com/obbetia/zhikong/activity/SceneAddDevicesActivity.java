/*
 * Lists the user's switch and light devices, types 101 and 102 from MainActivity.deviceList, that
 * are not yet in the scene list passed as "toSceneDevice", and returns the tapped one as a new
 * CnSceneDevice. Picking a device, the back key and the left icon all end in finishWithResult, so
 * the caller always gets result code 1, with a null device when nothing was picked.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.obbetia.lib.smart.device.DeviceType;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CnSceneDevice;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.util.DeviceFilter;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;

@ActivityInitParams(layoutId = R.layout.activity_add_scene_device, hasToolbar = true, hasDrawer = false, titleRes = R.string.lab_add_scene_device, leftIconRes = R.drawable.selector_back)
public class SceneAddDevicesActivity extends BaseActivity {

    private ArrayList<CnDeviceInfo> deviceInfos = new ArrayList<>();
    private NormalRecyclerView deviceList;
    private ArrayList<CnSceneDevice> cnSceneDevices;
    private CnSceneDevice result;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the base onCreate; a missing extra leaves an empty list, so every device
        // counts as not yet added.
        cnSceneDevices = (ArrayList<CnSceneDevice>) getIntent().getSerializableExtra("toSceneDevice");
        if (cnSceneDevices == null) {
            cnSceneDevices = new ArrayList<>();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        deviceList = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
    }

    @Override
    protected void initData() {
        // This local name shadows the field that holds the filtered list; when the source list is
        // null or empty, setData is never called.
        ArrayList<CnDeviceInfo> deviceInfos = MainActivity.deviceList;
        deviceList.setItemViewClickListener(new ItemClickListener<CnDeviceInfo>() {
            @Override
            public void onItemClick(View itemView, int position, CnDeviceInfo cnDeviceInfo) {
                onDeviceSelected(cnDeviceInfo);
            }
        });
        if (deviceInfos != null && deviceInfos.size() > 0){
            for (CnDeviceInfo deviceInfo : deviceInfos){
                if (deviceInfo.getDeviceType() == 101 || deviceInfo.getDeviceType() == 102) {
                    if (!isAlreadyAdded(deviceInfo.getId())){
                        this.deviceInfos.add(deviceInfo);
                    }
                }
            }
            deviceList.setData(this.deviceInfos);
        }
    }

    /**
     * Compares ids one by one against the devices already in the scene.
     */
    private boolean isAlreadyAdded(long deviceId){
        if (cnSceneDevices != null && cnSceneDevices.size() > 0){
            for (CnSceneDevice sceneDevice : cnSceneDevices){
                if (sceneDevice.getDeviceId() == deviceId){
                    return true;
                }
            }
        }
        return false;
    }

    private void onDeviceSelected(CnDeviceInfo cnDeviceInfo){
        // New entries start switched on with no delay.
        result = new CnSceneDevice();
        result.setSwitchStatus(1);
        result.setDelayTime(0);
        result.setDeviceId(cnDeviceInfo.getId());
        result.setDeviceName(cnDeviceInfo.getDeviceName());

        DeviceType deviceType = DeviceFilter.getDeviceType(cnDeviceInfo);
        // Device types other than switch and light leave the entry's device type unset.
        switch (deviceType){
            case TYPE_SWITCH:
                result.setDeviceType(101);
                break;
            case TYPE_LIGHT:
                result.setDeviceType(102);
                break;
        }
        finishWithResult();
    }

    @Override
    public void leftIconClick(View view) {
        finishWithResult();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that it also returns the result; other keys get the default
        // handling.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    private void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("toScene", result);
        // Result code 1 is the branch SceneAddActivity reads as a newly added device.
        setResult(1, intent);
        finish();
    }
}
