/*
 * Shows the message-center settings screen: a do-not-disturb time range with an on/off switch,
 * plus a list of per-device message settings. initData posts message 1, whose handler shows the
 * "before" panel and starts two requests. The disturb-time request fills the time text and the
 * switch. The message-config request builds deviceConfigs and then posts message 2, which switches
 * to the "after" panel and hands the list to the recycler view. Tapping the time row opens
 * DisturbTimePickerActivity, and its result either creates or updates the range. Toggling the
 * switch sends one of two requests, and if that request fails the switch is flipped back with its
 * listener detached.
 */
package com.obbetia.zhikong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.UserDataApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.DeviceMessageConfig;
import com.obbetia.zhikong.bean.DeviceMessageConfigWith;
import com.obbetia.zhikong.bean.DntTimeConfig;
import com.obbetia.zhikong.bean.MessageConfig;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.List;

@ActivityInitParams(
        layoutId = R.layout.activity_message_center_setting,
        hasDrawer = false,
        hasToolbar = true,
        titleRes = R.string.lab_message_center_setting,
        leftIconRes = R.drawable.selector_back
)
public class MessageCenterSettingActivity extends BaseActivity {
    /**
     * showPanel toggles these as a pair, so exactly one of them is visible at a time.
     */
    private LinearLayout beforeLayout, afterLayout;

    private LinearLayout dntRoot;

    private Switch dntSwitch;

    /**
     * Holds "start-end" once a range is known; onActivityResult uses whether it is empty to choose
     * between creating and updating the range, so the text doubles as state.
     */
    private TextView dntTimeText;

    private NormalRecyclerView deviceList;

    /**
     * Filled only by applyMessageConfig and never cleared here; the whole list is handed to
     * deviceList when message 2 arrives.
     */
    private List<DeviceMessageConfigWith> deviceConfigs = new ArrayList<>();

    /**
     * Set to the first entry of a successful getUserStats response; stays null when that response
     * has no entries.
     */
    private DntTimeConfig dntConfig = null;


    @Override
    protected void handleUiMessage(Message msg) {
        // Code 1 starts loading and code 2 shows the device list; any other code is ignored.
        switch (msg.what) {
            case 1:
                loadSettings();
                break;
            case 2:
                showDeviceConfigs();
                break;
        }
    }

    @Override
    protected void initViews() {
        deviceList = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        dntRoot = (LinearLayout) findViewById(R.id.ll_dnt_root);
        afterLayout = (LinearLayout) findViewById(R.id.after);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        dntTimeText = (TextView) findViewById(R.id.txt_dnt_time);
        dntSwitch = (Switch) findViewById(R.id.sb_dnt_status);
    }

    @Override
    protected void initData() {
        dntRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageCenterSettingActivity.this, DisturbTimePickerActivity.class);

