/*
 * Shows and changes a camera's recording settings: the recording mode, the alarm recording length,
 * the timed recording window, a locally stored hand-recording flag, and SD card capacity and
 * formatting. Camera values are requested through JWCameraInterface. The listener callbacks do not
 * touch views themselves; they post messages to handler, and handleMessage applies each one to the
 * screen according to its what code. Changes the user makes go to the camera through
 * JWCameraInterface setters, and the screen is updated at once rather than waiting for a reply.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.p2p.core.P2PHandler;
import com.sky.lib.jwcamera.JWCameraInterface;
import com.sky.lib.jwcamera.listener.SDCardDataListener;
import com.sky.lib.jwcamera.listener.SettingDataListener;
import com.sky.lib.jwcamera.utils.MLog;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.ChoiceListAdapter;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.BottomListDialog;
import com.obbetia.zhikong.widget.TimeRangeDialog;

import java.util.ArrayList;

@ActivityConfig(layoutId = R.layout.activity_camera_record, fullScreen = false, showTitleBar = true, titleId = R.string.device_camera_record, leftIcon = R.drawable.selector_back)
public class CameraRecordSettingActivity extends BaseActivity {
    /**
     * cameraPassword holds only the value returned by P2PHandler.EntryPassword, and that value is
     * what every JWCameraInterface call in this class receives.
     */
    private String cameraId, cameraName, cameraPassword;

    private ImageView handRecordImage, alarmRecordImage, timeRecordImage;
    private TextView alarmTimeText, planTimeText, sdRestText, sdFullText;
    private RelativeLayout handRecordLayout, alarmRecordLayout, timeRecordLayout;
    private BottomListDialog listDialog;
    private ChoiceListAdapter adapter;
    /**
     * Row 0 is a title and rows 1 to 3 are the selectable lengths, so a row position is always one
     * more than the value sent to the camera.
     */
    private ArrayList<String> alarmTimeOptions = new ArrayList<String>();
    private SwitchButton handRecordSwitch;
    private TimeRangeDialog timeRangeDialog;
    /**
     * Zero-based length value as the camera reports or receives it; the text shows it plus one.
     */
    private int alarmTimeIndex = 0;
    /**
     * Placeholder card id that sdCardFormat receives until a getSDCardResult callback supplies the
     * real one.
     */
    private int sdCardId = 0x10;
    /**
     * Stays -1 until the camera reports a mode; after that it is 0 (hand), 1 (alarm) or 2 (timed),
     * matching the image updateRecordType highlights.
     */
    private int recordType = -1;
    private AlertDialog storageFormatDialog;


    @Override
    protected void handleMessage(Message msg) {
        // Message codes: 11 alarm length text, 12 plan window text, 13 SD sizes, 14 reload SD
        // info, 15 recording mode, 16 format outcome.
        switch (msg.what) {
            case 11:
                String alarmTime = (String)msg.obj;
                alarmTimeText.setText(alarmTime);
                break;
            case 12:
                String recordPlanTime = (String)msg.obj;
                planTimeText.setText(recordPlanTime);
                break;
            case 13:
                // arg1 fills sdFullText and arg2 fills sdRestText, each with " M" appended.
                sdFullText.setText(msg.arg1 + " M");
                sdRestText.setText(msg.arg2 + " M");
                break;
            case 14:
                loadSdCardInfo();
                break;
            case 15:
                updateRecordType(msg.arg1);
                break;
            case 16:
                showFormatResult(msg.arg1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        cameraId = getIntent().getStringExtra("cameraId");
        cameraName = getIntent().getStringExtra("cameraName");
        cameraPassword = getIntent().getStringExtra("cameraPwd");
        // Extras are read before super.onCreate, and the password is replaced here so that no
        // later call sees the raw extra.
        cameraPassword = P2PHandler.getInstance().EntryPassword(cameraPassword);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        handRecordImage = (ImageView) findViewById(R.id.img_record_hand);
        alarmRecordImage = (ImageView) findViewById(R.id.img_record_alarm);
        timeRecordImage = (ImageView) findViewById(R.id.img_record_time);

        handRecordLayout = (RelativeLayout)findViewById(R.id.rl_hand_record);
        alarmRecordLayout = (RelativeLayout)findViewById(R.id.rl_alarm_record);
        timeRecordLayout = (RelativeLayout)findViewById(R.id.rl_record_time);
        alarmTimeText = (TextView)findViewById(R.id.txt_alarm_record);
        planTimeText = (TextView)findViewById(R.id.txt_time_record);

        handRecordSwitch = (SwitchButton) findViewById(R.id.sb_camera_record_hand);
        sdRestText = (TextView)findViewById(R.id.txt_sd_rest);
        sdFullText = (TextView)findViewById(R.id.txt_sd_full);

        // The three mode rows share one rule: while recordType is -1 they only show a toast, and
        // choosing the mode that is already active sends nothing.
        handRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recordType == -1){
                    ToastUtils.showToast(getString(R.string.device_camera_record_getting));
                    return ;
                }
                if(recordType != 0){
                    // The highlight and recordType change before the request goes out; nothing
                    // here reverts them if the camera rejects the mode.
                    updateRecordType(0);
                    JWCameraInterface.setRecordType(cameraId, cameraPassword, 0);
                }
            }
        });
        alarmRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recordType == -1){
                    ToastUtils.showToast(getString(R.string.device_camera_record_getting));
                    return ;
                }
                if(recordType != 1){
                    updateRecordType(1);
                    JWCameraInterface.setRecordType(cameraId, cameraPassword, 1);
                }
            }
        });
        timeRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recordType == -1){
                    ToastUtils.showToast(getString(R.string.device_camera_record_getting));
                    return ;
                }
                if(recordType != 2){
                    updateRecordType(2);
                    JWCameraInterface.setRecordType(cameraId, cameraPassword, 2);
                }
            }
        });
        alarmTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the text still reads base_getting the settings are requested again instead
                // of opening a dialog, because alarmTimeIndex is not known yet.
                if (alarmTimeText.getText().equals(getString(R.string.base_getting))) {
                    loadSettings();
                    ToastUtils.showToast(getString(R.string.device_camera_record_getting));

                } else {
                    showAlarmTimeDialog();
                }

            }
        });
        planTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Until the alarm length has loaded, this also re-requests settings and opens no
                // dialog.
                if (alarmTimeText.getText().toString().equals(getString(R.string.base_getting))) {
                    loadSettings();
                    ToastUtils.showToast(getString(R.string.device_camera_record_getting));
                    return;
                }

                // the plan time is shown as "start-end"
                if(!TextUtils.isEmpty(planTimeText.getText().toString())){
                    String planTime = planTimeText.getText().toString();
                    String[] times = planTime.split("-");
                    // For example "08:00-18:00" splits into "08:00" and "18:00" and prefills the
                    // dialog; any text without exactly one dash opens it empty.
                    if(times != null && times.length == 2){
                        showTimeRangeDialog(times[0], times[1]);
                    }else{
                        showTimeRangeDialog("", "");
                    }
                }else{
                    showTimeRangeDialog("", "");
                }
            }
        });

        // The switch state is restored before its listener is attached, so this setChecked does
        // not write the preference back.
        if(PrefsUtil.getBoolean("record_hand", false)){
            handRecordSwitch.setChecked(true);
        }else{
            handRecordSwitch.setChecked(false);
        }

        handRecordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The flag only goes to local preferences; no camera call is made for it.
                PrefsUtil.putBoolean("record_hand", checked);
            }
        });
    }

    @Override
    protected void initData() {
        // Both requests go out before the option list is filled; the list is only read when the
        // alarm length dialog opens.
        loadSettings();
        loadSdCardInfo();
        alarmTimeOptions.add(getString(R.string.device_camera_record_alarm_time_title));
        alarmTimeOptions.add(getString(R.string.device_camera_record_alarm_time_1));
        alarmTimeOptions.add(getString(R.string.device_camera_record_alarm_time_2));
        alarmTimeOptions.add(getString(R.string.device_camera_record_alarm_time_3));
    }

    /**
     * Any type other than 1 or 2, including a negative one, is treated as hand recording and
     * stored as 0.
     */
    private void updateRecordType(int type){
        recordType = type;
        if(type == 1){
            handRecordImage.setImageResource(R.drawable.v2_camera_reocrd_type_normal);
            alarmRecordImage.setImageResource(R.drawable.v2_camera_reocrd_type_select);
            timeRecordImage.setImageResource(R.drawable.v2_camera_reocrd_type_normal);
        }else if(type == 2){
            handRecordImage.setImageResource(R.drawable.v2_camera_reocrd_type_normal);
            alarmRecordImage.setImageResource(R.drawable.v2_camera_reocrd_type_normal);
            timeRecordImage.setImageResource(R.drawable.v2_camera_reocrd_type_select);
        }else{
            recordType = 0;
            handRecordImage.setImageResource(R.drawable.v2_camera_reocrd_type_select);
            alarmRecordImage.setImageResource(R.drawable.v2_camera_reocrd_type_normal);
            timeRecordImage.setImageResource(R.drawable.v2_camera_reocrd_type_normal);
        }
    }

    /**
     * Requests SD card data; the sizes arrive as message 13 and a format outcome as message 16,
     * both through handler.
     */
    private void loadSdCardInfo(){
        JWCameraInterface.getSDCardDatas(cameraId, cameraPassword, new SDCardDataListener() {
            @Override
            public void getSDCardResult(int result1, int result2) {
                MLog.e("ZM", "msgId = "+result1+"---state = "+result2);
            }

            @Override
            public void getSDCardResult(int result1, int result2, int SDcardID, int state) {
                MLog.e("ZM", "result1 = "+result1+"---result2 = "+result2+"---SDcardID = "+SDcardID+"---state = "+state);
                Message msg =  Message.obtain();
                msg.what = 13;
                msg.arg1 = result1;
                msg.arg2 = result2;
                handler.sendMessage(msg);
                // Saved so the format dialog can target the card the camera last reported.
                sdCardId = SDcardID;
            }

            @Override
            public void sdFormatResult(int result) {
                MLog.e("ZM", "result = "+result);
                Message msg =  Message.obtain();
                msg.what = 16;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Requests the recording settings; each callback becomes a message so handleMessage applies it
     * to the views.
     */
    private void loadSettings(){
        JWCameraInterface.getSettingDatas(cameraId, cameraPassword, new SettingDataListener() {
            @Override
            public void recordTimeResult(int alarmRecordTime) {
                Message msg = Message.obtain();
                msg.what = 11;
                // For example a reported value of 1 shows as "2" followed by the alarm time
                // suffix.
                msg.obj = (alarmRecordTime + 1) + getString(R.string.device_camera_record_alarm_time);
                handler.sendMessage(msg);
                alarmTimeIndex = alarmRecordTime;
            }

            @Override
            public void recordPlanTimeResult(String videoRecordPlanTime) {
                Message msg = Message.obtain();
                msg.what = 12;
                msg.obj = videoRecordPlanTime;
                handler.sendMessage(msg);
            }

            @Override
            public void recordTypeResult(int recordType) {
                Message msg = Message.obtain();
                msg.what = 15;
                msg.arg1 = recordType;
                handler.sendMessage(msg);
            }

            @Override
            public void setRecordTypeResult(int result) {

            }
        });
    }

    /**
     * The dialog and adapter are built once and reused; the item listener and the data are set
     * again on every call.
     */
    public void showAlarmTimeDialog() {
        if (listDialog == null) {
            adapter = new ChoiceListAdapter(context);
            listDialog = new BottomListDialog(CameraRecordSettingActivity.this, R.style.MYdialog, adapter);
        }
        adapter.setSelectedPosition(alarmTimeIndex);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object object) {
                // position 0 is the title row
                if(position == 0){
                    return ;
                }
                if(listDialog != null)
                    listDialog.dismiss();
                // Row position 2, for example, stores 1, shows "2" with the suffix, and sends 1 to
                // the camera.
                alarmTimeIndex = position - 1;
                alarmTimeText.setText(position + getString(R.string.device_camera_record_alarm_time));
                JWCameraInterface.setAlarmRecordTime(cameraId, cameraPassword, position - 1);
            }
        });

        listDialog.showBottomList(null, getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listDialog.dismiss();
            }
        });
        // Data is set after showBottomList, so the adapter is filled again on each opening.
        adapter.setData(alarmTimeOptions);
    }

    /**
     * A new dialog is built on each call, and the callbacks dismiss whichever one timeRangeDialog
     * currently refers to.
     */
    private void showTimeRangeDialog(String startT, String endT){
        timeRangeDialog = new TimeRangeDialog(this, startT, endT);
        timeRangeDialog.setCallback(new TimeRangeDialog.TimeRangeCallback() {
            @Override
            public void onConfirm(String startTime, String endTime) {
                // Strings are compared as text: "08:00" against "18:00" is negative and accepted,
                // while equal start and end times are rejected with a toast and the dialog stays
                // open.
                if(startTime.compareToIgnoreCase(endTime)>=0){
                    ToastUtils.showToast(getString(R.string.message_startime_before_endtime));
                }else{
                    timeRangeDialog.dismissDelayed(1L);
                    JWCameraInterface.setVideoRecordPlanTime(cameraId, cameraPassword, startTime + "-" + endTime);
                    // The label is updated locally right after sending, without waiting for the
                    // camera to confirm.
                    planTimeText.setText(startTime + "-" + endTime);
                }
            }

            @Override
            public void onCancel() {
                timeRangeDialog.dismissDelayed(1L);
            }
        });
        timeRangeDialog.showDialog();
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    /**
     * Takes a View so it has the shape of a click handler; it only opens the confirmation dialog.
     */
    public void btn_sd_clear(View view){
        showStorageFormatDialog(this);
    }

    private void showStorageFormatDialog(final Context context) {

        // A new dialog is built each time; the field keeps only the latest so its buttons can
        // dismiss it.
        storageFormatDialog = new AlertDialog.Builder(context).create();

        View rootView = View.inflate(context, R.layout.dialog_device_add_notice, null);

        TextView txt_title = (TextView) rootView.findViewById(R.id.txt_title);
        txt_title.setText(context.getString(R.string.dialog_title_notice));
        TextView txt_msg = (TextView) rootView.findViewById(R.id.txt_msg);
        TextView txt_cancle = (TextView) rootView.findViewById(R.id.txt_cancle);
        txt_msg.setText(context.getString(R.string.device_camera_record_storage_format));
        txt_msg.setGravity(Gravity.CENTER);

        txt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storageFormatDialog.dismiss();
            }
        });

        ((TextView) rootView.findViewById(R.id.txt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storageFormatDialog.dismiss();
                // Formatting uses the last card id the camera reported, or the default if none
                // arrived; the outcome comes back as message 16.
                JWCameraInterface.sdCardFormat(cameraId, cameraPassword, sdCardId);
            }
        });

        storageFormatDialog.setView(rootView);
        storageFormatDialog.show();
    }

    // result codes of the storage format reported by the camera
    private void showFormatResult(int result){
        // 80 is the only code that reloads SD info, so the sizes refresh after a successful
        // format; codes not listed here show nothing.
        if(result == 80){
            loadSdCardInfo();
            ToastUtils.showToast(getString(R.string.device_camera_storage_format_success));
        }else if(result == 81){
            ToastUtils.showToast(getString(R.string.device_camera_storage_format_fail));
        }else if(result == 82){
            ToastUtils.showToast(getString(R.string.device_camera_storage_format_not_exist));
        }else if(result == 103){
            ToastUtils.showToast(getString(R.string.device_camera_storage_format_recording));
        }

    }
}
