/*
 * Opened by SceneSwitchActivity with the endpoint record id, the endpoint's current scene id and
 * the device id as extras, each defaulting to 0. Choosing a scene calls bindScene when the
 * endpoint id is 0 and updateBinding otherwise. The cancel button is shown only when a scene id
 * was passed, and it calls unbindScene. Each request shows a loading message when it starts,
 * closes the page on success and shows the server message on failure.
 */
package com.obbetia.zhikong.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.SceneApi;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MessageDialog;
import com.obbetia.zhikong.widget.NormalRecyclerView;

/**
 * Lists the scenes from MainActivity.sceneList. Picking one binds it to the switch endpoint or
 * rebinds it, and the cancel button unbinds.
 */
@ActivityConfig(layout = R.layout.activity_switch_select_scene, fullScreen = false, showBack = true,
        titleRes = R.string.lab_mine_scene, leftIcon = R.drawable.selector_back)
public class SceneSwitchSelectSceneActivity extends BaseActivity {

    private NormalRecyclerView sceneList;
    private Button cancelBindButton;
    private long sourceId;
    private long deviceId;
    /**
     * Public and static, so it can be read from outside this instance. onCreate sets it from the
     * intent, and a successful rebind replaces it with the new scene id; a first bind leaves it
     * unchanged.
     */
    public static long selectedSceneId;

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because initData depends on sourceId and selectedSceneId.
        sourceId = getIntent().getLongExtra("id", 0);
        selectedSceneId = getIntent().getLongExtra("sceneId", 0);
        deviceId = getIntent().getLongExtra("deviceId", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindViews() {
        sceneList = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        cancelBindButton = (Button) findViewById(R.id.btn_cancel_bind);
    }

    @Override
    protected void initData() {
        loadingDialog = new MessageDialog(this);
        // The list shows MainActivity's shared scene list directly; this page does not load scenes
        // itself.
        sceneList.setData(MainActivity.sceneList);
        sceneList.setItemViewClickListener(new ItemClickListener<CnSceneData>() {
            @Override
            public void onItemClick(View view, int position, CnSceneData data) {
                // A sourceId of 0 is treated as having no binding record, so a new binding is
                // created for the device; otherwise the existing record is rewritten with the
                // chosen scene.
                if (sourceId == 0) {
                    addSceneToDevice(deviceId, data.getId());
                } else {
                    updateSceneBinding(sourceId, deviceId, data.getId());
                }
            }
        });
        if (selectedSceneId == 0) {
            cancelBindButton.setVisibility(View.GONE);
        } else {
            cancelBindButton.setVisibility(View.VISIBLE);
        }
    }

    private void addSceneToDevice(long devId, long sceneId) {
        SceneApi.bindScene(devId, sceneId, new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
                loadingDialog.showMessage(getString(R.string.device_adding));
            }

            @Override
            public void onSuccess(CommonResponse data) {
                loadingDialog.dismissDelayed(1);
                finish();
            }

            @Override
            public void onFail(String msg) {
                loadingDialog.dismissDelayed(1);
                ToastUtils.showToast(msg);
            }
        });
    }

    private void updateSceneBinding(long bid, long devId, long sceneId) {
        SceneApi.updateBinding(bid, devId, sceneId,
                new ResultCallback<CommonResponse>() {
                    @Override
                    public void onStart() {
                        loadingDialog.showMessage(getString(R.string.device_editting));
                    }

                    @Override
                    public void onSuccess(CommonResponse data) {
                        loadingDialog.dismissDelayed(1);
                        // Stored before finish, so it holds the new scene once this page closes.
                        selectedSceneId = sceneId;
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        loadingDialog.dismissDelayed(1);
                        ToastUtils.showToast(msg);
                    }
                });
    }

    /**
     * Public with a single View parameter, the form Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void cancelBind(View v) {
        unbindScene(deviceId);
    }

    /**
     * Unbinding sends only the device id, not the endpoint record id.
     */
    private void unbindScene(long deviceId) {
        SceneApi.unbindScene(deviceId, new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {
                loadingDialog.showMessage(getString(R.string.device_unbinding));
            }

            @Override
            public void onSuccess(CommonResponse data) {
                loadingDialog.dismissDelayed(1);
                finish();
            }

            @Override
            public void onFail(String msg) {
                loadingDialog.dismissDelayed(1);
                ToastUtils.showToast(msg);
            }
        });
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }
}
