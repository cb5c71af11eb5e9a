/*
 * Shows the detail screen of a multi-channel switch and lets the user turn up to three channels on
 * and off, shows the device's online state, and pages through its history records. initData maps
 * the device's children at endpoints 16, 17 and 18 onto rows 1 to 3 and then picks one of three
 * control modes: remote control, scene editing or disabled. In remote mode a tap sends a control
 * request, blocks that row until a handler message arrives 1 s later, and on success schedules a
 * status query 3 s later on a Timer. In scene mode a tap only flips the local status and copies it
 * into the parent's child list, and the confirm button returns the parent device to the caller.
 * Push events update the name, close the screen when the device is deleted, reload history and
 * re-query channel states.
 */
package com.obbetia.zhikong.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.api.RemoteApi;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.bean.V2CustomRecord;
import com.obbetia.zhikong.bean.V2DeviceHistory;
import com.obbetia.zhikong.callback.OnLoadMoreListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.utils.RecordParser;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 多路开关，触摸屏
 */
@ActivityConfig(layout = R.layout.activity_touch_switch, showTitle = false, showBack = true, titleRes = R.string
        .lab_touch_switch, leftIconRes = R.drawable.selector_back, rightIconRes = R.drawable.icon_more)
public class VariousSwitchActivity extends BaseActivity {

    /**
     * Parent device received as the "toDetail" extra. Its child list supplies the channels, and
     * the whole object is returned as "toScene" in scene mode.
     */
    private CnDeviceInfo device;

    /**
     * Channel 1: the child at endpoint 16, or the device itself when it has no child list. When
     * this stays null, row 1 is hidden.
     */
    private CnDeviceInfo singleDevice;

    /**
     * Channel 2, the child at endpoint 17. When it is null, row 2 is hidden, and a remote tap on
     * the row shows the "uncontrollable" toast.
     */
    private CnDeviceInfo endpoint17Device;

    private TextView statusText, label2, label1, label3;

    /**
     * True when the screen is opened to pick a scene action. History is then skipped, the confirm
     * button is shown, and taps change only the local state.
     */
    private boolean fromScene;

    /**
     * Only matters in scene mode. On confirm it selects result code 3 instead of 1. When it is
     * false, every channel is forced off at start.
     */
    private boolean hasState;

    private NormalRecyclerView recordList;

    /**
     * Id of the last history record loaded, sent as a cursor with the next request. A fresh load
     * resets it to 0, so the server starts from the newest records.
     */
    private long lastRecordId = 0;

    /**
     * Compared with totalPages by the load-more listener to decide whether another page may be
     * requested.
     */
    private int pageIndex = 1;

    private int pageSize = 12;

    /**
     * Taken from the server response, but only when the page it came with parsed to at least one
     * record.
     */
    private int totalPages = 1;

    /**
     * Passed as the count argument of getDeviceHistories, both for the first load and for
     * load-more.
     */
    private int initialPageSize = 12;

    /**
     * Accumulated history shown by recordList. It is created here and never set to null in this
     * class.
     */
    private List<V2CustomRecord> records = new ArrayList<>();

    private LinearLayout beforeLayout, emptyRecordLayout;

    private RelativeLayout afterLayout;

    private Button confirmButton;

    private RelativeLayout switch1Layout, switch2Layout, switch3Layout;

    private SwitchButton switch1, switch2, switch3;

    /**
     * Channel 3, the child at endpoint 18. When it is null, row 3 is hidden.
     */
    private CnDeviceInfo endpoint18Device;

    private ImageView deviceImage;

    /**
     * Set when the device has no child list and so acts as its own single channel.
     */
    private boolean singleSwitch = false;

    /**
     * Holds at most one pending status query. Each successful control replaces it, and onDestroy
     * cancels it.
     */
    private Timer statusTimer;

    /**
     * Time of the latest control request, written together with lastCommandTime.
     */
    private long lastControlTime = 0L;

    //点击后的指令时间
    private long lastCommandTime = 0L;

