/*
 * Binds the devices of a scene to rows that show either a delay entry or a device entry, the
 * latter with a name, an on/off switch and a type icon. Taps on either entry and changes to the
 * switch go straight to the inherited item-click listener. Long presses open the confirmation
 * built by showDeleteDialog, which reports through the same listener with the position offset by
 * 1000 for a delay entry or 2000 for a device entry.
 */
package com.obbetia.zhikong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CnSceneDevice;

import java.util.List;

public class SceneDeviceAdapter extends BaseAdapter<CnSceneDevice> {
    /**
     * Set by showDeleteDialog each time it runs, and read by that dialog's buttons to dismiss it.
     */
    private AlertDialog dialog;

    public SceneDeviceAdapter(Context context, int layoutId, List<CnSceneDevice> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, final CnSceneDevice bean, final int position) {

        TextView txt_devices_name = holder.getTextView(R.id.txt_devices_name);
        txt_devices_name.setText(bean.getDeviceName());

        //设置延时时间
        long delayTime = bean.getDelayTime();
        // Shows the delay in seconds followed by a fixed suffix, so a delay of 5 reads "5 s后".
        TextView txt_time = holder.getTextView(R.id.txt_devices_delay_time);
        txt_time.setText(delayTime + " s后");

        RelativeLayout item_time_root = holder.getRelativeLayout(R.id.item_time_root);
        RelativeLayout rl_device_root = holder.getRelativeLayout(R.id.rl_device_root);

        // isAddTime decides which of the two entries is visible. The hidden one still gets its
        // listeners below, but a GONE view receives no taps.
        if (bean.isAddTime()) {
            rl_device_root.setVisibility(View.GONE);
            item_time_root.setVisibility(View.VISIBLE);
        } else {
            item_time_root.setVisibility(View.GONE);
            rl_device_root.setVisibility(View.VISIBLE);
        }

        item_time_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, bean);
                }
            }
        });

        // Adds 1000 to the position so the listener can tell a long press on a delay entry from a
        // plain tap; row 3 reports 1003. Returning true consumes the press so no click follows.
        item_time_root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(bean, position + 1000);
                return true;
            }
        });

        LinearLayout root = (LinearLayout) holder.getView(R.id.root);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, bean);
                }
            }
        });

        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Device entries use an offset of 2000, so row 3 reports 2003.
                showDeleteDialog(bean, position + 2000);

                return true;
            }
        });

        int switchStatus = bean.getSwitchStatus();
        Switch sw_device_switch_status = (Switch) holder.getView(R.id.sw_device_switch_status);
        // Clearing the listener first keeps the setChecked call below from firing the previous
        // bind's listener, which would report a toggle the user never made.
        sw_device_switch_status.setOnCheckedChangeListener(null);

        // Only status 1 counts as on; every other value shows the switch off.
        if (switchStatus == 1) {
            sw_device_switch_status.setChecked(true);
        } else {
            sw_device_switch_status.setChecked(false);
        }

        // Attached after the state is set, so it fires only on later changes and reports the
        // switch itself as the view.
        sw_device_switch_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(buttonView, position, bean);
                }
            }
        });

        ImageView img_scene_device_type = holder.getImageView(R.id.img_scene_device_type);
        int deviceType = bean.getDeviceType();
        // Maps the listed device type codes to message-type icons. Any code not listed leaves the
        // image view unchanged.
        switch (deviceType) {
            case 101:
                img_scene_device_type.setImageResource(R.drawable.icon_msg_type_switch);
                break;
            case 102:
                img_scene_device_type.setImageResource(R.drawable.icon_msg_type_light);
                break;
            case 103:
                img_scene_device_type.setImageResource(R.drawable.icon_msg_type_th);
                break;
            case 104:
                img_scene_device_type.setImageResource(R.drawable.icon_msg_type_door);
                break;
            case 110:
                img_scene_device_type.setImageResource(R.drawable.icon_msg_type_yg);
                break;
            case 105:
                img_scene_device_type.setImageResource(R.drawable.icon_msg_type_human);
                break;
            case 111:
                img_scene_device_type.setImageResource(R.drawable.icon_msg_type_qt);
                break;
            case 108:
                img_scene_device_type.setImageResource(R.drawable.icon_msg_type_lock);
                break;
        }

    }

    /**
     * Builds and shows a confirmation from dialog_device_add_notice. The position passed in
     * already carries the 1000 or 2000 offset and is handed unchanged to the listener on confirm.
     */
    private void showDeleteDialog(CnSceneDevice bean, final int position) {
        dialog = new AlertDialog.Builder(context).create();

        View alertView = View.inflate(context, R.layout.dialog_device_add_notice, null);
        TextView txt_title = (TextView) alertView.findViewById(R.id.txt_title);
        txt_title.setText("温馨提示");

        TextView txt_msg = (TextView) alertView.findViewById(R.id.txt_msg);
        TextView txt_cancle = (TextView) alertView.findViewById(R.id.txt_cancle);
        String deviceName = bean.getDeviceName();
        // Falls back to a message without the name when the device name is null or empty.
        if (!TextUtils.isEmpty(deviceName)) {
            txt_msg.setText("是否删除:" + deviceName);
        } else {
            txt_msg.setText("是否删除");
        }
        txt_msg.setGravity(Gravity.CENTER);
        txt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        TextView txt_ok = (TextView) alertView.findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm view, the offset position and the bean go to the listener before the
                // dialog closes. Cancel and outside taps close it without any callback.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, bean);
                }
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);

        dialog.setView(alertView);
        dialog.show();
    }
}
