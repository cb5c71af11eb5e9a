/*
 * Shows one device's detail screen: its name, logo, tamper, power and online status text, an
 * on/off switch for controllable types, and a pull-to-refresh list of its history records. The
 * CnDeviceInfo passed under "toDetail" is shared state that every part reads. It is updated in
 * place by switch toggles, by renames returned from the more screen and by rename pushes.
 * loadHistory fetches history with a mode chosen by getHistoryMode, filterRecords turns it into
 * display records and refreshRecords shows them, while showLoading swaps a loading layout for the
 * content layout around each fetch. Push messages for other device ids are ignored.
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
import android.widget.Switch;
import android.widget.TextView;

import com.obbetia.lib.smart.util.StatusParser;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.api.RemoteApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceHistory;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.CustomRecord;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.DeviceFilter;
import com.obbetia.zhikong.util.HistoryRecordFormatter;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_nor_device_detali, hasDrawer = false, hasToolbar = true,
        leftIconRes = R.drawable.selector_back, rightIconRes = R.drawable.icon_more)
public class NorDeviceDetailActivity extends BaseActivity {
    /**
     * Device handed in by the caller. It is changed in place (switch status, name), so the toolbar
     * and the more screen see the current values.
     */
    private CnDeviceInfo deviceInfo;
    private NormalRecyclerView recyclerView;
    private Switch stateSwitch;
    private RelativeLayout switchLayout;
    private TextView stateText;
    private ImageView logoImage;
    private LinearLayout beforeLayout;
    private TextView tamperText;
    private TextView powerText;
    private TextView noRecordText;
    private RelativeLayout afterLayout;

    /**
     * Query mode used by every history load, pull-to-refresh included. It is set once in initData
     * from the device type.
     */
    private int historyMode;
    /**
     * Display records from the last successful load. Each success replaces them and a failure
     * leaves them as they are, so a failed refresh shows the old list again.
     */
    private ArrayList<CustomRecord> records;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Mirrors the switch's checked state. It is set from the device's switch status and again on
     * every user toggle.
     */
    boolean isSwitchOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // deviceInfo is read from the intent before super.onCreate, so it is already set if the
        // base class builds the views and data from there.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void handleUiMessage(Message msg) {
    }

    @Override
    protected void initViews() {
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        stateSwitch = (Switch) findViewById(R.id.sw_state);
        switchLayout = (RelativeLayout) findViewById(R.id.sw_rl);
        stateText = (TextView) findViewById(R.id.txt_devices_state);
        logoImage = (ImageView) findViewById(R.id.img_logo);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        tamperText = (TextView) findViewById(R.id.txt_devices_tamper);
        powerText = (TextView) findViewById(R.id.txt_devices_power);
        noRecordText = (TextView) findViewById(R.id.txt_none_record);
        afterLayout = (RelativeLayout) findViewById(R.id.rl_after);
    }

    @Override
    protected void initData() {
        // The switch is wired only for controllable types; for other types it keeps whatever
        // visibility the layout gives it.
        if (DeviceFilter.isControllable(deviceInfo.getDeviceId().intValue())) {
            // Without permission the switch is disabled, and a tap on its surrounding layout shows
            // a no-permission toast instead.
            if (!MainActivity.isDeviceAllowed(deviceInfo.getId())) {
                stateSwitch.setEnabled(false);
                stateSwitch.setClickable(false);

                switchLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showToast("您没有操作权限!");

                    }
                });
            }

            stateSwitch.setVisibility(View.VISIBLE);
            // Any switch status other than 1 counts as off.
            if (deviceInfo.getSwitchStatus() == 1) {
                isSwitchOn = true;
            }else{
                isSwitchOn = false;
            }
            // The initial state is applied before the listener is attached, so opening the screen
            // does not send a control request.
            setSwitchChecked(isSwitchOn);

            stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A user toggle updates the local model and sends the new state. Calling
                    // setChecked with the value the switch already has does not fire this listener
                    // again, so there is no loop.
                    if (isChecked) {
                        isSwitchOn = true;
                        setSwitchChecked(isSwitchOn);

                        deviceInfo.setSwitchStatus((short) 1);
                        setControlState(1);
                    } else {
                        isSwitchOn = false;
                        setSwitchChecked(isSwitchOn);
                        deviceInfo.setSwitchStatus((short) 0);
                        setControlState(0);
                    }
                }
            });
        }

        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory(historyMode);
            }
        });

        // When MainActivity.isDeviceAllowed(-1) returns false, the more icon is hidden, so the
        // screen opened by rightIconClick cannot be reached.
        if (!MainActivity.isDeviceAllowed(-1)){
            toolbar.setRightIconVisiable(View.GONE);
        }
        toolbar.setTitleText(deviceInfo.getDeviceName());
        int logoRes = DeviceFilter.getLogoRes(deviceInfo.getDeviceType());
        // getLogoRes returns -1 for a type without a logo; the layout's default image then stays.
        if (logoRes != -1) {
            logoImage.setImageDrawable(getResources().getDrawable(logoRes));
        }

        historyMode = getHistoryMode(deviceInfo.getDeviceType());
        loadHistory(historyMode);
        updateStatusText();
    }

    /**
     * A sensorData value of -1 always shows as normal, whatever the bit tests return. Online means
     * any onlineStatus above 0.
     */
    private void updateStatusText() {
        int sensorData = deviceInfo.getSensordata();
        boolean bit2 = StatusParser.isBit2Set(sensorData);
        if (bit2 && sensorData != -1) {
            tamperText.setText("防拆:异常");
        }else{
            tamperText.setText("防拆:正常");
        }

        boolean bit3 = StatusParser.isBit3Set(sensorData);
        if (bit3 && sensorData != -1) {
            powerText.setText("电量:异常");
        }else{
            powerText.setText("电量:正常");
        }

        if (deviceInfo.getOnlineStatus() > 0) {
            stateText.setText("状态:在线");
        } else {
            stateText.setText("状态:离线");
        }
    }

    private void setSwitchChecked(boolean checked) {
        stateSwitch.setChecked(checked);
    }

    /**
     * Shows the loading layout, then asks for records from a fixed start time up to now, formatted
     * as yyyy-MM-dd HH:mm:ss. Success and failure both end in refreshRecords, which stops the
     * refresh spinner and hides the loading layout.
     */
    private void loadHistory(int mode) {
        showLoading(true);

        RemoteApi.removeRemote(deviceInfo.getId(), mode, 0,
                "2017-06-12 00:00:00",
                dateFormat.format(new Date()),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        CommonResponse response = (CommonResponse) obj;
                        handleResponse(response);
                    }

                    @Override
                    public void onStart() {
                    }

                    public void handleResponse(CommonResponse response) {
                        // The response data is cast unchecked to a list of CnDeviceHistory.
                        // filterRecords then picks the formatter for the device type and replaces
                        // records.
                        List<CnDeviceHistory> list = (List<CnDeviceHistory>) response.getData();
                        filterRecords(deviceInfo.getDeviceType(), list);
                        refreshRecords();
                    }

                    @Override
                    public void onFail(String error) {
                        // records still holds the previous result, so refreshRecords redraws the
                        // old list, or the empty message, under the error toast.
                        LogUtil.logError("ZM", "histories error " + error);
                        refreshRecords();
                        ToastUtils.showToast(error);
                    }
                });
    }

    /**
     * beforeLayout is the loading state and afterLayout the content; exactly one of the two is
     * visible.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshRecords() {
        recyclerView.stopRefreshing();
        showLoading(false);
        recyclerView.setData(records);

        // A null or empty list shows the no-record text.
        if (records == null || records.size() == 0) {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noRecordText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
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
        // Uses request code 1001, but onActivityResult acts on the result code, not on this
        // request code.
        startActivityForResult(intent,1001);
    }


    private void setControlState(int state) {
        DeviceApi.setSwitchStatus(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), deviceInfo.getId(), state, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                CommonResponse response = (CommonResponse) obj;
                handleResponse(response);
            }

            @Override
            public void onStart() {
                LogUtil.logError("ZM", "setControlState onStart");
            }

            public void handleResponse(CommonResponse response) {
                LogUtil.logError("ZM", "setControlState onSuccess =" + response.toString());
            }

            @Override
            public void onFail(String error) {
                LogUtil.logError("ZM", "setControlState error =" + error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no extras is ignored, a 1002 result included, so the other screen must
        // attach a bundle for either action to take effect.
        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }

        // Result 1001 carries a new name under "deviceName", which is applied to the model and the
        // title; result 1002 closes this screen.
        if (resultCode == 1001){
            String name = bundle.getString("deviceName");
            deviceInfo.setDeviceName(name);
            toolbar.setTitleText(name);
        }else if (resultCode == 1002){
            finish();
        }

    }


    /**
     * Maps a device type to the history query mode. For example, 101 gives 10 and 105 gives 3,
     * while an unlisted type such as 103 gives -1, which is still passed to loadHistory.
     */
    public int getHistoryMode(int deviceType) {
        int mode = -1;
        switch (deviceType) {
            case 101:
            case 102:
                mode = 10;
                break;
            case 104:
            case 105:
            case 106:
            case 110:
            case 111:
                mode = 3;
                break;
            default:
                break;
        }
        return mode;
    }

    /**
     * Keep these cases in step with getHistoryMode: each type listed there has its own case here.
     * Types 106, 110 and 111 share the alarm-value formatter and differ only in the label they
     * pass, and unlisted types use it with a generic abnormal label.
     */
    public void filterRecords(int deviceType, List<CnDeviceHistory> allRecords) {
        switch (deviceType) {
            case 101:
            case 102:
                records = HistoryRecordFormatter.switchRecords(allRecords);
                break;
            case 104:
                records = HistoryRecordFormatter.doorStateRecords(allRecords);
                break;
            case 105:
                records = HistoryRecordFormatter.presenceRecords(allRecords);
                break;
            case 106:
                records = HistoryRecordFormatter.alarmValueRecords(allRecords, "有泄漏");
                break;
            case 110:
                records = HistoryRecordFormatter.alarmValueRecords(allRecords, "有烟雾");
                break;
            case 111:
                records = HistoryRecordFormatter.alarmValueRecords(allRecords, "有气体");
                break;
            default:
                records = HistoryRecordFormatter.alarmValueRecords(allRecords, "异常");
                break;
        }
    }

    @Override
    protected void handleSubscribeEvent(PushMessage pushMessage) {
        // Messages for other devices are dropped. The local id is widened to long before it is
        // compared with the push's device id.
        if (pushMessage.getDeviceId() != deviceInfo.getId().longValue()) {
            return;
        }

        int msgType = pushMessage.getMsgType();
        // 1005 renames the device, 1006 shows a toast and closes the screen, and 1018 goes to
        // onSwitchStatusChanged; other types are ignored.
        if (msgType == 1005) {
            onDeviceRenamed(pushMessage);
        } else if (msgType == 1006) {
            onDeviceDeleted(pushMessage);
        } else if (msgType == 1018) {
            onSwitchStatusChanged(pushMessage);
        }
    }

    private void onDeviceRenamed(PushMessage pushMessage) {
        String newName = pushMessage.getDeviceName();
        // A null or empty name in the push leaves the current name and title unchanged.
        if (!TextUtils.isEmpty(newName)) {
            deviceInfo.setDeviceName(newName);
            toolbar.setTitleText(newName);
        }
    }

    private void onDeviceDeleted(PushMessage pushMessage) {
        ToastUtils.showToast("该设备已被其他用户删除");
        finish();
    }

    private void onSwitchStatusChanged(PushMessage pushMessage) {
        // the status is read but not applied to the switch
        pushMessage.getSwitchStatus();
    }
}