    /**
     * Message what == 1 is posted by toggleSwitch 1000 ms after a tap. It makes the row clickable
     * again and re-enables the switch named by arg1 (1 to 3). For example, tapping row 2 posts
     * arg1 = 2, so switch2 is enabled again one second later, whether or not the request
     * succeeded.
     */
    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == 1) {
            RelativeLayout layout = (RelativeLayout) msg.obj;
            layout.setClickable(true);
            if (msg.arg1 == 1) {
                switch1.setEnabled(true);
            } else if (msg.arg1 == 2) {
                switch2.setEnabled(true);
            } else if (msg.arg1 == 3) {
                switch3.setEnabled(true);
            }
        }
    }

    /**
     * The extras are read before super.onCreate so that device and both flags are set before any
     * base-class setup runs. initData dereferences device with no null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        device = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        fromScene = getIntent().getBooleanExtra("fromScene", false);
        hasState = getIntent().getBooleanExtra("hasState", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        recordList = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        afterLayout = (RelativeLayout) findViewById(R.id.rl_after);
        emptyRecordLayout = (LinearLayout) findViewById(R.id.ll_none_record);
        switch1Layout = (RelativeLayout) findViewById(R.id.rl_sw_01);
        switch2Layout = (RelativeLayout) findViewById(R.id.rl_sw_02);
        switch3Layout = (RelativeLayout) findViewById(R.id.rl_sw_03);
        switch1 = (SwitchButton) findViewById(R.id.sw_state_01);
        switch2 = (SwitchButton) findViewById(R.id.sw_state_02);
        switch3 = (SwitchButton) findViewById(R.id.sw_state_03);

        label1 = (TextView) findViewById(R.id.sw_tx_01);
        label2 = (TextView) findViewById(R.id.sw_tx_02);
        label3 = (TextView) findViewById(R.id.sw_tx_03);

        statusText = (TextView) findViewById(R.id.txt_device_state);
        deviceImage = (ImageView) findViewById(R.id.img_device_bg);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // Only visible in scene mode. It hands the edited device, whose child statuses were kept
        // up to date by syncChildStatus, back to the caller.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("toScene", device);
                if (hasState) {
                    // Code 3 tells the caller the device already had a state; code 1 is used
                    // otherwise.
                    setResult(3, intent);
                } else {
                    setResult(1, intent);
                }
                finish();
            }
        });
    }

    /**
     * A false result for the id -1 hides the "more" icon. initDeviceSwitches must run before
     * refreshDeviceState, because the click listeners that refreshDeviceState installs act on the
     * channel fields it fills.
     */
    @Override
    protected void initData() {
        if (!MainActivity.isDeviceAllowed(-1)) {
            titleBar.setRightIconVisiable(View.GONE);
        }
        titleBar.setTitleText(device.getDeviceName());

        // 该方法会初始化父子节点
        initDeviceSwitches();
        refreshDeviceState();

        // Scene mode hides the history area and the "more" icon and shows the confirm button
        // instead, so no history is loaded.
        if (fromScene) {
            beforeLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            titleBar.setRightIconVisiable(View.GONE);
        } else {
            setRefreshListeners();
            loadHistory(initialPageSize, false);
        }
    }

    /**
     * Pull-to-refresh reloads from the first record. Load-more asks for the next page only while
     * pageIndex < totalPages. Otherwise it just calls refreshRecords, which stops the spinner and
     * redraws, and shows a "no more data" toast.
     */
    private void setRefreshListeners() {
        recordList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory(initialPageSize, false);
            }
        });

        recordList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int addon) {
                if (pageIndex >= totalPages) {
                    refreshRecords();
                    ToastUtils.showToast(getString(R.string.base_not_more_data));
                    return;
                }
                loadHistory(initialPageSize, true);
            }
        });
    }

    /**
     * The loop variable named device shadows the field, so inside the loop it means the child,
     * while after the loop device is the parent again. Children at endpoints other than 16, 17 and
     * 18 are ignored, and a later child with the same endpoint replaces an earlier one. With no
     * child list, the parent itself becomes channel 1 and rows 2 and 3 are hidden.
     */
    @TargetApi(21)
    private void initDeviceSwitches() {
        if (device.getChildDeviceInfos() == null) {
            singleSwitch = true;
            singleDevice = device;
        } else {
            for (CnDeviceInfo device : device.getChildDeviceInfos()) {
                if (device.getEndpoint() == 16) {
                    singleDevice = device;
                } else if (device.getEndpoint() == 17) {
                    endpoint17Device = device;
                } else if (device.getEndpoint() == 18) {
                    endpoint18Device = device;
                }
            }
        }

        if (singleDevice != null) {
            // A new scene action starts with every channel off. The reset is also copied into the
            // parent's child list, because that list is what the confirm button returns.
            if (fromScene && !hasState) {
                singleDevice.setSwitchStatus((short) 0);
                syncChildStatus(singleDevice);
            }

            //第一路开关
            if (singleDevice.getSwitchStatus() != (short) 1) {
                // Any status other than 1, for example 0 or an unexpected value, is shown as off.
                switch1.setChecked(false);
            } else {
                switch1.setChecked(true);
            }
            // Device types 101 and 116 relabel row 1, and type 101 also relabels row 2. All other
            // types keep the layout's labels.
            if (device.getDeviceType() == 101 || device.getDeviceType() == 116) {
                label1.setText(getString(R.string.device_switch_con));
            }
        } else {
            switch1Layout.setVisibility(View.GONE);
        }
        if (endpoint17Device != null) {
            if (fromScene && !hasState) {
                endpoint17Device.setSwitchStatus((short) 0);
                syncChildStatus(endpoint17Device);
            }

            //第二路开关
            if (endpoint17Device.getSwitchStatus() != (short) 1) {
                switch2.setChecked(false);
            } else {
                switch2.setChecked(true);
            }
            if (device.getDeviceType() == 101) {
                label2.setText(getString(R.string.device_switch_usb));
            }
        } else {
            switch2Layout.setVisibility(View.GONE);
        }
        if (endpoint18Device != null) {
            if (fromScene && !hasState) {
                endpoint18Device.setSwitchStatus((short) 0);
                syncChildStatus(endpoint18Device);
            }

            //第三路开关
            if (endpoint18Device.getSwitchStatus() != (short) 1) {
                switch3.setChecked(false);
            } else {
                switch3.setChecked(true);
            }
        } else {
            switch3Layout.setVisibility(View.GONE);
        }
    }

    /**
     * A fresh load (loadMore false) resets the cursor to 0 and shows the loading layout. Load-more
     * keeps lastRecordId, so the server continues after the last shown record. For example, if the
     * first page ends with id 500, the next request sends 500. Success and failure both end in
     * refreshRecords, which hides the loading layout and stops the spinner.
     */
    private void loadHistory(int number, final boolean loadMore) {

        if (!loadMore) {
            lastRecordId = 0;
            showLoadingState(true);
        }

        RemoteApi.getDeviceHistories(device.getGatewaySnid(), device.getNwkAddress(), device.getIeee()
                , number, 0, pageIndex, pageSize, lastRecordId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleHistory((CommonResponse) data);
                    }

                    @Override
                    public void onStart() {

                    }

                    // The raw record result is parsed by RecordParser according to the device
                    // type. A null data body makes getResult throw inside the try block; the
                    // exception is printed and the current list is still redrawn.
                    public void handleHistory(CommonResponse<V2DeviceHistory> response) {
                        V2DeviceHistory v2DeviceHistory = response.getData();
                        try {
                            List<V2CustomRecord> customRecordsTemp = RecordParser.parse(device
                                    .getDeviceType(), v2DeviceHistory.getResult());
                            if (loadMore) {
                                // An empty or null parse result changes nothing: records, the
                                // cursor and totalPages all keep their old values.
                                if (records != null && customRecordsTemp != null && customRecordsTemp
                                        .size()
                                     > 0) {

                                    records.addAll(customRecordsTemp);
                                    lastRecordId = customRecordsTemp
                                            .get(customRecordsTemp.size() - 1).getId();
                                    totalPages = v2DeviceHistory.getTotalPages();
                                }
                            } else {
                                if (records != null && customRecordsTemp != null && customRecordsTemp
                                        .size()
                                     > 0) {
                                    // The list is cleared only after a non-empty parse, so a
                                    // refresh that returns nothing keeps the previous records on
                                    // screen.
                                    records.clear();
                                    records.addAll(customRecordsTemp);
                                    totalPages = v2DeviceHistory.getTotalPages();
                                    lastRecordId = customRecordsTemp
                                            .get(customRecordsTemp.size() - 1).getId();
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        refreshRecords();
                    }

                    @Override
                    public void onFail(String msg) {
                        LogUtil.logDebug("ZM", "histories error " + msg);
                        refreshRecords();
                        ToastUtils.showToast(msg);
                    }
                });
    }

    /**
     * Toggles between the loading layout and the content layout; the two are never visible
     * together.
     */
    private void showLoadingState(boolean show) {
        if (show) {
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always stops the refresh indicator and shows the content layout. When records is empty, the
     * empty-record placeholder is shown as well; the list itself stays visible in both cases.
     */
    private void refreshRecords() {
        recordList.stopRefreshing();
        showLoadingState(false);
        recordList.setData(records);
        if (records == null || records.size() == 0) {
            emptyRecordLayout.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.VISIBLE);
        } else {
            emptyRecordLayout.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }

    @Override
    public void rightIconClick(View view) {
        // Opens the "more" screen with request code 1001; its outcome is handled in
        // onActivityResult.
        Intent intent = new Intent(this, DoorLockMoreActivity.class);
        intent.putExtra("toDetail", device);
        this.startActivityForResult(intent, 1001);
    }

    /**
     * The branch is chosen by resultCode, not requestCode. Code 1001 carries a new "deviceName",
     * which updates the device and the title, and 1002 closes this screen too. Results without
     * extras are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (resultCode == 1001) {
                    String devicename = bundle.getString("deviceName");
                    device.setDeviceName(devicename);
                    titleBar.setTitleText(devicename);
                } else if (resultCode == 1002) {
                    finish();
                }
            }
        }
    }

    /**
     * Events are ignored in scene mode. Type 2003 refreshes the online display whatever device it
     * names. All other types are handled only when the event's device id matches the parent or one
     * of its children.
     */
    @Override
    protected void handleSubscribeEvent(PushMessage event) {
        if (!fromScene) {
            if (event.getMsgType() == 2003) {
                refreshDeviceState();
            }
            long streamId = event.getDeviceId();
            boolean isPropertyOfDevice = false;
            List<CnDeviceInfo> children = device.getChildDeviceInfos();

            if (children != null && children.size() > 0) {
                for (CnDeviceInfo info : children) {
                    if (info.getId() == streamId) {
                        isPropertyOfDevice = true;
                    }
                }
            }
            if (device.getId() == streamId) {
                isPropertyOfDevice = true;
            }

            if (isPropertyOfDevice) {
                // 1005 renames, 1006 means the device was deleted, 1018 brings new history, and
                // 1034 carries the online status in its switch status field.
                if (event.getMsgType() == 1005) {
                    updateDeviceName(event);
                } else if (event.getMsgType() == 1006) {
                    handleDeviceDeleted(event);
                } else if (event.getMsgType() == 1018) {
                    loadHistory(initialPageSize, false);

                    // 距上次点击超过三秒才查询开关状态
                    if (System.currentTimeMillis() - lastCommandTime > 3000) {
                        // A tap within the last 3000 ms skips this query, because a successful tap
                        // already schedules one 3000 ms later. For example, a tap at 10 000 ms and
                        // an event at 12 000 ms give a difference of 2000, so no query is made.
                        queryDeviceStatus();
                    }
                } else if (event.getMsgType() == 1034) {
                    int state = event.getSwitchStatus();
                    // The value is stored as the parent's online status, and refreshDeviceState
                    // then redraws the image and picks the control mode again.
                    device.setOnlineStatus((short) (state));
                    refreshDeviceState();
                }
            }
        }
    }

    /**
     * 修改按钮状态
     */
    private synchronized void updateSwitchStatus(long id, int status) {
        // Marked synchronized so that calls from different threads don't interleave. The id is
        // matched against each channel in turn. A match stores the status and sets the toggle:
        // checked for 1, unchecked for any other value.
        if (singleDevice != null && singleDevice.getId() == id) {
            singleDevice.setSwitchStatus((short) status);
            if (status == 1) {
                switch1.setChecked(true);
            } else {
                switch1.setChecked(false);
            }
        }
        if (endpoint17Device != null && endpoint17Device.getId() == id) {
            endpoint17Device.setSwitchStatus((short) status);
            if (status == 1) {
                switch2.setChecked(true);
            } else {
                switch2.setChecked(false);
            }
        }
        if (endpoint18Device != null && endpoint18Device.getId() == id) {
            endpoint18Device.setSwitchStatus((short) status);
            if (status == 1) {
                switch3.setChecked(true);
            } else {
                switch3.setChecked(false);
            }
        }
    }

    /**
     * A null or empty name leaves the title and the device unchanged.
     */
    private void updateDeviceName(PushMessage event) {
        String name = event.getDeviceName();
        if (!TextUtils.isEmpty(name)) {
            device.setDeviceName(name);
            titleBar.setTitleText(name);
        }
    }

    /**
     * Tells the user that someone else removed the device, then closes the screen.
     */
    private void handleDeviceDeleted(PushMessage event) {
        ToastUtils.showToast(getString(R.string.base_has_delete_by_others));
        finish();
    }

    /**
     * Records the tap time, which handleSubscribeEvent checks, and blocks further taps on the row
     * until the handler re-enables it. On success the UI is set to the requested state straight
     * away, and a query 3 s later confirms it against the server. On failure only a toast appears,
     * and the toggle keeps its previous state.
     */
    private void sendSwitchControl(final RelativeLayout rl, final CnDeviceInfo device, final int
            controlStatusNo, final int controlIndex) {

        lastControlTime = System.currentTimeMillis();
        lastCommandTime = System.currentTimeMillis();
        //不允许连点
        rl.setClickable(false);
        DeviceApi.setSwitchStatus(UserBeanUtil.getUserId(), device.getGatewaySnid(), device.getId()
                , controlStatusNo, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleControlResponse((CommonResponse) data);
                    }

                    @Override
                    public void onStart() {
                        LogUtil.logDebug("ZM", "setControlState onStart");
                    }

                    public void handleControlResponse(CommonResponse response) {
                        LogUtil.logDebug("ZM", "setControlState onSuccess =" + response.toString());
                        scheduleStatusQuery();
                        // The parameter device shadows the field, so this updates the channel
                        // object that was tapped, not the parent.
                        device.setSwitchStatus((short) controlStatusNo);
                        updateSwitchStatus(device.getId(), controlStatusNo);
                    }

                    @Override
                    public void onFail(String msg) {
                        LogUtil.logDebug("ZM", "setControlState error =" + msg);
                        ToastUtils.showToast(msg);
                    }
                });
    }

    @Override
    protected void onPause() {
        stopMonitoring();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending timer here means no status query starts after the screen is
        // destroyed.
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        super.onDestroy();
    }

    private void stopMonitoring() {
        // 推送发给网关的所有用户, 没有按设备的注册需要注销
    }

    /**
     * An online status above 0 counts as online. Types 101 and 116 have their own images, and
     * every other type uses the touch-panel image. Scene mode always gets local controls.
     * Otherwise remote control needs both permission for this device id and an online device;
     * failing either disables the rows.
     */
    private void refreshDeviceState() {
        if (device.getOnlineStatus() > 0) {
            statusText.setText(getString(R.string.device_state_online));
            if (device.getDeviceType() == 101) {
                deviceImage.setImageResource(R.drawable.v2_msg_type_icon_switch);
            } else if (device.getDeviceType() == 116) {
                deviceImage.setImageResource(R.drawable.v2_msg_type_icon_qb);
            } else {
                deviceImage.setImageResource(R.drawable.v2_msg_type_icon_touch);
            }
        } else {
            statusText.setText(getString(R.string.device_state_offline));
            if (device.getDeviceType() == 101) {
                deviceImage.setImageResource(R.drawable.v2_switch_offline);
            } else if (device.getDeviceType() == 116) {
                deviceImage.setImageResource(R.drawable.v2_msg_type_icon_qb_off);
            } else {
                deviceImage.setImageResource(R.mipmap.v2_touch_detail_off);
            }

        }
        if (fromScene) {
            enableLocalControls();
        } else if (MainActivity.isDeviceAllowed(device.getId()) && device.getOnlineStatus() > 0) {
            enableRemoteControls();
        } else {
            disableControls();
        }
    }

    /**
     * The switches are disabled and a row tap only explains why. Online status <= 0 gives the
     * "device left" toast; otherwise the user lacks permission.
     */
    private void disableControls() {
        switch1.setEnabled(false);
        switch1.setClickable(false);
        switch1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device.getOnlineStatus() <= 0) {
                    ToastUtils.showToast(getString(R.string.base_notice_device_left));
                } else {
                    ToastUtils.showToast(getString(R.string.base_notice_not_permission));
                }
            }
        });

        switch2.setEnabled(false);
        switch2.setClickable(false);
        switch2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device.getOnlineStatus() <= 0) {
                    ToastUtils.showToast(getString(R.string.base_notice_device_left));
                } else {
                    ToastUtils.showToast(getString(R.string.base_notice_not_permission));
                }
            }
        });

        switch3.setEnabled(false);
        switch3.setClickable(false);
        switch3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device.getOnlineStatus() <= 0) {
                    ToastUtils.showToast(getString(R.string.base_notice_device_left));
                } else {
                    ToastUtils.showToast(getString(R.string.base_notice_not_permission));
                }
            }
        });
    }

    /**
     * The switches themselves are not clickable, so taps arrive only through the row listeners.
     * Each tap disables that switch until toggleSwitch's delayed message enables it again.
     */
    private void enableRemoteControls() {
        switch1.setEnabled(true);
        switch1.setClickable(false);
        switch1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch1.setEnabled(false);
                toggleSwitch(singleDevice, switch1Layout, 1);
            }
        });

        switch2.setEnabled(true);
        switch2.setClickable(false);
        switch2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch2.setEnabled(false);
                toggleSwitch(endpoint17Device, switch2Layout, 2);
            }
        });

        switch3.setEnabled(true);
        switch3.setClickable(false);
        switch3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch3.setEnabled(false);
                toggleSwitch(endpoint18Device, switch3Layout, 3);
            }
        });
    }

    /**
     * No request is sent here. A status of 1 becomes 0 and anything else becomes 1, and the new
     * value is copied into the parent's child list for the confirm result.
     */
    private void enableLocalControls() {
        switch1.setEnabled(true);
        switch1.setClickable(false);
        switch1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (singleDevice.getSwitchStatus() == 1) {
                    singleDevice.setSwitchStatus((short) 0);
                    switch1.setChecked(false);
                } else {
                    singleDevice.setSwitchStatus((short) 1);
                    switch1.setChecked(true);
                }
                syncChildStatus(singleDevice);
            }
        });

        switch2.setEnabled(true);
        switch2.setClickable(false);
        switch2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endpoint17Device.getSwitchStatus() == 1) {
                    endpoint17Device.setSwitchStatus((short) 0);
                    switch2.setChecked(false);
                } else {
                    endpoint17Device.setSwitchStatus((short) 1);
                    switch2.setChecked(true);
                }
                syncChildStatus(endpoint17Device);
            }
        });

        switch3.setEnabled(true);
        switch3.setClickable(false);
        switch3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endpoint18Device.getSwitchStatus() == 1) {
                    endpoint18Device.setSwitchStatus((short) 0);
                    switch3.setChecked(false);
                } else {
                    endpoint18Device.setSwitchStatus((short) 1);
                    switch3.setChecked(true);
                }
                syncChildStatus(endpoint18Device);
            }
        });
    }

    //更新子节点
    private void syncChildStatus(CnDeviceInfo device) {
        // The channel fields may hold objects other than the list entries, for example after
        // queryDeviceStatus replaces them. So the status is written into the first child with the
        // same endpoint. The values are compared as shorts so that boxed endpoints match by value,
        // not by reference. A parent with no children is skipped.
        if (this.device.getChildDeviceInfos() == null || this.device.getChildDeviceInfos().size() == 0) {
            return;
        }
        for (int i = 0; i < this.device.getChildDeviceInfos().size(); i++) {
            if (this.device.getChildDeviceInfos().get(i).getEndpoint().shortValue()
                    == device.getEndpoint().shortValue()) {
                this.device.getChildDeviceInfos().get(i).setSwitchStatus(device.getSwitchStatus());
                return;
            }
        }
    }

    /**
     * A null channel gets a toast and nothing else. The requested status is the opposite of the
     * stored one: 1 sends 0, and any other value sends 1. The re-enable message is posted 1000 ms
     * later whatever the request's outcome.
     */
    private void toggleSwitch(CnDeviceInfo device, RelativeLayout rl, int index) {
        if (device == null) {
            ToastUtils.showToast(getString(R.string.device_state_uncontrollable));
            return;
        }

        if (device.getSwitchStatus() == 1) {
            sendSwitchControl(rl, device, 0, index);
        } else {
            sendSwitchControl(rl, device, 1, index);
        }

        Message controlMessage = Message.obtain();
        controlMessage.what = 1;
        controlMessage.obj = rl;
        controlMessage.arg1 = index;
        handler.sendMessageDelayed(controlMessage, 1000);

    }

    /**
     * Fetches the devices at the parent's network address and uses only the first entry. Its
     * children replace the channel fields by endpoint, and each channel's toggle is updated. A
     * first entry without children counts only if it is itself endpoint 16. Failures and empty
     * lists leave the UI untouched.
     */
    private synchronized void queryDeviceStatus() {
        DeviceApi.getDevicesByNwkAddress(device.getGatewaySnid(), device.getNwkAddress().intValue(),
                new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleDeviceList((CommonResponse) data);
            }

            @Override
            public void onFail(String msg) {

            }

            @Override
            public void onStart() {

            }

            public void handleDeviceList(CommonResponse<List<CnDeviceInfo>> response) {
                List<CnDeviceInfo> devices = response.getData();
                if (devices != null && devices.size() > 0) {
                    CnDeviceInfo device = devices.get(0);
                    if (device.getChildDeviceInfos() != null && device.getChildDeviceInfos()
                            .size() > 0) {
                        for (CnDeviceInfo deviceInfo : device.getChildDeviceInfos()) {
                            if (deviceInfo.getEndpoint() == 16) {
                                singleDevice = deviceInfo;
                                updateSwitchStatus(singleDevice.getId(), singleDevice
                                        .getSwitchStatus());
                            } else if (deviceInfo.getEndpoint() == 17) {
                                endpoint17Device = deviceInfo;
                                updateSwitchStatus(endpoint17Device.getId(), endpoint17Device
                                        .getSwitchStatus());
                            } else if (deviceInfo.getEndpoint() == 18) {
                                endpoint18Device = deviceInfo;
                                updateSwitchStatus(endpoint18Device.getId(), endpoint18Device
                                        .getSwitchStatus());
                            }
                        }
                    } else if (device.getEndpoint() == 16) {
                        singleDevice = device;
                        updateSwitchStatus(singleDevice.getId(), singleDevice.getSwitchStatus());
                    }
                }
            }
        });
    }

    /**
     * 定时获取电器状态 3s 后调用没有成功的情况，再调用一次
     */
    private void scheduleStatusQuery() {
        // Cancels any earlier timer, so only the most recent control's query runs, 3000 ms after
        // that control succeeded. The query starts on the timer's own thread, not on the UI
        // thread.
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        statusTimer = new Timer();
        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryDeviceStatus();
            }
        }, 3000);
    }
}
