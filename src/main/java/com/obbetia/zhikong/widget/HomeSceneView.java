/*
 * Shows a home-screen list of scenes and lets the user run one of them. setScenes stores the list
 * and hands it to the recycler view. Tapping an item when a network is available opens a confirm
 * dialog, and its OK button calls SceneApi.executeScene, with progress and results shown in one
 * shared MessageDialog. A failure message containing the no-device text leads to a second dialog
 * that opens SceneAddActivity for that scene. The all-scenes label starts SceneMineActivity with
 * the last list passed to setScenes.
 */
package com.obbetia.zhikong.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.SceneAddActivity;
import com.obbetia.zhikong.activity.SceneMineActivity;
import com.obbetia.zhikong.api.SceneApi;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.ToastUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 主页场景View
 */
public class HomeSceneView extends LinearLayout  {
    private NormalRecyclerView sceneList;
    private TextView allSceneText;
    /**
     * Created once in initListeners and reused for the start, success and failure messages of
     * every scene run.
     */
    private MessageDialog toast;
    private Context context;
    /**
     * Each call to showStartDialog replaces this with a new dialog; the button listeners dismiss
     * whichever dialog the field holds at click time.
     */
    private AlertDialog startDialog;
    private AlertDialog addDeviceDialog;

    /**
     * Holds the list last given to setScenes; it is null until then, so the all-scenes intent then
     * carries a null extra.
     */
    private List<CnSceneData> scenes;

    public HomeSceneView(Context context) {
        this(context,null);
    }

    public HomeSceneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views must be inflated before listeners are set, because initListeners attaches to sceneList
     * and allSceneText, which initViews looks up.
     */
    public HomeSceneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        initListeners();
    }
    
    private void initViews(){
        // Passing this as root attaches the inflated layout's views as children of this
        // LinearLayout.
        View view = View.inflate(context, R.layout.widget_home_scene, this);
        sceneList = (NormalRecyclerView) view.findViewById(R.id.normal_recyclerview);
        allSceneText = (TextView) view.findViewById(R.id.txt_all_scene);
    }

    private void initListeners(){
        toast = new MessageDialog(context);
        sceneList.setItemViewClickListener(new ItemClickListener<CnSceneData>() {
            @Override
            public void onItemClick(View view, int pos, final CnSceneData data) {
                //运行场景
                if (NetworkUtil.isNetworkAvailable()) {
                    // Without a network the tap does nothing; any exception while building or
                    // showing the dialog is caught here and reported with a toast instead of
                    // escaping the listener.
                    try {
                        showStartDialog(data);
                    }catch (Exception e){
                        ToastUtils.showToast("出了小意外,请转移到场景里面使用");
                    }
                }
            }
        });
        allSceneText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SceneMineActivity.class);
                // The cast requires the list given to setScenes to be Serializable at runtime,
                // otherwise it throws ClassCastException.
                intent.putExtra("senceInfos", (Serializable) scenes);
                getContext().startActivity(intent);

            }
        });
    }

    /**
     * The field keeps the same list reference that is passed to the recycler view, so later
     * changes to the caller's list are seen by the all-scenes click.
     */
    public void setScenes(List<CnSceneData> scenes) {
        this.scenes=scenes;
        sceneList.setData(scenes);
    }

    /**
     * Builds a fresh confirm dialog from the shared notice layout, with a title and the scene name
     * in the message; OK runs the scene and then dismisses, Cancel only dismisses.
     */
    private void showStartDialog(final CnSceneData data){
        startDialog = new AlertDialog.Builder(context).create();
        View startView = View.inflate(context, R.layout.dialog_device_add_notice, null);
        TextView titleText = (TextView) startView.findViewById(R.id.txt_title);
        titleText.setText("启动提示");
        TextView msgText = (TextView) startView.findViewById(R.id.txt_msg);
        TextView itemCancleText = (TextView) startView.findViewById(R.id.txt_cancle);
        msgText.setText("是否开启 " + data.getSceneName() + " 场景");
        msgText.setGravity(Gravity.CENTER);
        itemCancleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startDialog.dismiss();
            }
        });
        TextView txtOkText = (TextView) startView.findViewById(R.id.txt_ok);
        txtOkText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is started before the dialog closes; its callbacks report through
                // toast, not through this dialog.
                executeScene(data);
                startDialog.dismiss();
            }
        });
        startDialog.setView(startView);
        startDialog.show();
    }

    /**
     * Sends the run request by scene id. onStart shows the scene name, and success shows a fixed
     * message for 500 ms whatever the response body holds.
     */
    private void executeScene(final CnSceneData data){
        SceneApi.executeScene(data.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((CommonResponse) o);
            }

            @Override
            public void onStart() {
                toast.showMessage("使用:" + data.getSceneName());
            }

            public void handleResponse(CommonResponse response) {
                toast.showMessage("使用成功").dismissDelayed(500l);
            }

            @Override
            public void onFail(String response) {
                // A non-empty message containing the no-device text is shown for only 1 ms and
                // then replaced by the add-device dialog; any other message, including null or
                // empty, is shown for 500 ms.
                if(!TextUtils.isEmpty(response) && response.contains("没有设备")){
                    toast.showMessage(response).dismissDelayed(1l);
                    showAddDeviceDialog(data);
                }else{
                    toast.showMessage(response).dismissDelayed(500l);
                }
            }
        });
    }
    /**
     * Reuses the notice layout without setting its title; touching outside does not close it, so
     * the user must pick Cancel or OK.
     */
    private void showAddDeviceDialog(final CnSceneData data){
        addDeviceDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_device_add_notice, null);
        TextView msgText = (TextView) view.findViewById(R.id.txt_msg);
        TextView deleteText = (TextView) view.findViewById(R.id.txt_cancle);
        msgText.setText("场景中没有设备,去添加设备?");
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addDeviceDialog.dismiss();
            }
        });
        TextView okText = (TextView) view.findViewById(R.id.txt_ok);
        okText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the add screen starts.
                addDeviceDialog.dismiss();
                openAddSceneActivity(data);
            }
        });

        addDeviceDialog.setView(view);
        addDeviceDialog.setCanceledOnTouchOutside(false);
        addDeviceDialog.show();
    }

    /**
     * 启动添加设备页面
     */
    private void openAddSceneActivity(CnSceneData senceData){
        // The scene is passed as extra "toScene", which compiles only because CnSceneData is
        // Serializable or Parcelable.
        Intent addSceneIntent = new Intent(context, SceneAddActivity.class);
        addSceneIntent.putExtra("toScene",senceData);
        context.startActivity(addSceneIntent);
    }

}
