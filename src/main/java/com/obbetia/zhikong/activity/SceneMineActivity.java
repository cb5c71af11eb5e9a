/*
 * Shows the user's scenes in two areas, a home area backed by MainActivity.localScenes and an
 * all-scenes area backed by MainActivity.remoteScenes, and lets the user move scenes between them
 * and save the arrangement. Loading goes through the handler: message 1 shows the placeholder
 * layout and starts polling, message 11 repeats a poll step every 500 ms, and the lists are drawn
 * once polling gives up or MainActivity.isActivityActive is false. The toolbar's right text
 * toggles between browse and manage mode. Entering manage backs up MainActivity.sceneList into
 * editScenes, and leaving it submits MainActivity.sceneList through SceneApi, restoring from the
 * backup if the request fails.
 */
package com.obbetia.zhikong.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.SceneApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.callback.PositionListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.fragment.DevicesFragment;
import com.obbetia.zhikong.push.PushMessageHandler;
import com.obbetia.zhikong.widget.AllSceneView;
import com.obbetia.zhikong.widget.MessageDialog;
import com.obbetia.zhikong.widget.MineHomeSceneView;

import java.util.ArrayList;
import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_mine_scene, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_mine_scene, rightTextRes = R.string.lab_manager, leftIconRes = R.drawable.selector_back)
public class SceneMineActivity extends BaseActivity {
    //首页场景区
    private MineHomeSceneView homeSceneView;
    //全部场景区
    private AllSceneView allSceneView;
    //场景列表显示前的布局
    private LinearLayout beforeLayout;
    private TextView addSceneText;
    private ArrayList<CnSceneData> savedScenes = new ArrayList<>();
    //备份编辑的场景列表
    private ArrayList<CnSceneData> editScenes = new ArrayList<>();
    //已经重试获取场景的次数
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        homeSceneView = (MineHomeSceneView) findViewById(R.id.mineHomeSceneView);
        allSceneView = (AllSceneView) findViewById(R.id.allSceneView);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        addSceneText = (TextView) findViewById(R.id.txt_add_scene);

    }

    @TargetApi(23)
    @Override
    protected void initData() {
        // saveScenes' callbacks use this dialog for progress and result messages, so it must exist
        // before the first save.
        dialog = new MessageDialog(this);
        //设置右侧文本颜色
        toolbar.setRightTextColor(getResources().getColor(R.color.scene_bar_right_text));
        // Starts the first load; onResume sends the same message, and each one starts its own poll
        // chain over the shared retryCount.
        handler.sendEmptyMessage(1);
        //home区item选中监听
        homeSceneView.setItemUpdateListener(new PositionListener() {
            @Override
            public void onPositionSelected(int selectedPosition) {
                //将所选位置的场景移到全部区
                CnSceneData data = MainActivity.localScenes.get(selectedPosition);
                data.setType(2);
                MainActivity.remoteScenes.add(data);
                MainActivity.localScenes.remove(selectedPosition);
                refreshSceneViews();
            }

            @Override
            public void onPositionChanged(int dragPosition) {

            }
        });

        //全部区选中item监听
        allSceneView.setItemUpdateListener(new PositionListener() {
            @Override
            public void onPositionChanged(int newPosition) {
                //将所选位置的scene添加到home区
                CnSceneData data = MainActivity.remoteScenes.get(newPosition);
                data.setType(1);
                MainActivity.localScenes.add(data);
                MainActivity.remoteScenes.remove(newPosition);
                SceneMineActivity.this.refreshSceneViews();
            }

            @Override
            public void onPositionSelected(int selectedPosition) {

            }
        });

        //添加场景按钮监听
        addSceneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SceneMineActivity.this, SceneAddActivity.class);
                startActivity(intent);
            }
        });

        //下拉刷新场景
        allSceneView.setOnRrfreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reruns the whole wait-and-poll sequence rather than calling
                // the API directly.
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(1);
    }

    /**
     * 处理界面消息
     */
    @Override
    protected void handleUiMessage(Message msg) {
        // 1 starts a wait, 11 is a scheduled poll step, and 2 draws the lists directly.
        switch (msg.what) {
            case 1:
                startWaitingForScenes();
                break;
            case 2:
                showSceneLists();
                break;
            case 11:
                pollForScenes();
                break;
            default:
                break;
        }
    }

    //显示加载前布局并等待场景数据
    private void startWaitingForScenes() {
        // Shows the placeholder and hides the all-scenes view; the poll call counts as the first
        // step, so retryCount becomes 1 at once.
        setListVisible(true);
        pollForScenes();
    }

    //显示场景列表
    private void showSceneLists() {
        // Hides the placeholder and rebinds both views to the shared lists held in MainActivity.
        allSceneView.refresh();
        setListVisible(false);
        allSceneView.setScenes(MainActivity.remoteScenes);
        homeSceneView.setData(MainActivity.localScenes);
    }

    //更新UI
    private void refreshSceneViews() {
        // Rebinds without changing visibility, for use after in-place moves between the lists and
        // after a failed save.
        allSceneView.setScenes(MainActivity.remoteScenes);
        homeSceneView.setData(MainActivity.localScenes);
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    public void rightTextClick(View v) {
        //切换管理和确定状态

        if (toolbar.getRightText().equals("管理")) {
            toolbar.setRightText("确定");
            allSceneView.showScenes(1, MainActivity.remoteScenes);
            homeSceneView.refresh(1, MainActivity.localScenes);
            // The backup is taken on entering manage mode, before any moves, so a failed save can
            // restore that state.
            copyScenesForEdit();
        } else {
            toolbar.setRightText("管理");
            allSceneView.showScenes(0, MainActivity.remoteScenes);
            homeSceneView.refresh(0, MainActivity.localScenes);
            // The flag is set before the request is sent, whether or not the save later succeeds.
            DevicesFragment.sceneChanged = true;
            //将修改后的场景列表提交更新
            saveScenes(MainActivity.sceneList);
        }
    }

    /**
     * 控制列表的显示
     */
    private void setListVisible(boolean isVisible) {
        if (isVisible) {
            beforeLayout.setVisibility(View.VISIBLE);
            allSceneView.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            allSceneView.setVisibility(View.VISIBLE);
        }
    }

    private void pollForScenes() {
        // With the flag true, the chain reschedules itself through message 11 every 500 ms; the
        // fifth step (retryCount 5 > 4) resets the counter and draws the lists about 4 × 500 =
        // 2000 ms after the wait began. With the flag false, the lists are drawn at once and
        // retryCount keeps its value.
        if (MainActivity.isActivityActive) {
            retryCount++;
            //如果获取数据超过四次则停止获取
            if (retryCount > 4) {
                retryCount = 0;
                showSceneLists();
            } else {
                handler.sendEmptyMessageDelayed(11, 500);
            }
        } else {
            showSceneLists();
        }
    }

    /**
     * 备份场景列表用于编辑
     */
    private void copyScenesForEdit() {
        // Copies each scene field by field into new objects, so setType calls made on the
        // originals while moving scenes do not change the type values in the backup.
        editScenes.clear();
        for (CnSceneData scene : MainActivity.sceneList) {
            CnSceneData copy = new CnSceneData();
            copy.setMinutes(scene.getMinutes());
            copy.setType(scene.getType());
            copy.setActive(scene.getActive());
            copy.setFamilyId(scene.getFamilyId());
            copy.setId(scene.getId());
            copy.setRepeats(scene.getRepeats());
            copy.setSceneName(scene.getSceneName());
            copy.setSenceIconPath(scene.getSenceIconPath());
            copy.setUserId(scene.getUserId());
            copy.setDevices(scene.getDevices());
            editScenes.add(copy);
        }

    }


    /**
     * 提交更新场景列表
     */
    private void saveScenes(List<CnSceneData> savingList) {
        // A null or empty list returns before any request is made or dialog is shown.
        if (savingList == null || savingList.size() == 0) {
            return;
        }
        SceneApi.updateScenes(savingList, new ResultCallback() {
            @Override
            public void onStart() {
                dialog.showMessage("更改场景");
            }

            @Override
            public void onSuccess(Object result) {
                updateSucceeded((CommonResponse) result);
            }

            @Override
            public void onFail(String message) {
                // On failure the message shows for 500 ms, the backup taken on entering manage
                // mode is passed to PushMessageHandler.updateScenes, and both views are rebound to
                // MainActivity's lists.
                dialog.showMessage(message).dismissDelayed(500);
                savedScenes.clear();
                //更新失败时，还原列表
                PushMessageHandler.updateScenes(editScenes);
                refreshSceneViews();
            }

            private void updateSucceeded(CommonResponse result) {
                savedScenes.clear();
                dialog.showMessage("更改成功").dismissDelayed(500);
            }
        });
    }

}
