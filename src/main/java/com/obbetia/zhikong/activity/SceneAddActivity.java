/*
 * Lets the user create a scene, or edit one passed in the intent, keeping an ordered working list
 * that mixes real devices with time entries, where a time entry's delay belongs to the device
 * after it. Loading runs through handler messages: initData posts 1, loadScene fetches the scene's
 * devices when it has an id and then posts 2, and showScene binds everything into AddSceneView.
 * The device and delay screens report back through onActivityResult, and every change is copied
 * into sceneData before the view is refreshed. Saving strips the time entries, numbers the
 * remaining devices and either updates or adds the scene through SceneApi.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.bean.CnSceneDevice;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.api.SceneApi;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.push.PushMessageHandler;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.AddSceneView;
import com.obbetia.zhikong.widget.MtimePickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_add_scene, hasToolbar = true, hasDrawer = false, titleRes = R.string.lab_add_scene, leftIconRes = R.drawable.selector_back, rightTextRes = R.string.lab_done)
public class SceneAddActivity extends BaseActivity {

    private AddSceneView sceneView;
    private LinearLayout beforeLayout;
    private CnSceneData sceneData;
    /**
     * Working list shown in the view, where real devices are interleaved with entries whose
     * isAddTime is true; every change is copied into sceneData before refreshDevices is called.
     */
    private ArrayList<CnSceneDevice> devices = new ArrayList<>();
    /**
     * False only when no scene arrived in the intent, and it makes saving pick updateScene over
     * addScene.
     */
    private boolean isEditing = true;

    @Override
    protected void handleUiMessage(Message msg) {
        // Message 1 starts loading, 2 ends it by showing the scene, and 11 closes the screen after
        // a save.
        switch (msg.what) {
            case 1:
                loadScene();
                break;
            case 2:
                showScene();
                break;
            case 11:
                onSaveSucceeded();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the base onCreate runs; from here on sceneData is never null, because a
        // missing extra gives an empty scene in add mode.
        sceneData = (CnSceneData) getIntent().getSerializableExtra("toScene");
        if (sceneData == null) {
            isEditing = false;
            sceneData = new CnSceneData();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        sceneView = (AddSceneView) findViewById(R.id.add_scene_view);
        sceneView.setActivity(this);
        sceneView.setCnSceneData(sceneData);
    }

    @Override
    protected void initData() {
        sceneView.setAdapterItemListener(new ItemClickListener<CnSceneDevice>() {
            @Override
            public void onItemClick(View itemView, int position, CnSceneDevice cnSceneDevices) {
                // Clicks are told apart by the clicked view's class; Switch must be tested before
                // TextView because a Switch is itself a TextView, so moving the TextView branch up
                // would turn toggles into deletes.
                if (itemView instanceof ImageView) {//删除设备
                    removeDeviceAt(position);
                } else if (itemView instanceof LinearLayout) {//点击设备
                } else if (itemView instanceof RelativeLayout) {//点击时间
                    // The request code 5 is never checked on return; the time screen answers with
                    // result code 5 because isEdit is true, and the entry's position tells which
                    // slot to replace.
                    Intent result = new Intent(SceneAddActivity.this, SceneAddTimeActivity.class);
                    result.putExtra("toControl", cnSceneDevices);
                    result.putExtra("isEdit", true);
                    startActivityForResult(result, 5);
                } else if (itemView instanceof Switch) {//启动或停用
                    boolean isChecked = ((Switch) itemView).isChecked();
                    if (isChecked) {
                        devices.get(position).setSwitchStatus(1);
                    } else {
                        devices.get(position).setSwitchStatus(0);
                    }
                    sceneData.setDevices(devices);
                    sceneView.refreshDevices(sceneData);
                } else if (itemView instanceof TextView){//删除
                    // The position carries an offset of 2000 or 1000 to mark which delete was
                    // tapped. With 2000, for example 2003 gives slot 3: a time entry at slot 2 is
                    // dropped as well, then the item is removed by equality, which still works
                    // after the index shift.
                    if (position - 2000 >= 0){
                        int src = position - 2000;
                        if (src - 1 >= 0  && devices.get(src - 1).isAddTime()){
                            devices.remove(src - 1);
                        }
                        removeDevice(cnSceneDevices);
                    } else if (position - 1000 >= 0){
                        // With 1000, the entry after the item has its delay reset to 0 before the
                        // item is removed; for example 1004 clears the delay of slot 5 if that
                        // slot exists.
                        int src = position - 1000;
                        if (devices.size() > src + 1){
                            CnSceneDevice sceneDevice = devices.get(src + 1);
                            sceneDevice.setDelayTime(0);
                        }
                        removeDevice(cnSceneDevices);
                    }
                }
            }
        });
        // Starts the load chain, and loadScene or the API callback later posts 2 to show the
        // scene.
        handler.sendEmptyMessage(1);
    }

    private void loadScene() {
        setLoading(true);
        long sceneId = sceneData.getId();
        // An id of -1 marks a scene with nothing to fetch, so it goes straight to showing.
        if (sceneId != -1) {
            loadDevices(sceneId);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private void showScene() {
        setLoading(false);
        bindSceneData(sceneData);
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }

    @Override
    public void rightTextClick(View view) {
        String name = sceneView.getEdtText();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("场景名称不能为空");
            return;
        }
        // Time entries do not count toward this at-least-one check.
        boolean hasDevice = false;
        for (CnSceneDevice device : devices) {
            if (!device.isAddTime()) {
                hasDevice = true;
                break;
            }
        }
        if (!hasDevice) {
            ToastUtils.showToast("至少添加一个设备");
            return;
        }
        // Saving goes ahead only when the network check passes; otherwise the method returns and
        // the list stays as it is.
        if (NetworkUtil.isNetworkAvailable()) {
            saveScene(name);
        }
    }

    private void saveScene(String name) {
        setLoading(true);
        sceneData.setSceneName(name);
        sceneData.setDevices(devices);
        sceneData.setUserId(UserBeanUtil.getUserId());
        sceneData.setFamilyId(UserBeanUtil.getCurrentFamilyId());
        // Time entries are removed in place and i is stepped back so the next item is not skipped.
        // Each remaining device gets its index among real devices, so [A, time, B] becomes [A, B]
        // with indexes 0 and 1; the delays stay on the devices that follow, where adding or
        // editing an entry put them.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).isAddTime()) {
                devices.remove(i);
                --i;
            } else {
                devices.get(i).setIndex(i);
            }
        }
        sceneData.setDevices(devices);
        if (isEditing) {
            updateScene();
        } else {
            addScene();
        }
    }

    private void onSaveSucceeded() {
        setLoading(false);
        ToastUtils.showToast("保存成功");
        finish();
    }

    /**
     * Failure also closes the screen, so the edits are lost after the error toast.
     */
    private void onSaveFailed(String msg) {
        setLoading(false);
        ToastUtils.showToast("保存失败:" + msg);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code picks the branch and the request code is ignored. A null intent
        // changes nothing, which is what happens when the time screen is left by its back icon.
        if (data != null) {
            if (resultCode == 1) {
                // New device from the device picker, which can be null when that screen closed
                // without a choice. If the list ends in a time entry, the device takes over that
                // entry's delay.
                CnSceneDevice dataDevice = (CnSceneDevice) data.getSerializableExtra("toScene");
                if (dataDevice != null) {
                    if (devices.size() > 0) {
                        CnSceneDevice sceneDevice = devices.get(devices.size() - 1);
                        if (sceneDevice.isAddTime()) {
                            dataDevice.setDelayTime(sceneDevice.getDelayTime());
                        }
                    }
                    devices.add(dataDevice);
                    sceneData.setDevices(devices);
                    sceneView.refreshDevices(sceneData);
                }
            } else if (resultCode == 3) {
                // Replaces the first entry with the same deviceId; when none matches, the list is
                // unchanged but is still refreshed.
                CnSceneDevice cnSceneDevice = (CnSceneDevice) data.getSerializableExtra("toScene");
                if (cnSceneDevice != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).getDeviceId() == cnSceneDevice.getDeviceId()) {
                            devices.set(i, cnSceneDevice);
                            break;
                        }
                    }
                    sceneData.setDevices(devices);
                    sceneView.refreshDevices(sceneData);
                }
            } else if (resultCode == 2) {
                // Rebinds a whole scene; bindSceneData ignores null.
                bindSceneData((CnSceneData) data.getSerializableExtra("toScene"));
            } else if (resultCode == 4) {
                // New delay from the time screen; addOrReplaceDevice may merge it into a trailing
                // time entry.
                CnSceneDevice dataDevice = (CnSceneDevice) data.getSerializableExtra("toScene");
                if (dataDevice != null) {
                    addOrReplaceDevice(dataDevice, false);
                    sceneData.setDevices(devices);
                    sceneView.refreshDevices(sceneData);
                }
            } else if (resultCode == 5) {
                // Edited delay, written back at the slot named by the entry's position.
                CnSceneDevice dataDevice = (CnSceneDevice) data.getSerializableExtra("toScene");
                if (dataDevice != null) {
                    addOrReplaceDevice(dataDevice, true);
                    sceneData.setDevices(devices);
                    sceneView.refreshDevices(sceneData);
                }
            }
        }
    }

    /**
     * 移除指定位置的设备
     */
    public void removeDeviceAt(int position) {
        // Removes by index, then renumbers the time entries so their stored positions match the
        // shifted list.
        devices.remove(position);
        renumberTimeEntries();
        sceneData.setDevices(devices);
        sceneView.refreshDevices(sceneData);
    }

    /**
     * 移除对应的设备
     */
    public void removeDevice(CnSceneDevice device){
        devices.remove(device);
        renumberTimeEntries();
        sceneData.setDevices(devices);
        sceneView.refreshDevices(sceneData);
    }

    /**
     * Keeps each time entry's position equal to its list index, because addOrReplaceDevice writes
     * an edited entry back at that position. Without this, entries behind a removed item would
     * point one slot too far.
     */
    private void renumberTimeEntries() {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).isAddTime()) {
                devices.get(i).setPosition(i);
            }
        }
    }

    /**
     * True shows the placeholder layout and hides the scene view; false does the reverse.
     */
    private void setLoading(boolean b) {
        if (b) {
            beforeLayout.setVisibility(View.VISIBLE);
            sceneView.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            sceneView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing on null; otherwise adopts the given scene as the current one and fills in the
     * name, repeat text, start time and device list.
     */
    private void bindSceneData(CnSceneData sceneData) {
        if (sceneData != null) {
            this.sceneData = sceneData;
            // 初始化名称
            String txtName = this.sceneData.getSceneName();
            if (!TextUtils.isEmpty(txtName)) {
                sceneView.setEdtText(txtName);
            }
            // 初始化重复
            String repeats = this.sceneData.getRepeats();
            repeats = formatRepeats(repeats);
            sceneView.setTxtRepeats(repeats);
            // 初始化启动时间
            String active = this.sceneData.getActive();
            if ("Y".equals(active)) {
                int hour = this.sceneData.getHours();
                int minutes = this.sceneData.getMinutes();
                // A start time of 0:00 is shown as start immediately rather than as a clock time.
                if (hour == 0 && minutes == 0) {
                    sceneView.setTxtStartTime("立即启动");
                } else {
                    // Minutes index the picker list in 5-minute steps, so 35 minutes reads
                    // MINUTES[7], while HOURS is indexed by the hour directly.
                    String time = MtimePickerView.HOURS[hour] + ":" + MtimePickerView.MINUTES[minutes / 5];
                    sceneView.setTxtStartTime(time);
                }
                sceneView.setTxtSettingNotice("修改");
            } else {
                sceneView.setTxtStartTime("无");
            }
            sceneView.refreshDevices(this.sceneData);
        }
    }

    private void addScene() {
        SceneApi.addScene(sceneData, new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "addScene onStart");
            }

            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // Success does not close the screen here; it posts a type 10001 message through
                // PushMessageHandler, and the success path ends when handleSubscribeEvent receives
                // that type.
                LogUtil.logError("ZM", "addScene onSuccess :" + commonResponse.toString());
                PushMessage message = new PushMessage();
                message.setMsgType(10001);
                PushMessageHandler.loadHome(false, message);
            }

            @Override
            public void onFail(String errorMsg) {
                LogUtil.logError("ZM", "addScene error :" + errorMsg);
                onSaveFailed(errorMsg);
            }
        });
    }

    private void loadDevices(long id) {
        SceneApi.getSceneByFamily(id, new ResultCallback<CommonResponse<List<CnSceneDevice>>>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(CommonResponse<List<CnSceneDevice>> commonResponse) {
                // The local list shadows the field, hence SceneAddActivity.this.devices below. A
                // missing or empty list leaves the current entries untouched, and both success and
                // failure post 2, so loading always ends.
                ArrayList<CnSceneDevice> devices = (ArrayList<CnSceneDevice>) commonResponse.getData();
                // 初始化设备列表
                if (devices != null && devices.size() > 0) {
                    replaceDevices(devices);
                    sceneData.setDevices(SceneAddActivity.this.devices);
                    sceneView.refreshDevices(sceneData);
                }
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFail(String errorMsg) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Weekday labels, where index i stands for the repeat value i + 1, so 1 maps to 日.
     */
    private List<String> wns = new ArrayList<String>(Arrays.asList("日", "一", "二", "三", "四", "五", "六"));

    private void updateScene() {
        SceneApi.updateScene(sceneData, new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "batchUpdateDeviceScene onStart");
            }

            @Override
            public void onSuccess(CommonResponse commonResponse) {
                LogUtil.logError("ZM", "batchUpdateDeviceScene onSuccess");
                // Updates the cached scene before the screen closes.
                PushMessageHandler.replaceScene(sceneData);
                onSaveSucceeded();
            }

            @Override
            public void onFail(String errorMsg) {
                LogUtil.logError("ZM", "batchUpdateDeviceScene error");
                onSaveFailed(errorMsg);
            }
        });
    }

    /**
     * Empty or "0" gives the not-set text. A string of only commas splits into an empty array and
     * gives 无, and seven parts give 每天. Otherwise labels are added in wns order, not in input
     * order, and a repeated value appears once, so "4,2" gives 一三; values outside 1 to 7 are
     * skipped.
     */
    private String formatRepeats(String repeats) {
        String txt = "";
        if (TextUtils.isEmpty(repeats) || "0".equals(repeats)) {
            txt = "未设置";
        } else {
            String[] split = repeats.split(",");
            if (split == null || split.length <= 0) {
                txt = "无";
            } else if (split.length == 7) {
                txt = "每天";
            } else {
                for (int i = 0; i < wns.size(); i++) {
                    for (String s : split) {
                        if (s.equals("" + (i + 1))) {
                            txt += wns.get(i);
                            break;
                        }
                    }
                }
            }
        }
        return txt;
    }

    /**
     * An empty list just takes the entry at position 0. In edit mode the entry goes back into the
     * slot named by its position, and the next item, if there is one, takes the new delay.
     * Otherwise a trailing time entry absorbs the new delay by addition, so 30 plus 45 gives 75
     * and datadevice is dropped; if there is no trailing time entry, the entry is appended with
     * position set to its index.
     */
    private void addOrReplaceDevice(CnSceneDevice datadevice, boolean isEdit) {
        if (devices.size() == 0) {
            datadevice.setPosition(0);
            devices.add(datadevice);
        } else {
            if (isEdit) {
                devices.set(datadevice.getPosition(), datadevice);
                if (devices.size() > datadevice.getPosition() + 1) {
                    devices.get(datadevice.getPosition() + 1).setDelayTime(datadevice.getDelayTime());
                    CnSceneDevice sceneDevice = devices.get(datadevice.getPosition() + 1);
                    devices.set(datadevice.getPosition() + 1, sceneDevice);
                }
            } else {
                CnSceneDevice sceneDevice = devices.get(devices.size() - 1);
                if (sceneDevice.isAddTime()) {
                    sceneDevice.setDelayTime(datadevice.getDelayTime() + sceneDevice.getDelayTime());
                    devices.set(devices.size() - 1, sceneDevice);
                } else {
                    datadevice.setPosition(devices.size());
                    devices.add(datadevice);
                }
            }
        }
    }

    /**
     * Rebuilds the working list from server devices, putting a time entry that carries each
     * device's delay right before any device whose delay is above 0. For example [A(0), B(90)]
     * becomes [A, time 90 at position 1, B], the reverse of the stripping done in saveScene.
     */
    private void replaceDevices(ArrayList<CnSceneDevice> devices) {
        this.devices.clear();
        for (int i = 0; i < devices.size(); i++) {
            CnSceneDevice device = devices.get(i);
            if (device.getDelayTime() > 0) {
                CnSceneDevice sceneDevice1 = new CnSceneDevice();
                sceneDevice1.setAddTime(true);
                sceneDevice1.setDelayTime(device.getDelayTime());
                sceneDevice1.setPosition(this.devices.size());
                this.devices.add(sceneDevice1);
            }
            this.devices.add(device);
        }
    }

    @Override
    protected void handleSubscribeEvent(PushMessage event) {
        // Type 10001 is the message addScene posts on success, so receiving it finishes the save.
        if (event.getMsgType() == 10001) {
            onSaveSucceeded();
        }
    }

}
