/*
 * Lists the recordings of one camera for a single calendar day or for the last 50 days. Source 1
 * is the camera itself, queried asynchronously through JWCameraInterface, and source 2 is local
 * storage, read through RecordUtils. The storage tabs and the all-time toggle only set fields and
 * styling; a query runs when btnOk is called, plus once at startup from bindListeners. Both
 * sources post message 2 to the handler with the list, the source and a load number, and
 * handleMessage shows only the newest load. Tapping a row opens a playback screen picked by the
 * source of the list on screen.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p2p.core.P2PHandler;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.sky.lib.jwcamera.JWCameraInterface;
import com.sky.lib.jwcamera.bean.CameraRecordBean;
import com.sky.lib.jwcamera.listener.CameraRecordListener;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.p2p.common.Contact;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.utils.RecordUtils;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@ActivityConfig(layout = R.layout.activity_camera_callback_list,
        showTitleBar = false,
        showBackIcon = true,
        titleRes = R.string.lab_camera_play_back_list,
        leftIconRes = R.drawable.selector_back)
public class CameraCallBackListActivity extends BaseActivity {

    private Contact contact;
    private String cameraId;
    private String cameraName;
    /**
     * Holds the value after the EntryPassword conversion in onCreate; this converted form is what
     * the remote query and the camera playback screen receive.
     */
    private String cameraPassword;
    private RelativeLayout selectTimeLayout;
    private RelativeLayout selectLayout;
    private NormalRecyclerView recordRecyclerView;
    private TextView selectTimeView;
    private MaterialCalendarView calendarView;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private TextView cameraStorageTab,phoneStorageTab,allTimeTab;
    /**
     * Source the next OK will query (1 camera, 2 phone); it can differ from shownStorageType until
     * OK is pressed.
     */
    private int storageType = 1;
    /** Source (1 or 2) of the list currently shown, set when message 2 is applied. */
    private int shownStorageType = 1;
    /** Counts loads; only the result of the latest load is shown. */
    private int loadSeq = 0;
    private ArrayList<CameraRecordBean> records;
    /**
     * When true, the next load covers 50 days back up to now instead of the day selected in the
     * calendar.
     */
    private boolean allTimeSelected = false;
    private LinearLayout emptyRecordLayout;


    @Override
    protected void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 2:
                // Drops any result that is not from the latest load: if remote load 3 is still
                // pending when OK starts local load 4, load 3's message arrives with arg2 3 while
                // loadSeq is 4 and is ignored.
                if (msg.arg2 != loadSeq)
                    break;
                shownStorageType = msg.arg1;
                showRecords((ArrayList<CameraRecordBean>) msg.obj);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        contact = (Contact) getIntent().getSerializableExtra("contact");
        cameraId = getIntent().getStringExtra("cameraId");
        cameraName = getIntent().getStringExtra("cameraName");
        cameraPassword = getIntent().getStringExtra("cameraPwd");
        cameraPassword = P2PHandler.getInstance().EntryPassword(cameraPassword);
        // The extras are read and the password converted before the base onCreate runs, so those
        // fields are already set during the base class setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews()
    {
        selectTimeLayout = (RelativeLayout) findViewById(R.id.rl_select_time);
        selectLayout = (RelativeLayout) findViewById(R.id.rl_select);
        recordRecyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        selectTimeView = (TextView) findViewById(R.id.txt_callback_select);
        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        cameraStorageTab = (TextView) findViewById(R.id.txt_camera_storage);
        phoneStorageTab = (TextView) findViewById(R.id.txt_phone_storage);
        allTimeTab = (TextView) findViewById(R.id.txt_all_time);
        emptyRecordLayout = (LinearLayout) findViewById(R.id.ll_none_record);
    }

    @Override
    protected void bindListeners()
    {
        // The camera playback screen gets the camera id, name and password to reconnect; the local
        // screen only needs the record itself.
        recordRecyclerView.setItemViewClickListener(new ItemClickListener<CameraRecordBean>() {
            @Override
            public void onItemClick(View convertView, int position, CameraRecordBean bean)
            {
                // shownStorageType is the source of the list on screen, so a tab change that OK
                // has not applied yet does not affect it.
                if (shownStorageType == 1)
                {
                    Intent i = new Intent(CameraCallBackListActivity.this,CameraCallBackMonitorActivity.class);
                    i.putExtra("record",bean);
                    i.putExtra("cameraName",cameraName);
                    i.putExtra("cameraId",cameraId);
                    i.putExtra("cameraPwd",cameraPassword);
                    startActivity(i);
                }
                else
                {
                    Intent i = new Intent(CameraCallBackListActivity.this,CameraVideoMonitorActivity.class);
                    i.putExtra("record",bean);
                    startActivity(i);
                }
            }
        });
        selectTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggleSelectPanel();
            }
        });
        cameraStorageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                storageType = 1;
                updateStorageTabs(storageType);
            }
        });
        phoneStorageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                storageType = 2;
                updateStorageTabs(storageType);
            }
        });
        allTimeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (allTimeSelected)
                {
                    allTimeSelected = false;
                    allTimeTab.setTextColor(getResources().getColor(R.color.base_normal_txt_info));
                    allTimeTab.setBackgroundResource(R.drawable.shape_radius);
                }
                else
                {
                    allTimeSelected = true;
                    allTimeTab.setTextColor(getResources().getColor(R.color.white));
                    allTimeTab.setBackgroundResource(R.drawable.v2_shape_radius_focus);
                }
            }
        });
        // performClick runs the phone tab listener at once, so storageType is 2 here and the
        // initial load goes through reloadRecords.
        phoneStorageTab.performClick();
        // Today's midnight is selected first because reloadRecords reads the calendar's selected
        // date to build its window.
        calendarView.setSelectedDate(shiftDate(new Date(),0));
        if (storageType == 1)
            loadRecordsForDate(shiftDate(new Date(),0));
        else
            reloadRecords();
    }

    /**
     * Queries the one-day window from the date's midnight to the next midnight, and also moves the
     * calendar selection to that date.
     */
    private void loadRecordsForDate(Date date)
    {
        queryRecords(date,shiftDate(date,1));
        calendarView.setSelectedDate(date);
    }

    /** 切换 选择菜单的显示状态 */
    public void toggleSelectPanel()
    {
        // The time panel's visibility decides the direction. On closing, the empty placeholder
        // depends on the last shown list, so closing without a new load restores the previous
        // state.
        if (selectTimeLayout.getVisibility() == View.VISIBLE){
            selectLayout.setVisibility(View.GONE);
            selectTimeLayout.setVisibility(View.GONE);
            recordRecyclerView.setVisibility(View.VISIBLE);
            if (records != null && records.size() > 0)
                emptyRecordLayout.setVisibility(View.GONE);
            else
                emptyRecordLayout.setVisibility(View.VISIBLE);
        }else{
            selectLayout.setVisibility(View.VISIBLE);
            selectTimeLayout.setVisibility(View.VISIBLE);
            recordRecyclerView.setVisibility(View.GONE);
            emptyRecordLayout.setVisibility(View.GONE);
        }
    }

    private void queryRecords(Date beginDate,Date endDate)
    {
        // The number is taken when the request is sent, not when it returns, so a reply that comes
        // back late still carries its own load number and can be recognised as stale.
        final int seq = ++loadSeq;
        JWCameraInterface.getRemoteRecordFiles(cameraId, cameraPassword, beginDate, endDate, new CameraRecordListener() {
            @Override
            public void recordFilesResult(ArrayList<CameraRecordBean> recordList)
            {
                Message msg = Message.obtain();
                msg.what = 2;
                // Date headers are marked on the listener's thread before posting, so
                // handleMessage only has to display the list.
                msg.obj = markDateChanges(recordList);
                msg.arg1 = 1;
                msg.arg2 = seq;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Keeps the list in records so toggleSelectPanel can later choose between the list and the
     * empty placeholder.
     */
    private void showRecords(ArrayList<CameraRecordBean> list)
    {
        records = list;
        recordRecyclerView.setData(list);
        if (list == null || list.size() == 0)
        {
            ToastUtils.showToast(getString(R.string.device_camera_record_not_list));
            emptyRecordLayout.setVisibility(View.VISIBLE);
        }
        else
            emptyRecordLayout.setVisibility(View.GONE);
    }

    /**
     * Closes the open selection panel, then loads using the current tab and all-time choice.
     */
    public void btnOk(View view)
    {
        toggleSelectPanel();
        if (storageType == 1)
        {
            // The all-time window ends at the current moment rather than the next midnight,
            // starting at midnight 50 days ago.
            if (allTimeSelected)
                queryRecords(shiftDate(new Date(),-50),new Date());
            else
                loadRecordsForDate(calendarView.getSelectedDate().getDate());
        }else {
            reloadRecords();
        }
    }

    /**
     * Reads local records synchronously but still posts message 2, so local results take the same
     * display path and load-number check as remote ones.
     */
    private void reloadRecords()
    {
        ArrayList<CameraRecordBean> recBeans = new ArrayList<>();
        if (allTimeSelected)
        {
            recBeans = RecordUtils.getLocalRecords(shiftDate(new Date(),-50),new Date());
        }
        else
        {
            CalendarDay calendarDay = calendarView.getSelectedDate();
            recBeans = RecordUtils.getLocalRecords(calendarDay.getDate(),shiftDate(calendarDay.getDate(),1));
        }
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = markDateChanges(recBeans);
        msg.arg1 = 2;
        // Incrementing here makes any remote query still pending stale.
        msg.arg2 = ++loadSeq;
        handler.sendMessage(msg);
    }

    /**
     * Returns midnight of the day that lies the given number of days from date, using the local
     * time zone, or null if reparsing fails. For example, 14:35 on some day with days 1 gives
     * 00:00 the next day.
     */
    public static Date shiftDate(Date date, int days)
    {
        Date result = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar is lenient by default, so overflow rolls over: the 31st of a 31-day month plus
        // 1 becomes the 1st of the next month, and minus 50 crosses month boundaries the same way.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + days);
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the hours and minutes, leaving local
            // midnight.
            result = dateFormat.parse(dateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets showDate on each record whose createTime differs from the one before, working in place
     * on the given list. Flags are only ever set, never cleared; null or empty input is returned
     * unchanged.
     */
    private ArrayList<CameraRecordBean> markDateChanges(ArrayList<CameraRecordBean> list)
    {
        if (list == null || list.size() == 0)
            return list;
        String lastDate = "";
        for (int i = 0;i < list.size();i++)
        {
            // For createTimes A, A, B the first and third records get showDate and the second is
            // left alone.
            if (!lastDate.equals(list.get(i).getCreateTime())) {
                list.get(i).setShowDate(true);
            }
            lastDate = list.get(i).getCreateTime();
            // A null createTime is compared as an empty string, so equals never sees null on the
            // next pass.
            if (lastDate == null)
                lastDate = "";
        }
        return list;
    }

    @Override
    public void leftIconClick(View v)
    {
        this.finish();
    }

    /**
     * Only restyles the two tabs; neither the list nor shownStorageType changes until OK is
     * pressed.
     */
    private void updateStorageTabs(int type)
    {
        if (type == 1)
        {
            cameraStorageTab.setTextColor(getResources().getColor(R.color.white));
            cameraStorageTab.setBackgroundResource(R.drawable.v2_shape_left_radius);
            phoneStorageTab.setTextColor(getResources().getColor(R.color.base_normal_txt_info));
            phoneStorageTab.setBackgroundResource(R.drawable.shape_right_radius);
        }
        else
        {
            phoneStorageTab.setTextColor(getResources().getColor(R.color.white));
            phoneStorageTab.setBackgroundResource(R.drawable.v2_shape_right_radius);
            cameraStorageTab.setTextColor(getResources().getColor(R.color.base_normal_txt_info));
            cameraStorageTab.setBackgroundResource(R.drawable.shape_left_radius);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
