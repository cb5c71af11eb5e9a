/*
 * Shows one device passed in under the "toDetail" extra: its status lines, an optional on/off
 * switch, and the IRDeviceTable rows stored for the current user under this device's id. Tapping a
 * row opens the air-conditioner or TV control screen, depending on the row's type. The shared
 * deviceInfo object is updated in place by the switch, by the rename result and by rename push
 * messages, and it is passed to every screen this one opens. The stored rows are reloaded in
 * initData, on resume and on pull-to-refresh, so rows saved on other screens show up when the user
 * comes back.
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
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.obbetia.lib.smart.util.StatusParser;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.IRDeviceTable;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.DeviceFilter;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@ActivityInitParams(layoutId = R.layout.activity_ir_detail, hasDrawer = false, hasToolbar = true,
        leftIconRes = R.drawable.selector_back, rightIconRes = R.drawable.icon_more)
public class IRDetailActivity extends BaseActivity {
    /**
     * Rows for this user and device, replaced as a whole on each reload; showIrDevices treats a
     * null value the same as an empty list.
     */
    private ArrayList<IRDeviceTable> tableList;
    /**
     * Mirrors the switch; it is set from the device's stored switch status and again on every user
     * toggle.
     */
    boolean switchOn;
    private NormalRecyclerView recyclerView;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Switch stateSwitch;
    private RelativeLayout switchRoot;
    private TextView stateText;
    private ImageView logoImage;
    private TextView tamperText;
    private TextView powerText;
    /**
     * Every method here reads this object, so it must be set by the time initData runs.
     */
    private CnDeviceInfo deviceInfo;
    private TextView noRecordText;
    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so deviceInfo is already set if the base setup calls
        // initViews or initData from there.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        stateSwitch = (Switch) findViewById(R.id.sw_state);
        switchRoot = (RelativeLayout) findViewById(R.id.sw_rl);
        stateText = (TextView) findViewById(R.id.txt_devices_state);
        logoImage = (ImageView) findViewById(R.id.img_logo);
        tamperText = (TextView) findViewById(R.id.txt_devices_tamper);
        powerText = (TextView) findViewById(R.id.txt_devices_power);
        noRecordText = (TextView) findViewById(R.id.txt_none_record);
    }

    @Override
    protected void initData() {


        // The switch is only wired up for devices that DeviceFilter reports as controllable; for
        // other devices it keeps its layout visibility and gets no listener.
        if (DeviceFilter.isControllable(deviceInfo.getDeviceId())) {

            // Without permission for this device, the switch is locked and a tap on its container
            // only shows a no-permission toast; the stored state is still displayed below.
            if (!MainActivity.isDeviceAllowed(deviceInfo.getId())) {
                stateSwitch.setEnabled(false);
                stateSwitch.setClickable(false);
                switchRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtils.showToast("您没有操作权限!");
                    }
                });
            }
            stateSwitch.setVisibility(View.VISIBLE);

            // Only a status of exactly 1 counts as on; 0 or any other value shows off.
            if (deviceInfo.getSwitchStatus() == 1) {
                switchOn = true;
            } else {
                switchOn = false;
            }

            // The initial state is set before the listener is attached, so showing the stored
            // state never sends a control command.
            setSwitchChecked(switchOn);

            stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Each toggle updates the local flag and the shared deviceInfo, then sends the
                    // command; setting the same checked value again does not fire this listener a
                    // second time.
                    if (b) {
                        switchOn = true;
                        setSwitchChecked(switchOn);
                        deviceInfo.setSwitchStatus((short) 1);
                        sendControlState(1);
                    } else {
                        switchOn = false;
                        setSwitchChecked(switchOn);
                        deviceInfo.setSwitchStatus((short) 0);
                        sendControlState(0);
                    }
                }
            });
        }

        // Pull-to-refresh only re-reads the stored rows through DbUtil.
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadIrDevices();
            }
        });
        recyclerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unhandled.
                return false;
            }
        });
        loadIrDevices();
        // When the check with -1 fails, the toolbar's more icon is hidden, so rightIconClick
        // cannot be reached.
        if (!MainActivity.isDeviceAllowed(-1)) {
            toolbar.setRightIconVisiable(View.GONE);
        }

        toolbar.setTitleText(deviceInfo.getDeviceName());

        // A result of -1 means no logo is known for this type, and the layout's default image
        // stays.
        int deviceIcon = DeviceFilter.getLogoRes(deviceInfo.getDeviceType());
        if (deviceIcon != -1) {
            logoImage.setImageDrawable(getResources().getDrawable(deviceIcon));
        }
        showDeviceStatus();

        // Row type "01" opens the air-conditioner screen and "02" opens the TV screen; each gets
        // both the parent device and the row. Any other type does nothing.
        recyclerView.setItemViewClickListener(new ItemClickListener<IRDeviceTable>() {
            @Override
            public void onItemClick(View view, int position, IRDeviceTable item) {
                String name = item.getDeviceName();
                String irType = item.getDeviceType();
                if (irType.equals("01")) {
                    Intent intent = new Intent(IRDetailActivity.this, AirConditionerActivity.class);
                    intent.putExtra("toDetail", deviceInfo);
                    intent.putExtra("IRDeviceTable", item);
                    startActivity(intent);

                } else if (irType.equals("02")) {
                    Intent intent = new Intent(IRDetailActivity.this, TvControlActivity.class);
                    intent.putExtra("toDetail", deviceInfo);
                    intent.putExtra("IRDeviceTable", item);
                    startActivity(intent);

                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so rows added or removed on other screens appear here.
        loadIrDevices();
    }

    /**
     * Fills the three status lines from deviceInfo as it was passed in; push messages do not call
     * this, so the lines are not refreshed while the screen is open.
     */
    private void showDeviceStatus() {
        int sensorData = deviceInfo.getSensordata();

        // The -1 check is explicit, so a sensor value of -1 shows normal for both tamper and
        // battery, whatever the bit checks return for it.
        if (StatusParser.isBit2Set(sensorData) && sensorData != -1) {
            tamperText.setText("防拆:异常");

        } else {
            tamperText.setText("防拆:正常");
        }

        if (StatusParser.isBit3Set(sensorData) && sensorData != -1) {
            powerText.setText("电量:异常");
        } else {
            powerText.setText("电量:正常");

        }
        // Any positive online status counts as online; zero or a negative value shows offline.
        if (deviceInfo.getOnlineStatus() > 0) {
            stateText.setText("状态:在线");
        } else {
            stateText.setText("状态:离线");
        }
    }

    private void setSwitchChecked(boolean b) {
        stateSwitch.setChecked(b);
    }

    /**
     * Queries by the current user id and this device's id, the same two keys IRTvMatchActivity
     * writes when it saves a new TV row.
     */
    private void loadIrDevices() {
        tableList = (ArrayList<IRDeviceTable>) DbUtil.findAllByUserAndDevice(IRDeviceTable.class, UserBeanUtil.getUserId(), deviceInfo.getId());
        showIrDevices();
    }

    private void showIrDevices() {
        // Refreshing is stopped first, so the spinner ends even when no rows come back.
        recyclerView.stopRefreshing();
        recyclerView.setData(tableList);
        // The empty-state text is shown when the result is null or has no rows.
        if (tableList == null || tableList.size() == 0) {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noRecordText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }

    @Override
    public void rightIconClick(View view) {
        super.rightIconClick(view);
        // The more screen is started with request code 1001; onActivityResult branches on the
        // result code, not on the request code.
        Intent intent = new Intent(IRDetailActivity.this, DoorLockMoreActivity.class);
        intent.putExtra("toDetail", deviceInfo);
        startActivityForResult(intent, 1001);
    }

    private void sendControlState(int switchStatus) {
        // The callbacks only log. The switch and deviceInfo already hold the new state before the
        // request starts, and the outcome does not change them.
        DeviceApi.setSwitchStatus(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), deviceInfo.getId(), switchStatus, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((CommonResponse) o);
            }

            @Override
            public void onStart() {
                LogUtil.logError("ZM", "setControlState onStart");
            }

            private void handleResponse(CommonResponse response) {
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
        // With no data or no extras there is nothing to apply, so both result codes are ignored.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null)
            return;

        // Result 1001 carries a new name under "deviceName", which is applied to deviceInfo and
        // the title; result 1002 closes this screen too.
        if (resultCode == 1001) {
            String deviceName = bundle.getString("deviceName");
            deviceInfo.setDeviceName(deviceName);
            toolbar.setTitleText(deviceName);
        }
        else if(resultCode == 1002){
            finish();
        }

    }


    @Override
    protected void handleSubscribeEvent(PushMessage t) {
        // getId() is unboxed so that the ids compare by value; messages for other devices are
        // ignored.
        if (t.getDeviceId() == deviceInfo.getId().longValue()) {

            // Only three message types are handled, and the handler for the third is empty, so it
            // has no visible effect.
            if (t.getMsgType() == 1005) {
                updateDeviceName(t);
            } else if (t.getMsgType() == 1006) {
                onDeviceRemoved(t);
            } else if (t.getMsgType() == 1018) {
                onOtherEvent(t);
            }
        }

    }

    private void updateDeviceName(PushMessage t) {
        String deviceName = t.getDeviceName();
        // A push with an empty or null name leaves the current name in place.
        if (!TextUtils.isEmpty(deviceName)) {
            deviceInfo.setDeviceName(deviceName);
            toolbar.setTitleText(deviceName);
        }
    }

    private void onDeviceRemoved(PushMessage t) {
        // Tells the user that another user deleted the device, then closes the screen.
        ToastUtils.showToast("该设备已被其他用户删除");
        finish();
    }

    private void onOtherEvent(PushMessage t) {

    }
}
