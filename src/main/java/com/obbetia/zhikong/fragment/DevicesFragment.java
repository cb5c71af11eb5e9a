/*
 * Home screen that lists the current family's devices and scenes, with a family picker on the
 * toolbar title and a button that opens the add-device screen. Work runs through the base handler.
 * Resuming, pulling to refresh, switching family or a matching push event all post message 1. That
 * shows the placeholder and starts message 12 polling, which ends in loadScenes. loadScenes
 * creates four default scenes on a user's first visit when MainActivity.sceneList is empty;
 * otherwise it fills the views from MainActivity's static lists. The EventBus subscription exists
 * only between onResume and onPause, so push events arrive only while the screen is resumed.
 */
package com.obbetia.zhikong.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.DeviceAddActivity;
import com.obbetia.zhikong.api.SceneApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseFragment;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.push.PushMessageHandler;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.HomeDevicesView;
import com.obbetia.zhikong.widget.HomeSceneView;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ActivityInitParams(layoutId = R.layout.fragment_devices,
        hasDrawer = false,
        hasToolbar = true,
        titleRes = R.string.lab_devices,
        rightIconRes = R.drawable.selector_device_add)
public class DevicesFragment extends BaseFragment {
    /**
     * Public static flags that reloadData clears on every reload.
     */
    public static boolean sceneChanged = false;
    public static boolean devicesChanged = false;
    private HomeSceneView sceneView;
    private HomeDevicesView devicesView;
    /**
     * Counts 500 ms waits in retryLoadScenes; reset to 0 when a reload starts or once scenes are
     * loaded after waiting.
     */
    private int retryCount = 0;
    /**
     * placeholderLayout covers loading and contentLayout shows the result; setPlaceholderVisible
     * always shows one and hides the other.
     */
    private LinearLayout contentLayout, placeholderLayout;

    @Override
    protected void handleMessage(Message msg) {
        // Message codes: 1 starts a full reload, 12 is one polling step, 2 loads scenes at once,
        // and 11 just reveals the content.
        switch (msg.what) {
            case 1:
                reloadData();
                break;
            case 11:
                showContent();
                break;
            case 12:
                retryLoadScenes();
                break;
            case 2:
                loadScenes();
                break;
        }
    }

