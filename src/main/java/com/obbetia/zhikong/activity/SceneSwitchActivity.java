/*
 * Detail page for the scene switch device passed in the "toDetail" extra. It shows the device's
 * online state, up to four scene buttons (one per endpoint) and a paged list of history records.
 * Every resume fetches the switch's endpoint bindings; on success the scenes are sorted into the
 * four static endpoint fields, their names are shown, and history is reloaded from the start.
 * Tapping a bound button opens SceneSwitchSelectSceneActivity with that endpoint's ids, and coming
 * back triggers the fetch again. Push events for this device or its children either reload history
 * or update the online state.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.RemoteApi;
import com.obbetia.zhikong.api.SceneApi;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.SwitchSceneBean;
import com.obbetia.zhikong.bean.V2CustomRecord;
import com.obbetia.zhikong.bean.V2DeviceHistory;
import com.obbetia.zhikong.callback.OnLoadMoreListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.utils.RecordParser;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MessageDialog;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(layout = R.layout.activity_scene_switch, fullScreen = false, showBack = true,
        titleRes = R.string.lab_scene_switch, leftIcon = R.drawable.selector_back, rightIcon = R.drawable.icon_more)
public class SceneSwitchActivity extends BaseActivity {

    private ImageView deviceBgImage;
    private TextView deviceStateText;
    private RelativeLayout homeLayout;
    private RelativeLayout leftHomeLayout;
    private RelativeLayout friendLayout;
    private RelativeLayout playLayout;
    private TextView homeSceneText;
    private TextView leftHomeSceneText;
    private TextView friendSceneText;
    private TextView playSceneText;
    private TextView homeTitleText;
    private TextView leftHomeTitleText;
    private TextView friendTitleText;
    private TextView playTitleText;
    private NormalRecyclerView recordList;
    private TextView noRecordText;
    private LinearLayout beforeLayout;
    private RelativeLayout afterLayout;
    /**
     * The records on screen: a fresh load replaces the contents, load-more appends to them, and
     * refreshRecordList hands the list to the view.
     */
    private List<V2CustomRecord> records = new ArrayList<>();
    private int historyCount = 0;
    /**
     * Cursor for the next request. It holds the id of the last record received and is reset to 0
     * when history is reloaded from the start.
     */
    private long lastRecordId = 0;
    private CnDeviceInfo device;
    private int pageNum = 1;
    private int pageSize = 12;
    /**
     * Taken from the latest non-empty history response; onLoadMore compares it with pageNum to
     * decide whether to ask for more.
     */
    private int totalPages = 1;
    private View divider02, divider04;

    /**
     * Static, so every instance shares them and they outlive this one; initData clears them so
     * that bindings from a previously opened device are neither shown nor acted on. Field n holds
     * the scene whose endpoint is n.
     */
    public static SwitchSceneBean sceneEndpoint1, sceneEndpoint2, sceneEndpoint3, sceneEndpoint4;

    @Override
    protected void handleMessage(Message msg) {
        // The switch has no cases, so no handler message is acted on here.
        switch (msg.what) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that it is already set if setup started there reaches
        // initData, which dereferences device without a null check.
        device = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDeviceReport();
    }

    @Override
    protected void bindViews() {
        recordList = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        deviceBgImage = (ImageView) findViewById(R.id.img_device_bg);
        deviceStateText = (TextView) findViewById(R.id.txt_device_state);
        homeLayout = (RelativeLayout) findViewById(R.id.rl_home);
        leftHomeLayout = (RelativeLayout) findViewById(R.id.rl_left_home);
        friendLayout = (RelativeLayout) findViewById(R.id.rl_friend);
        playLayout = (RelativeLayout) findViewById(R.id.rl_play);
        homeSceneText = (TextView) findViewById(R.id.txt_home);
        leftHomeSceneText = (TextView) findViewById(R.id.txt_left_home);
        friendSceneText = (TextView) findViewById(R.id.txt_friend);
        playSceneText = (TextView) findViewById(R.id.txt_play);
        homeTitleText = (TextView) findViewById(R.id.txt_home_tl);
        leftHomeTitleText = (TextView) findViewById(R.id.txt_left_home_tl);
        friendTitleText = (TextView) findViewById(R.id.txt_friend_tl);
        playTitleText = (TextView) findViewById(R.id.txt_play_tl);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        afterLayout = (RelativeLayout) findViewById(R.id.rl_after);
        noRecordText = (TextView) findViewById(R.id.txt_none_record);
        divider02 = findViewById(R.id.sp_02);
        divider04 = findViewById(R.id.sp_04);
    }

    @Override
    protected void initData() {

        // When this check is false the more icon is hidden, so the title bar cannot reach
        // rightIconClick.
        if (!MainActivity.isDeviceAllowed(-1)) {
            titleBar.setRightIconVisiable(View.GONE);
        }
        sceneEndpoint1 = null;
        sceneEndpoint2 = null;
        sceneEndpoint3 = null;
        sceneEndpoint4 = null;
        loadingDialog = new MessageDialog(this);
        // Each button reads its endpoint field at click time, so it acts on whatever the latest
        // fetch stored.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSceneClick(sceneEndpoint1);
            }
        });
        leftHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSceneClick(sceneEndpoint2);
            }
        });
        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSceneClick(sceneEndpoint3);
            }
        });
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSceneClick(sceneEndpoint4);
            }
        });
        recordList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory(false);
            }
        });
        recordList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int itemCount) {
                // Example: with totalPages 3 and pageNum 1 another batch is requested. With
                // totalPages 1 the list is only re-bound, which also stops the refresh indicator,
                // and a no-more-data toast is shown.
                if (pageNum >= totalPages) {
                    refreshRecordList();
                    ToastUtils.showToast(getString(R.string.base_not_more_data));
                } else {
                    loadHistory(true);
                }
            }
        });
        // Needs device to be non-null; the title comes from the device passed in, until a rename
        // result replaces it.
        titleBar.setTitleText(device.getDeviceName());
        updateOnlineState();
        applyDeviceTypeLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on resume, not only in initData, means bindings changed on the select page
        // appear when this page returns.
        requestSwitchScenes();
    }

    // 设备类型 118 只有两个场景按键
    private void applyDeviceTypeLayout() {
        int type = device.getDeviceType();
        // The two buttons that remain are the endpoint 2 and endpoint 4 layouts, retitled as scene
        // A and scene B.
        if (type == 118) {
            homeLayout.setVisibility(View.GONE);
            friendLayout.setVisibility(View.GONE);
            divider02.setVisibility(View.GONE);
            divider04.setVisibility(View.GONE);
            leftHomeTitleText.setText(getString(R.string.scene_a));
            playTitleText.setText(getString(R.string.scene_b));
        }
    }

    private void updateOnlineState() {
        short onlineStatus = device.getOnlineStatus();
        // Any positive status counts as online; zero or a negative value counts as offline.
        if (onlineStatus > 0) {
            deviceStateText.setText(getString(R.string.device_state_online));
            deviceBgImage.setImageResource(R.drawable.icon_sc);
        } else {
            deviceStateText.setText(getString(R.string.device_state_offline));
            deviceBgImage.setImageResource(R.drawable.icon_sc_offline);
        }
        int type = device.getDeviceType();
        // Type 118 keeps the same text but swaps the generic image for its own online or offline
        // icon.
        if (type == 118) {
            if (onlineStatus > 0) {
                deviceStateText.setText(getString(R.string.device_state_online));
                deviceBgImage.setImageResource(R.drawable.v2_msg_type_icon_ts);
            } else {
                deviceStateText.setText(getString(R.string.device_state_offline));
                deviceBgImage.setImageResource(R.drawable.v2_msg_type_icon_ts_off);
            }
        }
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    public void rightIconClick(View v) {
        Intent intent = new Intent(this, DoorLockMoreActivity.class);
        intent.putExtra("toDetail", device);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode, and a result without an intent or extras is
        // ignored. Code 1001 carries the new name under "deviceName"; code 1002 closes this page
        // as well.
        if (data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                if (resultCode == 1001) {//修改名字
                    String s = b.getString("deviceName");
                    device.setDeviceName(s);
                    titleBar.setTitleText(s);
                } else if (resultCode == 1002) {
                    finish();
                }
            }
        }
    }

    private void handleSceneClick(SwitchSceneBean sceneEndpoint) {
        // An endpoint the last fetch did not return is still null, so a tap fetches the bindings
        // again instead of navigating.
        if (sceneEndpoint == null) {
            requestSwitchScenes();
        } else {
            startSelectScene(sceneEndpoint.getId(), sceneEndpoint.getSceneId(), sceneEndpoint.getDeviceId());
        }
    }

    /**
     * The endpoint record id goes out as "id", along with "sceneId" and "deviceId";
     * SceneSwitchSelectSceneActivity reads these three extras in its onCreate.
     */
    private void startSelectScene(long endpoinId, long sceneId, long deviceId) {
        Intent selIntent = new Intent(this, SceneSwitchSelectSceneActivity.class);
        selIntent.putExtra("id", endpoinId);
        selIntent.putExtra("sceneId", sceneId);
        selIntent.putExtra("deviceId", deviceId);
        startActivity(selIntent);
    }

    private void requestSwitchScenes() {
        // The switch is identified by its gateway snid, nwk address and ieee together.
        SceneApi.getSwitchScenes(device.getGatewaySnid(), device.getNwkAddress(), device.getIeee(),
                new ResultCallback<CommonResponse<List<SwitchSceneBean>>>() {
                    @Override
                    public void onStart() {
                        loadingDialog.showMessage(getString(R.string.device_loading));
                    }

                    @Override
                    public void onSuccess(CommonResponse<List<SwitchSceneBean>> response) {
                        // Success always ends in loadHistory(false), so each fetch also restarts
                        // the record list from its first batch.
                        loadingDialog.dismissDelayed(1);
                        List<SwitchSceneBean> scenes = response.getData();
                        classifyScenes(scenes);
                        refreshSceneNames();
                        loadHistory(false);
                    }

                    @Override
                    public void onFail(String msg) {
                        loadingDialog.dismissDelayed(1);
                        ToastUtils.showToast(msg);
                    }
                });
    }

    /**
     * Fields are only overwritten, never cleared here. An endpoint missing from a later response
     * keeps its earlier scene, and an empty or null list changes nothing. With duplicate endpoints
     * the last one in list order wins, and endpoints outside 1 to 4 are dropped.
     */
    private void classifyScenes(List<SwitchSceneBean> scenes) {
        if (scenes != null && scenes.size() > 0) {
            for (SwitchSceneBean scene : scenes) {
                if (scene.getEndpoint() == 1) {
                    sceneEndpoint1 = scene;
                } else if (scene.getEndpoint() == 2) {
                    sceneEndpoint2 = scene;
                } else if (scene.getEndpoint() == 3) {
                    sceneEndpoint3 = scene;
                } else if (scene.getEndpoint() == 4) {
                    sceneEndpoint4 = scene;
                }
            }
        }
    }

    private void refreshSceneNames() {
        // A null endpoint leaves its text unchanged; a bound endpoint with an empty scene name
        // shows the not-bound label.
        if (sceneEndpoint1 != null) {
            if (!TextUtils.isEmpty(sceneEndpoint1.getSceneName())) {
                homeSceneText.setText(sceneEndpoint1.getSceneName());
            } else {
                homeSceneText.setText(getString(R.string.device_not_bind));
            }
        }
        if (sceneEndpoint2 != null) {
            if (!TextUtils.isEmpty(sceneEndpoint2.getSceneName())) {
                leftHomeSceneText.setText(sceneEndpoint2.getSceneName());
            } else {
                leftHomeSceneText.setText(getString(R.string.device_not_bind));
            }
        }
        if (sceneEndpoint3 != null) {
            if (!TextUtils.isEmpty(sceneEndpoint3.getSceneName())) {
                friendSceneText.setText(sceneEndpoint3.getSceneName());
            } else {
                friendSceneText.setText(getString(R.string.device_not_bind));
            }
        }
        if (sceneEndpoint4 != null) {
            if (!TextUtils.isEmpty(sceneEndpoint4.getSceneName())) {
                playSceneText.setText(sceneEndpoint4.getSceneName());
            } else {
                playSceneText.setText(getString(R.string.device_not_bind));
            }
        }
    }

    /**
     * Paging rests on lastRecordId: each request sends the id of the last record already held, or
     * 0 when starting over.
     */
    private void loadHistory(boolean isLoadMore) {
        // A fresh load clears the cursor and shows the placeholder layout; load-more keeps both as
        // they are.
        if (!isLoadMore) {
            lastRecordId = 0;
            toggleLoadingView(true);
        }
        //获取设备历史记录
        RemoteApi.getDeviceHistories(device.getGatewaySnid(), device.getNwkAddress(), device.getIeee(),
                13, 0l, pageNum, pageSize, lastRecordId,
                new ResultCallback<CommonResponse<V2DeviceHistory>>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(CommonResponse<V2DeviceHistory> response) {
                        V2DeviceHistory history = response.getData();
                        try {
                            // Records are parsed according to the device type.
                            List<V2CustomRecord> subrecords = RecordParser.parse(device.getDeviceType(), history.getResult());
                            if (isLoadMore) {
                                // An empty or null parse leaves records, the cursor and totalPages
                                // untouched, so the earlier list stays on screen.
                                if (records != null && subrecords != null && subrecords.size() > 0) {
                                    records.addAll(subrecords);
                                    lastRecordId = subrecords.get(subrecords.size() - 1).getId();
                                    totalPages = history.getTotalPages();
                                }
                            } else {
                                if (records != null && subrecords != null && subrecords.size() > 0) {
                                    records.clear();
                                    records.addAll(subrecords);
                                    totalPages = history.getTotalPages();
                                    lastRecordId = subrecords.get(subrecords.size() - 1).getId();
                                }
                            }

                        } catch (Exception e) {
                            // Any exception while reading or parsing the response, including one
                            // from a null data object, is printed, and the list is still refreshed
                            // below.
                            e.printStackTrace();
                        }
                        // Runs on every success so that the refresh indicator stops and the
                        // placeholder gives way to the list.
                        refreshRecordList();
                    }

                    @Override
                    public void onFail(String msg) {
                        LogUtil.logError("ZM", "histories error " + msg);
                        ToastUtils.showToast(msg);
                        // Refreshing on failure too keeps the loading views from staying up.
                        refreshRecordList();
                    }
                });
    }

    private void toggleLoadingView(boolean loading) {
        if (loading) {
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshRecordList() {
        recordList.stopRefreshing();
        toggleLoadingView(false);
        recordList.setData(records);
        // The list stays visible in both branches; only the no-record label depends on whether
        // records is empty.
        if (records == null || records.size() == 0) {
            noRecordText.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.VISIBLE);
        } else {
            noRecordText.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleSubscribeEvent(PushMessage event) {
        long changedDeviceId = event.getDeviceId();
        boolean needUpdate = false;
        List<CnDeviceInfo> devices = device.getChildDeviceInfos();
        if (devices != null && devices.size() > 0) {
            // The loop has no break. A match on any child, or on the device itself below, sets
            // needUpdate; events for other devices are ignored.
            for (CnDeviceInfo dev : devices) {
                if (dev.getId() == changedDeviceId) {
                    needUpdate = true;
                }
            }
        }
        if (device.getId() == changedDeviceId) {
            needUpdate = true;
        }

        if (needUpdate) {
            // 1043 reloads history from the start. 1034 carries the new online status in switchStatus,
            // narrowed to short.
            if (event.getMsgType() == 1043) {
                loadHistory(false);
            } else if (event.getMsgType() == 1034) {
                int online = event.getSwitchStatus();
                device.setOnlineStatus((short) online);
                updateOnlineState();
            }
        }
    }

    private void stopDeviceReport() {
        // 推送发给网关的所有用户, 没有按设备的上报需要停止
    }
}
