/*
 * Renders each CnDeviceInfo row of a device list and wires its delete, rename and record actions.
 * The logo and the status texts are chosen by the DeviceType that DeviceFilter returns. Delete and
 * rename call DeviceApi with the user id and gateway serial from UserBeanUtil. A rename success
 * updates the bean and refreshes the list at once. A delete result instead reaches handler as a
 * message, and handler removes the row by id on the thread that created the adapter. The dialog
 * fields are shared by the show methods and the callbacks, so opening a new dialog replaces the
 * one the callbacks later dismiss.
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

import com.obbetia.lib.smart.util.StatusParser;
import com.obbetia.lib.smart.device.DeviceType;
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
import com.obbetia.zhikong.util.DataFormatter;
import com.obbetia.zhikong.util.DeviceFilter;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceAdapter extends BaseAdapter<CnDeviceInfo> {

    public DeviceAdapter(Context context, int layoutId, List<CnDeviceInfo> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Every listener captures this row's deviceInfo and position, so all of them are set again on
     * each bind; views are looked up from the holder each time as well.
     */
    @Override
    public void convert(final BaseViewHolder holder, final CnDeviceInfo deviceInfo, final int position) {
        ImageView imgEdit = holder.getImageView(R.id.img_edit);
        TextView txtName = holder.getTextView(R.id.txt_devices_name);
        String deviceName = deviceInfo.getDeviceName();
        // TextUtils.isEmpty is true for both null and "", so either case shows the placeholder
        // name.
        if(!TextUtils.isEmpty(deviceName )){
            txtName.setText(deviceName);
        }else{
            txtName.setText("未命名");
        }
        TextView txtState = holder.getTextView(R.id.txt_devices_state);
        TextView txtTamper = holder.getTextView(R.id.txt_devices_tamper);
        TextView txtPower = holder.getTextView(R.id.txt_devices_power);
        TextView txtTemperature = holder.getTextView(R.id.txt_th_t);
        TextView txtHumidity = holder.getTextView(R.id.txt_th_h);
        ImageView logo = holder.getImageView(R.id.img_logo);

        // sensordata is read as a bit field. In every case below, a StatusParser.getBit2Value
        // result of 0 picks the normal tamper text and anything else the abnormal one;
        // getBit3Value picks the power text the same way.
        int sensordata  = deviceInfo.getSensordata();
        short switchStatus = deviceInfo.getSwitchStatus();
        short onlineStatus = deviceInfo.getOnlineStatus();
        DeviceType deviceType = DeviceFilter.getDeviceType(deviceInfo);
        // Only the temperature case writes txtTemperature and txtHumidity; the default case leaves
        // every view as it was.
        switch (deviceType){
            case TYPE_DOOR:
                logo.setImageResource(R.drawable.device_logo_door);
                // The door state reads bit 0 of sensordata, so other set bits do not affect it;
                // -1 (no sensordata) shows closed.
                txtState.setText(sensordata != -1 && (sensordata & 1) == 1 ? "开门" : "关门");
                if(StatusParser.getBit2Value(sensordata) == 0){
                    txtTamper.setText("防拆:正常");
                }else{
                    txtTamper.setText("防拆:异常");
                }
                if(StatusParser.getBit3Value(sensordata) == 0){
                    txtPower.setText("电量:正常");
                }else{
                    txtPower.setText("电量:低压");
                }
                break;
            case TYPE_LIGHT:
                logo.setImageResource(R.drawable.device_logo_light);
                // Only switchStatus 1 shows the on text; 0 or any other value shows off.
                txtState.setText(switchStatus == 1 ? "打开" : "关闭");
                if(StatusParser.getBit2Value(sensordata) == 0){
                    txtTamper.setText("防拆:正常");
                }else{
                    txtTamper.setText("防拆:异常");
                }
                if(StatusParser.getBit3Value(sensordata) == 0){
                    txtPower.setText("电量:正常");
                }else{
                    txtPower.setText("电量:低压");
                }
                break;
            case TYPE_SWITCH:
                logo.setImageResource(R.drawable.device_logo_switch);
                txtState.setText(switchStatus == 1 ? "打开" : "关闭");
                if(StatusParser.getBit2Value(sensordata) == 0){
                    txtTamper.setText("防拆:正常");
                }else{
                    txtTamper.setText("防拆:异常");
                }
                if(StatusParser.getBit3Value(sensordata) == 0){
                    txtPower.setText("电量:正常");
                }else{
                    txtPower.setText("电量:低压");
                }
                break;
            case TYPE_TEMPERATURE:
                // onlineStatus 0 picks the off logo, and any other value picks the on logo.
                if(onlineStatus == 0){
                    logo.setImageResource(R.drawable.device_logo_th_off);
                }else{
                    logo.setImageResource(R.drawable.device_logo_th_on);
                }

                txtState.setText("");
                // Temperature and humidity are boxed numbers unboxed with intValue, so they must
                // be non-null here; DataFormatter formats the int.
                txtTemperature.setText("温度:"+ DataFormatter.formatTemperature(deviceInfo.getTemperature().intValue()));
                txtHumidity.setText("湿度:"+DataFormatter.formatHumidity(deviceInfo.getHumidity().intValue()));
                if(StatusParser.getBit2Value(sensordata) == 0){
                    txtTamper.setText("防拆:正常");
                }else{
                    txtTamper.setText("防拆:异常");
                }
                if(StatusParser.getBit3Value(sensordata) == 0){
                    txtPower.setText("电量:正常");
                }else{
                    txtPower.setText("电量:低压");
                }

                break;
            case TYPE_HUMAN:
                logo.setImageResource(R.drawable.device_logo_human);
                // Presence is taken from the alarm flag in switchStatus, not from sensordata.
                if(StatusParser.getAlarmFlag(deviceInfo.getSwitchStatus()) == 1){
                    txtState.setText("有人");
                }else{
                    txtState.setText("没有人");
                }
                if(StatusParser.getBit2Value(sensordata) == 0){
                    txtTamper.setText("防拆:正常");
                }else{
                    txtTamper.setText("防拆:异常");
                }
                if(StatusParser.getBit3Value(sensordata) == 0){
                    txtPower.setText("电量:正常");
                }else{
                    txtPower.setText("电量:低压");
                }
                break;
            // IR and CO rows only set the logo; the state, tamper and power texts are cleared
            // for them.
            case TYPE_IR:
                txtState.setText("");
                txtTamper.setText("");
                txtPower.setText("");
                if(onlineStatus == 0) {
                    logo.setImageResource(R.drawable.icon_device_ir_off);
                }else{
                    logo.setImageResource(R.drawable.icon_device_ir_on);
                }
                break;
            case TYPE_CO:
                txtState.setText("");
                txtTamper.setText("");
                txtPower.setText("");
                if(onlineStatus == 0){
                    logo.setImageResource(R.drawable.icon_device_co_off);
                }else{
                    logo.setImageResource(R.drawable.icon_device_co_on);
                }
                break;
            default:

                break;
        }
        LinearLayout detailLayout = (LinearLayout)holder.getView(R.id.detail_root);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, deviceInfo);
                }
            }
        });
        // Returning true consumes the long press, so the detail click listener does not also fire.
        detailLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(deviceInfo);
                return true;
            }
        });
        holder.getTextView(R.id.txt_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // The type is derived again at tap time. Only door, human, temperature and CO open
                // a record screen; for other types intent stays null and the tap does nothing.
                DeviceType deviceType = DeviceFilter.getDeviceType(deviceInfo);
                if(deviceType == DeviceType.TYPE_DOOR){
                    intent = new Intent(context, RecordDoorActivity.class);
                }else if(deviceType == DeviceType.TYPE_HUMAN){
                    intent = new Intent(context, RecordHumanActivity.class);
                }else if(deviceType == DeviceType.TYPE_TEMPERATURE){
                    intent = new Intent(context, RecordThActivity.class);
                }else if(deviceType == DeviceType.TYPE_CO){
                    intent = new Intent(context, RecordCoActivity.class);
                }
                if(intent != null){
                    // The record screens read the device under "toControl", RecordThActivity under "toDetail".
                    intent.putExtra(deviceType == DeviceType.TYPE_TEMPERATURE ? "toDetail" : "toControl",deviceInfo);
                    context.startActivity(intent);
                }
            }
        });
        // The edit icon opens the rename dialog for this row.
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFindDialog(deviceInfo);
            }
        });
    }


    /**
     * Holds the most recent delete dialog; handler dismisses it when a delete result arrives.
     */
    private AlertDialog dialog;
    /**
     * Builds the confirm dialog from the notice layout. Tapping OK replaces the message with
     * progress text and hides both buttons, so the request cannot be sent twice. The dialog stays
     * open until handler gets message 1 or 2.
     */
    private void showDeleteDialog(final CnDeviceInfo device){
         dialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_device_add_notice, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtTitle.setText("温馨提示");
        final TextView txtMsg = (TextView) view.findViewById(R.id.txt_msg);
        final TextView cancle = (TextView) view.findViewById(R.id.txt_cancle);
        txtMsg.setText("是否删除:"+device.getDeviceName());
        txtMsg.setGravity(Gravity.CENTER);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final TextView txtOk = (TextView) view.findViewById(R.id.txt_ok);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "正在删除:"+device.getDeviceName();
                txtMsg.setText(msg);
                txtOk.setVisibility(View.GONE);
                cancle.setVisibility(View.GONE);
                // The device id is unboxed with longValue, so the bean must carry a non-null id.
                DeviceApi.deleteDevice(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), device.getId().longValue(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        CommonResponse rs = (CommonResponse)o;
                        onDeleteResponse(rs);
                    }

                    @Override
                    public void onStart() {

                    }

                    public void onDeleteResponse(CommonResponse response){
                        LogUtil.logError("ZM", "deleteDeviceName response = " + response);
                        // TimerTask runs on the Timer's own thread, so it posts message 1 to the
                        // handler instead of touching views itself; the message is posted 8000 ms
                        // after the response.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                // The id travels as a boxed Long so that handler can find the row
                                // by id rather than by a position that may have shifted.
                                msg.obj = device.getId().longValue();
                                handler.sendMessage(msg);
                            }
                        },8000);
                    }

                    @Override
                    public void onFail(String error) {
                        // A failure posts message 2, without the delay.
                        Message msg = Message.obtain();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                });

            }
        });

        dialog.setView(view);
        dialog.show();
    }
    /**
     * Holds the most recent rename dialog; the rename callbacks dismiss it again.
     */
    private AlertDialog editDialog;
    /**
     * The rename dialog is prefilled with the current name. The text is trimmed, then checked. For
     * example, "  Kitchen  " trims to 7 characters and is sent. "Kitchen1" has 8 characters and
     * only shows a toast, leaving the dialog open.
     */
    private void showFindDialog(final CnDeviceInfo device){
        editDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_device_find_it, null);

        final EditText nameEdit = (EditText) view.findViewById(R.id.edt_device_name);
        nameEdit.setText(device.getDeviceName());

        TextView cancel = (TextView) view.findViewById(R.id.txt_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });

        TextView ok = (TextView) view.findViewById(R.id.txt_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newName = nameEdit.getText().toString().trim();
                if(TextUtils.isEmpty(newName)){
                    ToastUtils.showToast("名称不能为空!");
                }else{
                    if(newName.length() > 7){
                        ToastUtils.showToast("名称长度最多7位!");
                    }else{
                        // The dialog is dismissed before the request starts; the callbacks still
                        // write status text into nameEdit.
                        editDialog.dismiss();
                        updateDeviceName(nameEdit,device,newName);
                    }
                }

            }
        });
        editDialog.setView(view);
        editDialog.show();
    }


    /**
     * onStart writes progress text into the edit field. The bean is renamed and the list refreshed
     * only in the success callback. On failure the bean keeps its old name and a toast shows the
     * error.
     */
    private void updateDeviceName(final EditText nameEdit, final CnDeviceInfo device,final String newName) {

        DeviceApi.renameDevice(UserBeanUtil.getUserId(), UserBeanUtil.getGatewaySnid(), device.getId().longValue(), newName, new ResultCallback() {

            @Override
            public void onSuccess(Object o) {
                CommonResponse rs = (CommonResponse) o;
                onRenameResponse(rs);
            }

            @Override
            public void onStart() {
                nameEdit.setText("正在修改名称");
            }

            public void onRenameResponse(CommonResponse response) {
                LogUtil.logError("ZM", "updateDeviceName response = " + response);
                nameEdit.setText("修改名称成功");
                editDialog.dismiss();
                device.setDeviceName(newName);
                notifyDataSetChanged();
            }

            @Override
            public void onFail(String error) {
                nameEdit.setText("修改名称失败");
                editDialog.dismiss();
                ToastUtils.showToast("修改名称失败:"+error);
            }
        });
    }

    /**
     * One Timer per adapter; every delayed delete message is scheduled on its single background
     * thread.
     */
    private Timer timer = new Timer();
    /**
     * Message 1 means a delete succeeded, with the device id in obj; message 2 means it failed.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Raises the static DevicesFragment.devicesChanged flag before the list is
                    // touched.
                    DevicesFragment.devicesChanged = true;
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    long id = (Long)msg.obj;
                    // Linear scan by id that removes only the first match and then stops. If no
                    // row has that id, nothing is removed and no success toast is shown.
                    for(int i =0; i <data.size();i++){
                        CnDeviceInfo device = data.get(i);
                        if(device.getId().longValue() == id){
                            data.remove(i);
                            notifyDataSetChanged();
                            ToastUtils.showToast("删除成功");
                            break;
                        }
                    }
                    break;
                case 2:
                    // The failure path dismisses the delete dialog and shows a toast; the list
                    // stays unchanged.
                    dialog.dismiss();
                    ToastUtils.showToast("删除失败");
                    break;
                default:
                    break;
            }
        }
    };

}