    @Override
    protected void initViews() {
        sceneView = (HomeSceneView) rootView.findViewById(R.id.homeSceneView);
        devicesView = (HomeDevicesView) rootView.findViewById(R.id.homeDevicesView);
        placeholderLayout = (LinearLayout) rootView.findViewById(R.id.before);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.after);
    }

    @Override
    protected void initData() {
        // 显示当前家庭名称
        if (!TextUtils.isEmpty(UserBeanUtil.getCurrentFamilyName())) {
            titleBar.setTitleText(UserBeanUtil.getCurrentFamilyName());
        }

        titleBar.invalidate();

        // The add-device icon is hidden when isDeviceAllowed(-1) is false; a family switch in
        // showFamilyPopup checks again and can show it once more.
        Boolean isAllowed = MainActivity.isDeviceAllowed(-1);
        if (!isAllowed) {
            titleBar.setRightIconVisiable(View.GONE);
        }

        titleBar.setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFamilyPopup(v);
            }
        });


        // 下拉刷新
        devicesView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads home data through PushMessageHandler, then restarts this screen's reload
                // cycle.
                PushMessageHandler.loadHome(true, null);
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        handler.sendEmptyMessage(1);
    }

    private void reloadData() {
        devicesChanged = false;
        sceneChanged = false;
        // Drops any pending polling step and resets the counter, so an earlier wait cannot run
        // alongside the new one and the new one gets the full wait.
        handler.removeMessages(12);
        retryCount = 0;
        setPlaceholderVisible(true);
        requestRefresh();
    }

    private void requestRefresh() {
        handler.sendEmptyMessage(12);
    }

    private void showContent() {
        setPlaceholderVisible(false);
    }

    /**
     * 首次且没有场景时创建默认场景，否则显示设备和场景
     */
    private void loadScenes() {
        // The preference key is the user id followed by firstScene, so user 42 reads 42firstScene.
        // A missing key counts as true, and it stays true until a default-scene upload succeeds.
        if (PrefsUtil.getBoolean(UserBeanUtil.getUserId() + "firstScene", true) && MainActivity.sceneList.size() == 0) {
            createDefaultScenes();
        } else {
            showDevices();

        }
    }

    private void showDevices() {
        // Refreshes the device view and reveals the content, then hands it MainActivity.deviceList
        // and the scene view MainActivity.localScenes.
        devicesView.refresh();
        setPlaceholderVisible(false);
        devicesView.setDevices(MainActivity.deviceList);
        sceneView.setScenes(MainActivity.localScenes);
    }

    @Override
    public void rightIconClick(View v) {
        Intent intent = new Intent(getContext(), DeviceAddActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if ((EventBus.getDefault().isRegistered(this))) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSubscribeDto(PushMessage dto) {
        // Only message types 1005, 1003, 1006 and 10001 trigger a reload; every other type is
        // ignored.
        if (dto.getMsgType() != 1005
                && dto.getMsgType() != 1003
                && dto.getMsgType() != 1006
                && dto.getMsgType() != 10001) {
            return;
        }
        this.handler.sendEmptyMessage(1);
    }

    /**
     * 切换内容和占位布局
     */
    private void setPlaceholderVisible(boolean v) {
        if (v) {
            placeholderLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            placeholderLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 显示选择家庭弹窗
     */
    public void showFamilyPopup(View v) {
        View popView = View.inflate(context, R.layout.popup_select_family, null);
        NormalRecyclerView rv = ((NormalRecyclerView) popView.findViewById(R.id.normal_recyclerview));
        // With a null map no popup is shown.
        HashMap<Long, String> map = UserBeanUtil.getFamilieIdAndNames();
        if (map != null) {
            // Ids and names are filled in the same iteration, so a list position picks the
            // matching id and name; their order follows the HashMap's iteration order.
            final ArrayList<Long> ids = new ArrayList<>();
            final ArrayList<String> names = new ArrayList<>();
            for (Map.Entry<Long, String> m : map.entrySet()) {
                ids.add(m.getKey());
                names.add(m.getValue());
            }
            rv.setData(names);

            int w = (int) getContext().getResources().getDimension(R.dimen.DIMEN_150dp);
            int h = (int) getContext().getResources().getDimension(R.dimen.DIMEN_100dp);

            final PopupWindow popupWindow = new PopupWindow(popView, w, h);

            rv.setItemViewClickListener(new ItemClickListener<String>() {
                @Override
                public void onItemClick(View v, int position, String data) {
                    popupWindow.dismiss();
                    ToastUtils.showToast("选择了 " + data);

                    // Switching family updates the stored id and name and calls
                    // MainActivity.buildGatewayKey. It then retitles the toolbar, reloads home
                    // data, restarts the reload cycle and rechecks whether the add icon may show.
                    UserBeanUtil.setCurrentFamilyId(ids.get(position));
                    UserBeanUtil.setCurrentFamilyName(names.get(position));
                    MainActivity.buildGatewayKey();
                    titleBar.setTitleText(names.get(position));
                    PushMessageHandler.loadHome(true, null);
                    handler.sendEmptyMessage(1);

                    Boolean isAllowed = MainActivity.isDeviceAllowed(-1);
                    if (!isAllowed) {
                        titleBar.setRightIconVisiable(View.GONE);
                    } else {
                        titleBar.setRightIconVisiable(View.VISIBLE);
                    }
                }
            });

            // Gives the popup a fully transparent background.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            // 使其聚集
            popupWindow.setFocusable(true);
            // 设置允许在外点击消失
            popupWindow.setOutsideTouchable(true);
            // 刷新状态
            popupWindow.update();
            // The x offset centres the popup under the anchor: a 300 px popup on a 200 px anchor
            // shifts by -150 + 100 = -50 px. The y offset raises it 20 px.
            popupWindow.showAsDropDown(v, -popupWindow.getWidth() / 2 + v.getWidth() / 2, -20);
        }
    }

    /**
     * While MainActivity.isActivityActive is true, each call bumps retryCount and re-posts itself
     * after 500 ms. The first call comes at once, so calls land at 0, 500, 1000, 1500 and 2000 ms,
     * and the fifth (count 5 > 4) resets the count and loads scenes. When the flag is false,
     * scenes load at once.
     */
    private void retryLoadScenes() {
        if (MainActivity.isActivityActive) {
            this.retryCount++;
            if (this.retryCount > 4) {
                this.retryCount = 0;
                loadScenes();
                return;
            }
            this.handler.sendEmptyMessageDelayed(12, 500);
            return;
        }
        loadScenes();
    }

    /**
     * 创建默认的场景
     */
    private void createDefaultScenes() {
        // All four default scenes are sent in one upload.
        ArrayList<CnSceneData> sceneArr = new ArrayList<CnSceneData>();
        CnSceneData scene0 = buildScene("回家");
        CnSceneData scene1 = buildScene("离家");
        CnSceneData scene2 = buildScene("起床");
        CnSceneData scene3 = buildScene("上班");
        sceneArr.add(scene0);
        sceneArr.add(scene1);
        sceneArr.add(scene2);
        sceneArr.add(scene3);
        uploadScenes(sceneArr);
    }

    /**
     * Each default scene belongs to the current user and family, with active set to N and type 1.
     */
    private CnSceneData buildScene(String name) {
        CnSceneData scene = new CnSceneData();
        scene.setSceneName(name);
        scene.setUserId(UserBeanUtil.getUserId());
        scene.setActive("N");
        scene.setType(1);
        scene.setFamilyId(UserBeanUtil.getCurrentFamilyId());
        return scene;
    }

    private void uploadScenes(List<CnSceneData> arr) {
        SceneApi.addScenes(arr, new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
                LogUtil.logError("ZM", "addSceneList onStart");
            }

            @Override
            public void onSuccess(CommonResponse response) {
                LogUtil.logError("ZM", "addSceneList onSuccess :" + response.toString());
                // On success the first-scene flag is cleared for this user, so later reloads show
                // devices. Home data is then reloaded with a message of type 10001, one of the
                // types onEventSubscribeDto reacts to.
                PrefsUtil.putBoolean(UserBeanUtil.getUserId() + "firstScene", false);
                PushMessage dto2 = new PushMessage();
                dto2.setMsgType(10001);
                PushMessageHandler.loadHome(false, dto2);
            }

            @Override
            public void onFail(String error) {
                LogUtil.logError("ZM", "addSceneList error :" + error);
                // On failure the flag stays true, so the next reload tries the upload again if the
                // scene list is still empty; for now, existing devices are shown.
                showDevices();
            }
        });
    }
}
