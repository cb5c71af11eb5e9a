/*
 * Maps an integer type code to one concrete BaseAdapter subclass paired with its row layout, so
 * callers pick a list adapter by number rather than by class. Every case builds its adapter from
 * the given Context, a fixed layout resource and a null data list, so the adapter holds no items
 * when returned. A code that no case lists falls through the switch, and the method then returns
 * null, which callers must check before use.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;

public class AdapterFactory {

    /**
     * Returns a newly constructed adapter on each call. For example, type 12 yields a
     * SceneDeviceAdapter inflating adapter_scene_device rows, while type 16 matches no case and
     * yields null. The order of the cases has no effect because every code is distinct.
     */
    public static BaseAdapter createAdapter(Context context, int type) {
        // Stays null when no case matches, since the switch has no default branch.
        BaseAdapter adapter = null;
        switch (type) {
            case 15:
                adapter = new MineHomeSceneAdapter(context, R.layout.adapter_mine_home_scene, null);
                break;
            case 10:
                adapter = new HomeSceneAdapter(context, R.layout.adapter_home_scene, null);
                break;
            case 11:
                adapter = new AllSceneAdapter(context, R.layout.adapter_all_scene, null);
                break;
            case 12:
                adapter = new SceneDeviceAdapter(context, R.layout.adapter_scene_device, null);
                break;
            case 13:
                adapter = new AddSceneDeviceAdapter(context, R.layout.adapter_add_scene_device, null);
                break;
            case 21:
                adapter = new DeviceListAdapter(context, R.layout.adapter_detail_info, null);
                break;
            case 26:
                adapter = new DeviceAdapter(context, R.layout.adapter_detail_info_state, null);
                break;
            case 20:
                adapter = new DeviceAdapter2(context, R.layout.adapter_home_devices, null);
                break;
            case 28:
                // Codes 28 and 30 build different adapters over the same adapter_door_user_bind
                // layout, so editing that layout affects both.
                adapter = new DeviceUserAdapter2(context, R.layout.adapter_door_user_bind, null);
                break;
            case 24:
                adapter = new RecordThNewAdapter(context, R.layout.adapter_record_th_new, null);
                break;
            case 27:
                adapter = new RecordDoorLockAdapter(context, R.layout.adapter_record_door_lock, null);
                break;
            case 23:
                adapter = new RecordAdapter(context, R.layout.adapter_record_normal, null);
                break;
            case 25:
                adapter = new RecordItemNormalAdapter(context, R.layout.adapter_record_item_normal, null);
                break;
            case 29:
                adapter = new V2RecordAdapter(context, R.layout.adapter_v2_record, null);
                break;
            case 30:
                adapter = new DoorKeyTypeAdapter(context, R.layout.adapter_door_user_bind, null);
                break;
            case 31:
                // Codes 31 and 33 also share one layout, adapter_ir_brand.
                adapter = new IrTvAdapter(context, R.layout.adapter_ir_brand, null);
                break;
            case 33:
                adapter = new ElectricNameAdapter(context, R.layout.adapter_ir_brand, null);
                break;
            case 32:
                adapter = new ElectricTypeAdapter(context, R.layout.adapter_ir_select, null);
                break;
            case 35:
                adapter = new IrDeviceAdapter(context, R.layout.adapter_ir_local_device_list, null);
                break;
            case 34:
                adapter = new WifiAdapter(context, R.layout.adapter_ir_device_list, null);
                break;
            case 41:
                adapter = new DeviceTypeAdapter(context, R.layout.adapter_devcie_type_list, null);
                break;
            case 51:
                adapter = new DevicePushAdapter(context, R.layout.adapter_navigation, null);
                break;
            case 61:
                adapter = new MemberAdapter(context, R.layout.adapter_family_members, null);
                break;
            case 62:
                // Codes 62 and 64 share adapter_permission_control_device, so changing its view
                // ids affects PermissionDeviceAdapter and FamilyMemberAdapter alike.
                adapter = new PermissionDeviceAdapter(context, R.layout.adapter_permission_control_device, null);
                break;
            case 63:
                adapter = new PermissionControlAdapter(context, R.layout.adapter_permission_control_detail, null);
                break;
            case 64:
                adapter = new FamilyMemberAdapter(context, R.layout.adapter_permission_control_device, null);
                break;
            case 82:
                adapter = new CameraRecordAdapter(context, R.layout.adapter_camera_record, null);
                break;
            case 81:
                adapter = new CameraListAdapter(context, R.layout.adapter_camera_list, null);
                break;
            case 72:
                adapter = new PushSwitchAdapter(context, R.layout.adapter_message_center_setting, null);
                break;
            case 73:
                adapter = new MsgCenterAdapter(context, R.layout.adapter_check_history, null);
                break;
            case 71:
                adapter = new MessageAdapter(context, R.layout.adapter_message_center, null);
                break;
            case 101:
                adapter = new FamilyPopupAdapter(context, R.layout.adapter_popup_select_family, null);
                break;
            case 102:
                adapter = new WifiPopupAdapter(context, R.layout.adapter_popup_select_wifi, null);
                break;
            case 201:
                adapter = new WifiScanAdapter(context, R.layout.adapter_hd_wifi_list, null);
                break;
        }
        // Null for an unknown type; no exception is thrown here.
        return adapter;
    }

}
