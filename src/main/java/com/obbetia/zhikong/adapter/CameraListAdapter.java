/*
 * Binds camera entries to rows, each showing a stored head image and a name. A tap on the image
 * goes to the shared item listener, and a long press opens a dialog that deletes the device
 * through DeviceApi. The API callbacks never touch the list or the dialog directly. They post a
 * Message to resultHandler, which dismisses the stored dialog and then either removes the row or
 * shows the error.
 */
package com.obbetia.zhikong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.p2p.common.CameraInfo;
import com.p2p.common.P2pGlobals;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.fragment.DevicesFragment;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;

import java.io.File;
import java.util.List;

public class CameraListAdapter extends BaseAdapter<CameraInfo> {
    /**
     * Holds the most recently shown delete dialog. Each showDeleteDialog call replaces it, and
     * resultHandler dismisses whichever dialog is stored here.
     */
    private AlertDialog deleteDialog;
    /**
     * Built without a looper argument, so it runs on the thread that created the adapter. For what
     * 1, obj carries the deleted CameraInfo; for what 2, obj carries the failure text.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Sets the static flag on DevicesFragment to mark that the device set changed.
                    DevicesFragment.devicesChanged = true;
                    if (deleteDialog != null && deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                    }
                    // Removes the same CameraInfo object that onSuccess posted, then redraws the
                    // rows.
                    data.remove(msg.obj);
                    notifyDataSetChanged();
                    ToastUtils.showToast("删除成功");
                    break;

                case 2:
                    deleteDialog.dismiss();
                    ToastUtils.showToast("删除失败 " + msg.obj);
                    break;
            }
        }
    };

    public CameraListAdapter(Context context, int layoutId, List<CameraInfo> data) {
        super(context, layoutId, data);
    }

    @Override
    public void convert(BaseViewHolder viewHolder, final CameraInfo item, final int position) {
        final ImageView imgHead = viewHolder.getImageView(R.id.img_camera_tum);
        TextView txtName = viewHolder.getTextView(R.id.txt_camera_name);

        loadHeadImage(imgHead, item.cameraId);
        txtName.setText(item.name);
        imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, item);
                }
            }
        });

        // Returning true consumes the long press, so the tap listener above does not also fire.
        imgHead.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(item);
                return true;
            }
        });

    }

    /**
     * Looks for /sdcard/screenshot/tempHead/<uid>/<deviceId>.jpg; for example, uid u1 and device
     * cam9 give .../tempHead/u1/cam9.jpg. If no such file exists, the view is left as it is.
     */
    public void loadHeadImage(ImageView imgView, String deviceId) {
        String headPath = "/sdcard/screenshot/tempHead/" + P2pGlobals.uid + "/" + deviceId + ".jpg";
        if (new File(headPath).exists()) {
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            // Clearing the cache before display makes a picture rewritten under the same path be
            // read again instead of served from cache.
            bitmapUtils.clearCache();
            bitmapUtils.display(imgView, headPath);
        }
    }


    private void showDeleteDialog(final CameraInfo item) {

        deleteDialog = new AlertDialog.Builder(context).create();

        View view = View.inflate(context, R.layout.dialog_device_add_notice, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtTitle.setText("温馨提示");

        final TextView txtMsg = (TextView) view.findViewById(R.id.txt_msg);
        final TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancle);
        txtMsg.setText("是否删除:" + item.getDisplayName());
        txtMsg.setGravity(Gravity.CENTER);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        final TextView txtOk = (TextView) view.findViewById(R.id.txt_ok);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both buttons and switches the message to a deleting notice, so neither
                // button can be pressed again while the request runs. After this, only
                // resultHandler closes the dialog.
                txtMsg.setText("正在删除:" + item.getDisplayName());
                txtOk.setVisibility(View.GONE);
                txtCancel.setVisibility(View.GONE);

                DeviceApi.queryGateway(UserBeanUtil.getUserId(), item.getDeviceId(),UserBeanUtil.getCurrentFamilyId(), new ResultCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object response) {
                        // Any success callback counts as a completed deletion; the response is
                        // only logged.
                        handleDeleteResponse((CommonResponse) response);

                    }

                    public void handleDeleteResponse(CommonResponse response) {
                        LogUtil.logError("ZM", "deleteDeviceName response = " + response);

                        // The item itself is posted, so the handler can remove that exact entry
                        // from the data.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = item;
                        resultHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFail(String errorInfo) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = errorInfo;
                        resultHandler.sendMessage(msg);
                    }
                });
            }
        });
        deleteDialog.setView(view);
        deleteDialog.show();
    }
}