                // For example, "22:00-07:00" splits into "22:00" and "07:00", which are passed as
                // startTime and endTime; empty text, or text with a hyphen count other than one,
                // opens the picker with no preset.
                String timeText = dntTimeText.getText().toString().trim();
                if (!TextUtils.isEmpty(timeText)) {
                    String[] arr = timeText.split("-");
                    if (arr != null && arr.length == 2) {
                        intent.putExtra("startTime", arr[0]);
                        intent.putExtra("endTime", arr[1]);
                    }
                }
                // onActivityResult checks only the result code, so the request code 0 is not
                // checked anywhere.
                startActivityForResult(intent, 0);
            }
        });
        // Bound before loading starts; loadDisturbTime later detaches and rebinds it around its
        // own setChecked call.
        bindSwitchListener();

        // Message 1 runs loadSettings, which shows the "before" panel and starts both requests.
        handler.sendEmptyMessage(1);
    }


    @Override
    public void leftIconClick(View v) {
        finish();
    }

    private void loadSettings() {
        // The before panel stays up until message 2, which only the message-config path posts, so
        // the disturb-time result never changes which panel is shown.
        showPanel(true);
        loadDisturbTime();
        loadMessageConfig();
    }

    private void showDeviceConfigs() {
        showPanel(false);
        deviceList.setData(deviceConfigs);
    }

    private void loadMessageConfig() {


        UserDataApi.getUserData(UserBeanUtil.getUserId(), new ResultCallback<CommonResponse<MessageConfig>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CommonResponse<MessageConfig> response) {
                MessageConfig config = response.getData();
                applyMessageConfig(config);
            }

            @Override
            public void onFail(String reason) {
                // Still posts message 2 on failure, so the screen leaves the before panel and
                // shows whatever deviceConfigs already holds, possibly nothing.
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void applyMessageConfig(MessageConfig config) {
        // A null config skips the loop but still reaches the message 2 post, which gives an empty
        // list.
        if (config != null) {
            List<DeviceMessageConfig> devices = config.getDeviceGroups();
            List<Long> off = config.getOff();

            if (devices != null && devices.size() > 0) {

                for (DeviceMessageConfig cfg :
                        devices) {
                    DeviceMessageConfigWith dc = new DeviceMessageConfigWith();
                    dc.setId(cfg.getId());
                    dc.setCode(cfg.getCode());
                    dc.setName(cfg.getName());

                    // Only ids listed in off get status 0; other entries keep the default status
                    // of DeviceMessageConfigWith. For example, devices 3, 5 and 8 with off = [5]
                    // mark only device 5.
                    if (off != null && off.size() > 0 && off.contains(cfg.getId())) {
                        dc.setStatus(0);
                    }
                    deviceConfigs.add(dc);

                }

            }

        }
        // Posted whether or not any device was added, so the panel always switches once this runs.
        handler.sendEmptyMessage(2);
    }

    private void loadDisturbTime() {
        UserDataApi.getUserStats(UserBeanUtil.getUserId(), new ResultCallback<CommonResponse<List<DntTimeConfig>>>() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "getDisturbTime onStart");
            }

            @Override
            public void onSuccess(CommonResponse<List<DntTimeConfig>> response) {
                LogUtil.logError("ZM", "getDisturbTime onSuccess");

                List<DntTimeConfig> datas = response.getData();
                // A null or empty list leaves the text, the switch and dntConfig unchanged.
                if (datas != null && datas.size() > 0) {
                    dntConfig = datas.get(0);
                    dntTimeText.setText(dntConfig.getBeginTime() + "-" + dntConfig.getEndTime());

                    // The listener is detached so that the programmatic setChecked does not fire
                    // enableDisturb or disableDisturb; bindSwitchListener attaches a fresh one
                    // afterwards.
                    dntSwitch.setOnCheckedChangeListener(null);
                    dntSwitch.setChecked(dntConfig.getStatus() == 1);
                    bindSwitchListener();
                }
            }

            @Override
            public void onFail(String reason) {
                LogUtil.logError("ZM", "getDisturbTime onFail " + reason);
                // Clearing the text means the next picker result goes to saveDisturbTime instead
                // of updateDisturbTime.
                dntTimeText.setText("");
                ToastUtils.showToast(reason);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Empty text means no range is known yet, so a new one is created; otherwise the
            // existing one is updated. Both branches read the same two extras.
            if (TextUtils.isEmpty(dntTimeText.getText())) {

                String startTime = data.getStringExtra("startTime");
                String endTime = data.getStringExtra("endTime");

                saveDisturbTime(startTime, endTime);
            } else {

                String startTime = data.getStringExtra("startTime");
                String endTime = data.getStringExtra("endTime");

                updateDisturbTime(startTime, endTime);
            }
        }
    }

    private void saveDisturbTime(final String startTime, final String endTime) {

        UserDataApi.getUserStatsByTime(UserBeanUtil.getUserId(), startTime, endTime, new ResultCallback<Object>() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "newDisturbTime onStart");

            }

            @Override
            public void onSuccess(Object data) {
                LogUtil.logError("ZM", "newDisturbTime onSuccess");
                // The text changes only on success, so after a failed save it stays empty and the
                // next pick takes the save branch again.
                dntTimeText.setText(startTime + "-" + endTime);
            }

            @Override
            public void onFail(String reason) {
                ToastUtils.showToast(reason);
                LogUtil.logError("ZM", "newDisturbTime onFail " + reason);
            }
        });
    }

    private void updateDisturbTime(final String startTime, final String endTime) {

        UserDataApi.getUserPeriodStats(UserBeanUtil.getUserId(), startTime, endTime, new ResultCallback<CommonResponse<Object>>() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "newDisturbTime onStart");

            }

            @Override
            public void onSuccess(CommonResponse<Object> data) {

                LogUtil.logError("ZM", "newDisturbTime onSuccess");
                // As with saving, a failed update leaves the previous range displayed.
                dntTimeText.setText(startTime + "-" + endTime);
            }

            @Override
            public void onFail(String reason) {
                ToastUtils.showToast(reason);
                LogUtil.logError("ZM", "newDisturbTime onFail " + reason);
            }
        });
    }

    /**
     * Runs when the user turns the switch on; a failure turns it back off.
     */
    private void enableDisturb() {
        UserDataApi.getUserTotals(UserBeanUtil.getUserId(), new ResultCallback<CommonResponse<Object>>() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "newDisturbTime onStart");
            }

            @Override
            public void onSuccess(CommonResponse<Object> data) {
                LogUtil.logError("ZM", "newDisturbTime onSuccess");
                ToastUtils.showToast("设置成功");
            }

            @Override
            public void onFail(String reason) {
                LogUtil.logError("ZM", "newDisturbTime onFail " + reason);
                ToastUtils.showToast(reason);
                // Reverting with the listener detached stops the revert from firing disableDisturb
                // and sending a second request.
                dntSwitch.setOnCheckedChangeListener(null);
                dntSwitch.setChecked(false);
                bindSwitchListener();
            }
        });
    }

    /**
     * Runs when the user turns the switch off; a failure turns it back on using the same
     * detach-and-rebind pattern.
     */
    private void disableDisturb() {
        UserDataApi.getUserRecords(UserBeanUtil.getUserId(), new ResultCallback<CommonResponse<Object>>() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "newDisturbTime onStart");
            }

            @Override
            public void onSuccess(CommonResponse<Object> data) {
                LogUtil.logError("ZM", "newDisturbTime onSuccess");
                ToastUtils.showToast("设置成功");
            }

            @Override
            public void onFail(String reason) {
                LogUtil.logError("ZM", "newDisturbTime onFail " + reason);
                ToastUtils.showToast(reason);
                dntSwitch.setOnCheckedChangeListener(null);
                dntSwitch.setChecked(true);
                bindSwitchListener();
            }
        });
    }

    /**
     * Each call replaces any previous listener with a new one; it is called after every
     * programmatic setChecked so that only user toggles send requests.
     */
    private void bindSwitchListener() {
        dntSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enableDisturb();
                } else {
                    disableDisturb();
                }
            }
        });
    }

    /**
     * true shows the before panel used while loading; false shows the after panel that holds the
     * device list.
     */
    private void showPanel(boolean showBefore) {
        if (showBefore) {
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
        }
    }

}
