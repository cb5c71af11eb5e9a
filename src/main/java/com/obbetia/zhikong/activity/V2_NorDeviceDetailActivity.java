/*
 * Shows the detail screen for one device passed in the launching intent under "toDetail": a
 * defense switch, tamper, power and online status lines, and a paged history list. initData fills
 * the views from that device object, binds the switch and list listeners and starts the first
 * history load. The switch sends its new state through DeviceApi and reverts itself if the call
 * fails. Push events reaching handleSubscribeEvent update the same deviceInfo object and views,
 * reload history for matching message types, or close the screen. The shared records list is
 * replaced or extended by loadRecords and redrawn by refreshRecordList.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.obbetia.lib.smart.util.StatusParser;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.api.RemoteApi;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.V2CustomRecord;
import com.obbetia.zhikong.bean.V2DeviceHistory;
import com.obbetia.zhikong.callback.OnLoadMoreListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.utils.RecordParser;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用设备详情
 */
@ActivityConfig(layoutId = R.layout.v2_activity_nor_device_detali, leftIcon = R.drawable.selector_back, rightIcon = R.drawable.icon_more, showTitleBar = true, fullScreen = false)
public class V2_NorDeviceDetailActivity extends BaseActivity {
    private NormalRecyclerView recyclerView;    //历史记录列表
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    boolean defenseEnabled;
    private SwitchButton stateSwitch;
    private RelativeLayout switchContainer;
    private LinearLayout switchLayout;
    /**
     * Device shown on this screen; push handlers, the switch and the "more" screen all read and
     * change this one object, so its name, defense flag and sensor data stay in step with the
     * views.
     */
    private CnDeviceInfo deviceInfo;
    private TextView stateText;
    private TextView tamperText;
    private TextView powerText;
    private LinearLayout noRecordLayout;
    /**
     * Time in milliseconds of the last successful control response; applyDefenseState ignores
     * pushed defense states for 3000 ms after it, so a push does not flip the switch back right
     * after a command.
     */
    private long lastControlTime;
    /**
     * Single list handed to the recycler view; it is cleared and refilled on a refresh and
     * appended to on load-more, never replaced by a new list.
     */
    private List<V2CustomRecord> records = new ArrayList<>();
    private LinearLayout beforeLayout;
    private RelativeLayout afterLayout;
    private LinearLayout tamperLayout;
    private ImageView stateImage;
    private String startTime = "2017-06-12 00:00:00";
    /**
     * Worked out once in initData from the device type by getRecordType and reused by every
     * reload, including the ones started from push events.
     */
    private int recordType;  // 查询的事件类型
    /**
     * Cursor sent with each history query: 0 for a fresh load, otherwise the id of the last record
     * received, so load-more continues after it.
     */
    private long lastRecordId = 0;    //最后一条记录id
    private int pageIndex = 1;    //页码
    private int pageSize = 12;    //每页数量
    private int totalPages = 1;    //    总页数
    private long lastUpdateTime = 0;

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the base onCreate runs, so deviceInfo is already set if that call leads into
        // initViews or initData, which use it without a null check.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // unregisterDevice is currently empty, so pausing has no effect on push delivery.
        unregisterDevice();
        super.onPause();
    }

    @Override
    protected void initViews() {
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        stateSwitch = (SwitchButton) findViewById(R.id.sw_state);
        switchContainer = (RelativeLayout) findViewById(R.id.rl_sw);
        switchLayout = (LinearLayout) findViewById(R.id.ll_sw);
        stateText = (TextView) findViewById(R.id.txt_devices_state);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        tamperText = (TextView) findViewById(R.id.txt_devices_tamper);
        powerText = (TextView) findViewById(R.id.txt_devices_power);
        noRecordLayout = (LinearLayout) findViewById(R.id.ll_none_record);
        afterLayout = (RelativeLayout) findViewById(R.id.rl_after);
        tamperLayout = (LinearLayout) findViewById(R.id.ll_tamper);
        stateImage = (ImageView) findViewById(R.id.img_devices_state);
    }

    @Override
    protected void initData() {
        // Device types 106, 110 and 111 have no tamper row, so it is hidden for them. Every other
        // type keeps it.
        if (106 == deviceInfo.getDeviceType() || 110 == deviceInfo.getDeviceType() || 111 == deviceInfo.getDeviceType()) {
            tamperLayout.setVisibility(View.GONE);
        }
        // Permission is applied before the checked state is set, so a user without rights sees the
        // right state but cannot toggle it.
        updateControlEnabled();
        switchLayout.setVisibility(View.VISIBLE);
        String str = deviceInfo.getDefense();
        // Only "Y", in any case, means defense is on; null, empty or any other value gives off.
        if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("Y")) {
            defenseEnabled = true;
        } else {
            defenseEnabled = false;
        }
        // Set before bindSwitchListener so that showing the initial state does not fire the
        // listener and send a control command.
        setSwitchChecked(defenseEnabled);
        bindSwitchListener();
        setRefreshListeners();
        // The -1L id asks about permission in general, not for this device; without it the "more"
        // icon is hidden.
        if (!MainActivity.isDeviceAllowed(-1L)) {
            titleBar.setRightIconVisiable(View.GONE);
        }
        titleBar.setTitleText(deviceInfo.getDeviceName());
        recordType = getRecordType(deviceInfo.getDeviceType());
        loadRecords(recordType, false);
        updateSensorState(deviceInfo.getSensordata());
    }

    private void setRefreshListeners() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords(recordType, false);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(int pos) {
                // onLoadMore compares pageIndex with totalPages: when no more pages remain it only
                // redraws the list, stopping the refresh indicator, and shows a "no more data"
                // toast instead of querying.
                if (pageIndex >= totalPages) {
                    refreshRecordList();
                    ToastUtils.showToast(getString(R.string.base_not_more_data));
                } else {
                    loadRecords(recordType, true);
                }
            }
        });
    }

    /**
     * Called from initData and again on every 2003 push, so a change of rights while the screen is
     * open switches the control between usable and locked.
     */
    private void updateControlEnabled() {
        if (!MainActivity.isDeviceAllowed(deviceInfo.getId())) {
            stateSwitch.setEnabled(false);
            stateSwitch.setClickable(false);
            // A disabled switch takes no touches, so the surrounding container catches the click
            // and explains the missing permission instead; the else branch removes this handler
            // again.
            switchContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToast(getString(R.string.base_notice_not_permission));
                }
            });
        } else {
            stateSwitch.setEnabled(true);
            stateSwitch.setClickable(true);
            switchContainer.setOnClickListener(null);
        }
    }

    /**
     * 设置开关状态
     */
    private void setSwitchChecked(boolean checked) {
        stateSwitch.setChecked(checked);
    }

    /**
     * 绑定开关监听
     */
    private void bindSwitchListener() {
        stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the local flag and deviceInfo at once, before the server answers, and
                // sends the request; setting the same checked state again does not fire this
                // listener a second time.
                if (isChecked) {
                    defenseEnabled = true;
                    setSwitchChecked(defenseEnabled);
                    deviceInfo.setDefense("Y");
                    sendControlState("Y");
                } else {
                    defenseEnabled = false;
                    setSwitchChecked(defenseEnabled);
                    deviceInfo.setDefense("N");
                    sendControlState("N");
                }
            }
        });
    }

    /**
     * 布防, 撤防
     */
    private void sendControlState(final String flag) {
        DeviceApi.setControlState(deviceInfo.getId(), flag, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((CommonResponse) o);
            }

            @Override
            public void onStart() {
                LogUtil.logDebug("ZM", "setControlState onStart");
            }

            public void handleResponse(CommonResponse response) {
                LogUtil.logDebug("ZM", "setControlState onSuccess =" + response.toString());
                // Only a successful answer starts the 3000 ms window used by applyDefenseState; a
                // failure leaves lastControlTime unchanged.
                lastControlTime = System.currentTimeMillis();
            }

            @Override
            public void onFail(String error) {
                LogUtil.logDebug("ZM", "setControlState error =" + error);
                // The listener is detached while the switch is put back, otherwise reverting it
                // would call onCheckedChanged and send the opposite command to the server.
                stateSwitch.setOnCheckedChangeListener(null);
                // The flag that was sent tells which way to undo: a failed "Y" restores off and
                // "N", a failed "N" restores on and "Y".
                if ("Y".equalsIgnoreCase(flag)) {
                    defenseEnabled = false;
                    setSwitchChecked(defenseEnabled);
                    deviceInfo.setDefense("N");
                } else {
                    defenseEnabled = true;
                    setSwitchChecked(defenseEnabled);
                    deviceInfo.setDefense("Y");
                }
                bindSwitchListener();
                ToastUtils.showToast(error);
            }
        });
    }

    private void loadRecords(int type, final boolean loadMore) {
        // A fresh load restarts from cursor 0 and shows the loading layout; load-more keeps the
        // current cursor and the visible list.
        if (!loadMore) {
            lastRecordId = 0;
            showLoading(true);
        }
        // Queries this device's history for the given event type, passing pageIndex, pageSize (12)
        // and lastRecordId; the result comes back in handleResponse or onFail.
        RemoteApi.queryHistories(deviceInfo.getId(), type, 0L, pageIndex, pageSize, lastRecordId, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((CommonResponse) o);
            }

            @Override
            public void onStart() {
            }

            public void handleResponse(CommonResponse<V2DeviceHistory> response) {
                V2DeviceHistory entityList = response.getData();
                try {
                    // RecordParser turns the raw result into display records for this device type;
                    // any exception here, including a null data object, is caught so the list
                    // still gets redrawn below.
                    List<V2CustomRecord> customRecords = RecordParser.parse(deviceInfo.getDeviceType(), entityList.getResult());
                    if (loadMore) {
                        // Load-more appends and moves the cursor to the last new record, e.g.
                        // receiving ids 40 down to 29 sets lastRecordId to 29 for the next call.
                        if (records != null && customRecords != null && customRecords.size() > 0) {
                            records.addAll(customRecords);
                            lastRecordId = customRecords.get(customRecords.size() - 1).getId();
                            totalPages = entityList.getTotalPages();
                        }
                    } else {
                        // A refresh replaces the list only when the new result has records; an
                        // empty or failed result leaves the previous list, totalPages and cursor
                        // as they were.
                        if (records != null && customRecords != null && customRecords.size() > 0) {
                            records.clear();
                            records.addAll(customRecords);
                            totalPages = entityList.getTotalPages();
                            lastRecordId = customRecords.get(customRecords.size() - 1).getId();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether parsing succeeded or not, so the pull-to-refresh indicator and
                // loading layout are always cleared.
                refreshRecordList();
            }

            @Override
            public void onFail(String error) {
                LogUtil.logDebug("ZM", "histories error " + error);
                refreshRecordList();
                ToastUtils.showToast(error);
            }
        });
    }

    /**
     * true shows the "before" layout and hides the content; false does the reverse. Only
     * loadRecords shows it, and refreshRecordList hides it.
     */
    private void showLoading(boolean show) {
        if (show) {
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshRecordList() {
        recyclerView.stopRefreshing();
        showLoading(false);
        recyclerView.setData(records);

        // With no records the empty-state layout is shown over the list; otherwise it is hidden.
        if (records == null || records.size() == 0) {
            noRecordLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noRecordLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取对应的事件类别
     */
    public int getRecordType(int deivceType) {
        // Maps device type to the event type used in history queries: 101 or 102 give 10, the
        // seven types from 104 to 117 listed below give 3, and any other type, such as 103, stays
        // -1.
        int type = -1;
        switch (deivceType) {
            case 101:
            case 102:
                type = 10;
                break;
            case 104:
            case 105:
            case 106:
            case 110:
            case 111:
            case 115:
            case 117:
                type = 3;
                break;
        }
        return type;
    }

    /**
     * 更新防拆、电量和在线状态
     */
    private void updateSensorState(final int slot) {
        int smokeState;
        // -2 means use the sensor data stored on deviceInfo; any other value, such as the raw
        // value from a 1049 push, is shown without being saved.
        if (slot == -2) {
            smokeState = deviceInfo.getSensordata();
        } else {
            smokeState = slot;
        }
        // -1 always shows tamper and power as normal; otherwise bit 2 drives the tamper text and
        // bit 3 the power text, as reported by StatusParser.
        if (StatusParser.isBit2Set(smokeState) && smokeState != -1) {
            tamperText.setText(getString(R.string.device_v2tamper_error));
        } else {
            tamperText.setText(getString(R.string.device_v2tamper_normal));
        }

        if (StatusParser.isBit3Set(smokeState) && smokeState != -1) {
            powerText.setText(getString(R.string.device_v2elec_error));
        } else {
            powerText.setText(getString(R.string.device_v2elec_normal));
        }

        // Any online status above 0 counts as online; 0 or a negative value shows the offline text
        // and icon.
        if (deviceInfo.getOnlineStatus() > 0) {
            stateText.setText(getString(R.string.device_v2status_normal));
            stateImage.setImageResource(R.drawable.v2_device_status_line);
        } else {
            stateText.setText(getString(R.string.device_v2status_error));
            stateImage.setImageResource(R.drawable.v2_device_status_offline);
        }
    }

    private void unregisterDevice() {
        // 推送发给网关的所有用户, 没有按设备的注册需要注销
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data or extras are ignored; code 1001 carries a new "deviceName", and
        // 1002 closes this screen.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (resultCode == 1001) {
                    String deviceName = bundle.getString("deviceName");
                    deviceInfo.setDeviceName(deviceName);
                    titleBar.setTitleText(deviceName);
                } else if (resultCode == 1002) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void handleSubscribeEvent(PushMessage event) {

        long deviceId = event.getDeviceId();

        // Checked before the device-id filter, so a 2003 push refreshes the switch permission
        // whatever device it names.
        if (event.getMsgType() == 2003) {
            updateControlEnabled();
        }


        // Every later message type applies only to the device shown here.
        if (deviceId != deviceInfo.getId()) {
            return;
        }

        if (event.getMsgType() == 1005) {
            onDeviceNameChanged(event);
        } else if (event.getMsgType() == 1006) {
            onDeviceDeleted(event);
        } else if (event.getMsgType() == 1018) {
            // Defense pushes always update the switch, but history is reloaded only when the
            // message type belongs to this device's type, e.g. a 1024 push reloads only for type
            // 104.
            if (deviceInfo.getDeviceType() == 101) {
                loadRecords(recordType, false);
            }
            markEventHandled(event);
        } else if (event.getMsgType() == 1024) {
            applyDefenseState(event.getDefense());
            if (deviceInfo.getDeviceType() == 104) {
                loadRecords(recordType, false);
            }
        } else if (event.getMsgType() == 1025) {
            applyDefenseState(event.getDefense());
            if (deviceInfo.getDeviceType() == 105) {
                loadRecords(recordType, false);
            }
        } else if (event.getMsgType() == 1026) {
            applyDefenseState(event.getDefense());
            if (deviceInfo.getDeviceType() == 106) {
                loadRecords(recordType, false);
            }
        } else if (event.getMsgType() == 1027) {
            applyDefenseState(event.getDefense());
            if (deviceInfo.getDeviceType() == 110) {
                loadRecords(recordType, false);
            }
        } else if (event.getMsgType() == 1028) {
            applyDefenseState(event.getDefense());
            if (deviceInfo.getDeviceType() == 111) {
                loadRecords(recordType, false);
            }
        } else if (event.getMsgType() == 1033) {
            applyDefenseState(event.getDefense());
            if (deviceInfo.getDeviceType() == 115) {
                loadRecords(recordType, false);
            }
        } else if (event.getMsgType() == 1050) {
            applyDefenseState(event.getDefense());
            if (deviceInfo.getDeviceType() == 117) {
                loadRecords(recordType, false);
            }
        } else if (event.getMsgType() == 1034) {
            // The pushed switch status is stored as the online status and the status lines are
            // redrawn from the saved sensor data.
            int onLine = event.getSwitchStatus();
            deviceInfo.setOnlineStatus((short) onLine);
            updateSensorState(deviceInfo.getSensordata());
        } else if (event.getMsgType() == 1048) {
            int sensorData = event.getSwitchStatus();
            deviceInfo.setSensordata(sensorData);
            updateSensorState(deviceInfo.getSensordata());
        } else if (event.getMsgType() == 1049) {
            // Unlike 1048 and 1021, a 1049 value is shown but not stored, so a later redraw from
            // deviceInfo returns to the saved data.
            updateSensorState(event.getSwitchStatus());
        } else if (event.getMsgType() == 1021) {
            int sensorData = event.getSwitchStatus();
            deviceInfo.setSensordata(sensorData);
            updateSensorState(deviceInfo.getSensordata());
        }
    }

    private void applyDefenseState(String defense) {
        // Example: a command succeeds at 10,000 ms and a push arrives at 12,000 ms; 2,000 is under
        // 3,000, so the push is dropped and the switch keeps the user's choice.
        if (System.currentTimeMillis() - lastControlTime < 3000) {
            return;
        }
        deviceInfo.setDefense(defense);
        if (!TextUtils.isEmpty(deviceInfo.getDefense()) && deviceInfo.getDefense().equalsIgnoreCase("Y")) {
            defenseEnabled = true;
        } else {
            defenseEnabled = false;
        }
        // The listener is detached while the pushed state is applied so that it does not send a
        // control command back to the server.
        stateSwitch.setOnCheckedChangeListener(null);
        setSwitchChecked(defenseEnabled);
        bindSwitchListener();
    }

    private void onDeviceNameChanged(PushMessage event) {
        String name = event.getDeviceName();
        // An empty pushed name is ignored so the title never goes blank.
        if (!TextUtils.isEmpty(name)) {
            deviceInfo.setDeviceName(name);
            titleBar.setTitleText(name);
        }
    }

    private void onDeviceDeleted(PushMessage event) {
        ToastUtils.showToast(getString(R.string.base_has_delete_by_others));
        finish();
    }

    private void markEventHandled(PushMessage event) {
        // 推送消息没有已处理的标记
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    public void rightIconClick(View v) {
        super.rightIconClick(v);
        Intent intent = new Intent(this, DoorLockMoreActivity.class);
        intent.putExtra("toDetail", deviceInfo);
        // Request code 1001 starts the "more" screen with the same device object; its result codes
        // are handled in onActivityResult.
        startActivityForResult(intent, 1001);
    }
}
