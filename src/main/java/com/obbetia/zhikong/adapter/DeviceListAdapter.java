/*
 * Shows a list of smart-home devices, each row with an icon, a name and state texts, and lets the
 * user open a device's record screen, rename the device or delete it. For each row, convert reads
 * the device's type, online flag, switch flag and packed sensor bits, and chooses the texts and
 * icons from them. A long press opens showDeleteDialog, which calls DeviceApi.deleteDevice and
 * hands the result to the shared handler as a Message; that handler then removes the row. The edit
 * icon opens showFindDialog, which checks the new name and passes it to updateDeviceName for
 * DeviceApi.renameDevice.
 */
package com.obbetia.zhikong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.lib.smart.device.DeviceType;
import com.obbetia.lib.smart.util.StatusParser;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.RecordCoActivity;
import com.obbetia.zhikong.activity.RecordDoorActivity;
import com.obbetia.zhikong.activity.RecordHumanActivity;
import com.obbetia.zhikong.activity.RecordThActivity;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.fragment.DevicesFragment;
import com.obbetia.zhikong.util.DeviceFilter;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.ToastUtils;

import java.util.List;

/**
 * The data list, context and itemClickListener used below are inherited from BaseAdapter; the
 * handler removes rows from data directly and then calls notifyDataSetChanged.
 */
public class DeviceListAdapter extends BaseAdapter<CnDeviceInfo> {

    /**
     * Replaced by a new dialog on every showFindDialog call, so the rename callbacks dismiss
     * whichever dialog the field holds when they run.
     */
    private AlertDialog findDialog;

    /**
     * Replaced on every long press; the handler dismisses whichever delete dialog was created
     * last.
     */
    private AlertDialog deleteDialog;

