/*
 * Lists the devices of one DeviceType, taken from the "toDetail" extra, out of
 * MainActivity.deviceList, and opens the matching detail or control screen when a row is tapped.
 * The list, toolbar title and adapter position are rebuilt on every onResume, so changes made in
 * the screens it opens show up on return. A tap dispatches on the tapped device's own type, not on
 * the type the list was built for.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.obbetia.lib.smart.device.DeviceType;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.util.DeviceFilter;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;

@ActivityInitParams(layoutId = R.layout.activity_devices_detail, hasDrawer = false, hasToolbar = true, leftIconRes = R.drawable.selector_back)
public class DevicesDetailActivity extends BaseActivity implements ItemClickListener<CnDeviceInfo> {
    private DeviceType deviceType;
    private NormalRecyclerView recyclerView;

    private ArrayList<CnDeviceInfo> devices;

    @Override
    protected void handleUiMessage(Message message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // deviceType must be non-null, because refreshDeviceList and setTitleForDeviceType switch
        // on it and a switch on a null enum throws NullPointerException.
        deviceType = (DeviceType) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in initData reloads the list each time the screen comes back
        // to the front.
        refreshDeviceList();
    }

    @Override
    protected void initViews() {
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
    }

    @Override
    protected void initData() {

    }

    private void refreshDeviceList() {
        devices = DeviceFilter.filterByType(deviceType, MainActivity.deviceList);
        setTitleForDeviceType();
        // Eight types use adapter position 21 and the temperature type uses 26; TYPE_QT and any
        // type without a case leave the position as it was.
        switch (deviceType) {
            case TYPE_HUMAN://人体传感器
            case TYPE_CO://一氧化碳传感器
            case TYPE_YW://烟雾传感器
            case TYPE_SWITCH://开关/插座
            case TYPE_DOOR://门磁
            case TYPE_IR://红外宝
            case TYPE_LIGHT://彩灯
            case TYPE_DOOR_LOCK:// 门锁
                recyclerView.setAdapterPosition(21);
                break;
            case TYPE_TEMPERATURE:
                recyclerView.setAdapterPosition(26);
                break;
        }
        recyclerView.setData(devices);
        // The click listener is set again on every refresh, after setData.
        bindItemClickListener();
    }

    private void bindItemClickListener() {
        recyclerView.setItemViewClickListener(this);
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }


    @Override
    public void onItemClick(View view, int position, CnDeviceInfo item) {
        DeviceType type = DeviceFilter.getDeviceType(item);
        // Items whose type cannot be resolved are ignored. Only switch, IR, door lock and light
        // items open a screen; any other type does nothing.
        if (type == null) return;
        switch (type) {
            case TYPE_SWITCH:
                // The extra key is the one each target reads: "toDetail" for switch and door lock,
                // "deviceInfo" for IR, and "toControl" for light.
                Intent switchIntent = new Intent(activityContext, NorDeviceDetailActivity.class);
                switchIntent.putExtra("toDetail", item);
                activityContext.startActivity(switchIntent);
                break;
            case TYPE_IR:
                Intent irIntent = new Intent(activityContext, IrSelectElectricActivity.class);
                irIntent.putExtra("deviceInfo", item);
                activityContext.startActivity(irIntent);
                break;
            case TYPE_DOOR_LOCK:
                Intent intent = new Intent(this, DoorLockDetailActivity.class);
                intent.putExtra("toDetail", item);
                startActivity(intent);
                break;
            case TYPE_LIGHT:
                Intent indent = new Intent(activityContext, ControlLightActivity.class);

                indent.putExtra("toControl", item);
                activityContext.startActivity(indent);
                break;


        }


    }

    private void setTitleForDeviceType() {
        // Every type handled in refreshDeviceList has a title here, and so does TYPE_QT; any other
        // type keeps the current title.
        switch (deviceType) {
            case TYPE_HUMAN://人体传感器
                toolbar.setTitleText("人体传感器");
                break;
            case TYPE_CO://一氧化碳传感器
                toolbar.setTitleText("一氧化碳传感器");
                break;
            case TYPE_YW://烟雾传感器
                toolbar.setTitleText("烟雾传感器");
                break;
            case TYPE_SWITCH://开关/插座
                toolbar.setTitleText("开关/插座");
                break;
            case TYPE_DOOR://门磁
                toolbar.setTitleText("门磁");
                break;
            case TYPE_IR://红外宝
                toolbar.setTitleText("红外宝");
                break;
            case TYPE_DOOR_LOCK:// 门锁
                toolbar.setTitleText("门锁");
                break;
            case TYPE_LIGHT:
                toolbar.setTitleText("彩灯");
                break;
            case TYPE_TEMPERATURE:
                toolbar.setTitleText("温湿度传感器");
                break;
            case TYPE_QT:
                toolbar.setTitleText("气体传感器");
                break;
        }
    }
}