    // what 1: device deleted, obj holds its id; what 2: delete failed
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The static flag is set before the matching row is searched for, so it is
                    // true even when no row has the id.
                    DevicesFragment.devicesChanged = true;
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                    }
                    // Unboxing works because handleResponse always puts a Long into obj for what
                    // 1.
                    long devId = (Long) msg.obj;
                    // Only the first row with a matching id is removed. The break right after
                    // remove stops the loop before the shifted indexes are used. If no row
                    // matches, no toast is shown.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getId().longValue() == devId) {
                            data.remove(data.get(i));
                            notifyDataSetChanged();
                            ToastUtils.showToast("删除成功");
                            break;
                        }
                    }
                    break;
                case 2:
                    // Unlike case 1, this has no null check; it relies on a failure message being
                    // sent only from a delete that this dialog's OK button started.
                    deleteDialog.dismiss();
                    ToastUtils.showToast("删除失败");
                    break;
            }
        }
    };

    public DeviceListAdapter(Context context, int layoutId, List<CnDeviceInfo> data) {
        super(context, layoutId, data);
    }

    @Override
    public void convert(BaseViewHolder holder, final CnDeviceInfo item, final int position) {

        ImageView img_edit = holder.getImageView(R.id.img_edit);
        TextView txt_devices_name = holder.getTextView(R.id.txt_devices_name);
        TextView txt_record = holder.getTextView(R.id.txt_record);

        String deviceName = item.getDeviceName();
        // A null or empty name shows the placeholder text instead.
        if (!TextUtils.isEmpty(deviceName)) {
            txt_devices_name.setText(deviceName);
        } else {
            txt_devices_name.setText("未命名");
        }

        TextView txt_devices_state = holder.getTextView(R.id.txt_devices_state);
        TextView txt_devices_tamper = holder.getTextView(R.id.txt_devices_tamper);
        TextView txt_devices_power = holder.getTextView(R.id.txt_devices_power);

        ImageView img_logo = holder.getImageView(R.id.img_logo);

        // Door, human, light and switch rows read the tamper flag from bit 2 and the battery flag
        // from bit 3 of this value, through StatusParser.
        int sensordata = item.getSensordata();
        short switchStatus = item.getSwitchStatus();
        short onLineStatus = item.getOnlineStatus();
        DeviceType devType = DeviceFilter.getDeviceType(item);
        // These three views are made visible again here because some cases below hide them, and
        // the holder may be bound to another item later.
        txt_devices_tamper.setVisibility(View.VISIBLE);
        txt_devices_power.setVisibility(View.VISIBLE);
        txt_record.setVisibility(View.VISIBLE);
        switch (devType) {
            case TYPE_DOOR:
                // Only 0 counts as offline; any other value picks the "on" icon.
                if (onLineStatus == 0) {
                    img_logo.setImageResource(R.drawable.icon_devices_door_off);
                } else {
                    img_logo.setImageResource(R.drawable.icon_devices_door_on);
                }
                // Only bit 0 is compared with 1, so a value such as 5 (bits 0 and 2 set) shows
                // open; -1 (no sensordata) shows closed.
                txt_devices_state.setText(sensordata != -1 && (sensordata & 1) == 1 ? "开门" : "关门");
                if (StatusParser.getBit2Value(sensordata) == 0) {
                    txt_devices_tamper.setText("防拆:正常");
                } else {
                    txt_devices_tamper.setText("防拆:异常");
                }
                if (StatusParser.getBit3Value(sensordata) == 0) {
                    txt_devices_power.setText("电量:正常");
                } else {
                    txt_devices_power.setText("电量:低压");
                }
                break;
            case TYPE_HUMAN:
                if (onLineStatus == 0) {
                    img_logo.setImageResource(R.drawable.icon_devices_human_off);
                } else {
                    img_logo.setImageResource(R.drawable.icon_devices_human_on);
                }
                if (StatusParser.getAlarmFlag(sensordata) == 1) {
                    txt_devices_state.setText("有人");
                } else {
                    txt_devices_state.setText("没有人");
                }
                if (StatusParser.getBit2Value(sensordata) == 0) {
                    txt_devices_tamper.setText("防拆:正常");
                } else {
                    txt_devices_tamper.setText("防拆:异常");
                }
                if (StatusParser.getBit3Value(sensordata) == 0) {
                    txt_devices_power.setText("电量:正常");
                } else {
                    txt_devices_power.setText("电量:低压");
                }
                break;
            case TYPE_LIGHT:
                txt_record.setVisibility(View.GONE);
                if (onLineStatus == 0) {
                    img_logo.setImageResource(R.drawable.icon_devices_light_off);
                } else {
                    img_logo.setImageResource(R.drawable.icon_devices_light_on);
                }
                // Only a switchStatus of 1 shows on; 0 or any other value shows off.
                txt_devices_state.setText(switchStatus == 1 ? "打开" : "关闭");
                if (StatusParser.getBit2Value(sensordata) == 0) {
                    txt_devices_tamper.setText("防拆:正常");
                } else {
                    txt_devices_tamper.setText("防拆:异常");
                }
                if (StatusParser.getBit3Value(sensordata) == 0) {
                    txt_devices_power.setText("电量:正常");
                } else {
                    txt_devices_power.setText("电量:低压");
                }
                break;
            case TYPE_SWITCH:
                if (onLineStatus == 0) {
                    img_logo.setImageResource(R.drawable.icon_devices_switch_off);
                } else {
                    img_logo.setImageResource(R.drawable.icon_devices_switch_on);
                }
                txt_record.setVisibility(View.GONE);
                txt_devices_state.setText(switchStatus == 1 ? "打开" : "关闭");
                if (StatusParser.getBit2Value(sensordata) == 0) {
                    txt_devices_tamper.setText("防拆:正常");
                } else {
                    txt_devices_tamper.setText("防拆:异常");
                }
                if (StatusParser.getBit3Value(sensordata) == 0) {
                    txt_devices_power.setText("电量:正常");
                } else {
                    txt_devices_power.setText("电量:低压");
                }
                break;
            case TYPE_TEMPERATURE:
                if (onLineStatus == 0) {
                    img_logo.setImageResource(R.drawable.device_logo_th_off);
                } else {
                    img_logo.setImageResource(R.drawable.device_logo_th_on);
                }
                // The tamper and power views are reused here to show the two values StatusParser
                // extracts from sensordata, and the state text is cleared.
                txt_devices_state.setText("");
                txt_devices_tamper.setText("温度:" + StatusParser.getLowTemperature(sensordata));
                txt_devices_power.setText("湿度:" + StatusParser.getHighTemperature(sensordata));
                break;
            // The YW and CO rows use the same icons and set no state, tamper or power text.
            case TYPE_YW:
                if (onLineStatus == 0) {
                    img_logo.setImageResource(R.drawable.icon_device_co_off);
                } else {
                    img_logo.setImageResource(R.drawable.icon_device_co_on);
                }
                break;
            case TYPE_CO:
                if (onLineStatus == 0) {
                    img_logo.setImageResource(R.drawable.icon_device_co_off);
                } else {
                    img_logo.setImageResource(R.drawable.icon_device_co_on);
                }
                break;
            case TYPE_IR:
                // IR rows have no record screen, so the record link is hidden.
                txt_record.setVisibility(View.GONE);
                if (onLineStatus == 0) {
                    img_logo.setImageResource(R.drawable.icon_device_ir_off);
                } else {
                    img_logo.setImageResource(R.drawable.icon_device_ir_on);
                }
                break;
            // Door locks show only an online or offline text in the state view; the icon does not
            // change with the online status.
            case TYPE_DOOR_LOCK:
                txt_devices_tamper.setVisibility(View.GONE);
                txt_devices_power.setVisibility(View.GONE);
                txt_record.setVisibility(View.GONE);
                if (onLineStatus == 0) {
                    txt_devices_state.setText("离线");
                } else {
                    txt_devices_state.setText("在线");
                }
                img_logo.setImageResource(R.drawable.device_logo_door_lock);
                break;
            // Other types keep all three views visible and set neither an icon nor any text.
            default:
                break;
        }

        LinearLayout detail_root = (LinearLayout) holder.getView(R.id.detail_root);
        detail_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, a tap on the row does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, item);
                }
            }
        });
        detail_root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(item);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });

        txt_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network, the tap is ignored with no message.
                boolean networkAvailable = NetworkUtil.isNetworkAvailable();
                if (!networkAvailable) {
                    return;
                }
                // The type is worked out again from the item when the tap happens. Light, switch,
                // IR and door lock rows leave intent null, and those rows already hide this link.
                // CO and YW share one record screen.
                DeviceType devType = DeviceFilter.getDeviceType(item);
                Intent intent = null;
                if (devType == DeviceType.TYPE_DOOR) {
                    intent = new Intent(context, RecordDoorActivity.class);
                } else if (devType == DeviceType.TYPE_HUMAN) {
                    intent = new Intent(context, RecordHumanActivity.class);
                } else if (devType == DeviceType.TYPE_TEMPERATURE) {
                    intent = new Intent(context, RecordThActivity.class);
                } else if (devType == DeviceType.TYPE_CO) {
                    intent = new Intent(context, RecordCoActivity.class);
                } else if (devType == DeviceType.TYPE_YW) {
                    intent = new Intent(context, RecordCoActivity.class);
                }
                if (intent != null) {
                    // The whole CnDeviceInfo goes under the key "toControl" (RecordThActivity reads
                    // "toDetail"). The putExtra overload that takes an object requires it to be
                    // Serializable or Parcelable.
                    intent.putExtra(devType == DeviceType.TYPE_TEMPERATURE ? "toDetail" : "toControl", item);
                    context.startActivity(intent);
                }
            }
        });

        img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFindDialog(item);
            }
        });
    }

    /**
     * Builds a fresh confirmation dialog for this device. The OK button starts the delete and
     * replaces the buttons with a progress text.
     */
    private void showDeleteDialog(final CnDeviceInfo device) {
        deleteDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_device_add_notice, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText("温馨提示");
        final TextView txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        final TextView txt_cancle = (TextView) view.findViewById(R.id.txt_cancle);
        txt_msg.setText("是否删除:" + device.getDeviceName());
        txt_msg.setGravity(Gravity.CENTER);
        txt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        final TextView txt_ok = (TextView) view.findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_msg.setText("正在删除:" + device.getDeviceName());
                // Hiding both buttons stops a second delete request while the first one is still
                // running; touching outside the dialog can still close it.
                txt_ok.setVisibility(View.GONE);
                txt_cancle.setVisibility(View.GONE);
                DeviceApi.deleteDevice(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(),
                        device.getId().longValue(), new ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // Reaching onSuccess is treated as a successful delete, whatever
                                // the response holds; the response is only logged.
                                handleResponse((CommonResponse) o);
                            }

                            @Override
                            public void onStart() {
                            }

                            public void handleResponse(CommonResponse reponse) {
                                LogUtil.logError("ZM", "deleteDeviceName response = " + reponse);
                                // Results go through the handler, so the list and dialog changes
                                // happen on the handler's thread, not in the callback.
                                // Message.obtain takes a message from Android's pool.
                                Message msg = Message.obtain();
                                msg.what = 1;
                                // The id is stored boxed, and the handler compares its primitive
                                // value with each row's id.
                                msg.obj = Long.valueOf(device.getId().longValue());
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onFail(String error) {
                                // A failure message carries no id, so no row is touched.
                                Message msg = Message.obtain();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                        });
            }
        });

        // If the dialog is closed while a request is running, the handler still handles the result
        // and dismisses the dialog.
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setView(view);
        deleteDialog.show();
    }

    /**
     * Opens a rename dialog with the current name filled in. OK closes it only after the new name
     * passes the checks.
     */
    private void showFindDialog(final CnDeviceInfo device) {
        findDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_device_find_it, null);
        final EditText edt_device_name = (EditText) view.findViewById(R.id.edt_device_name);
        edt_device_name.setText(device.getDeviceName());
        final TextView txt_cancle = (TextView) view.findViewById(R.id.txt_cancle);
        txt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findDialog.dismiss();
            }
        });
        final TextView txt_ok = (TextView) view.findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces at both ends are trimmed first, so "  客厅灯  " is checked as 3 characters.
                // Blank input is rejected, and so is any name over 7 characters, such as an
                // 8-character one.
                String deviceName = edt_device_name.getText().toString().trim();
                if (TextUtils.isEmpty(deviceName)) {
                    ToastUtils.showToast("名称不能为空!");
                    return;
                } else if (deviceName.length() > 7) {
                    ToastUtils.showToast("名称长度最多7位!");
                    return;
                }
                // The dialog is dismissed before the request starts. The callbacks below still
                // write status text into its EditText and call dismiss again.
                findDialog.dismiss();
                updateDeviceName(edt_device_name, device, deviceName);
            }
        });
        findDialog.setView(view);
        findDialog.show();
    }

    /**
     * Sends the rename request. Unlike the delete path, its callbacks change the views directly
     * instead of going through the handler.
     */
    private void updateDeviceName(final EditText edt_device_name, final CnDeviceInfo device,
            final String deviceName) {
        DeviceApi.renameDevice(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(),
                device.getId().longValue(), deviceName, new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((CommonResponse) o);
                    }

                    @Override
                    public void onStart() {
                        // Replaces the user's input with a progress text, so the edit field no
                        // longer holds the name that was sent.
                        edt_device_name.setText("正在修改名称");
                    }

                    public void handleResponse(CommonResponse reponse) {
                        LogUtil.logError("ZM", "updateDeviceName response = " + reponse);
                        edt_device_name.setText("修改名称成功");
                        findDialog.dismiss();
                        // Only the in-memory item is renamed, and only after success, so
                        // notifyDataSetChanged shows the new name without a reload. A failed
                        // rename leaves the old name in the list.
                        device.setDeviceName(deviceName);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String error) {
                        edt_device_name.setText("修改名称失败");
                        findDialog.dismiss();
                    }
                });
    }
}
