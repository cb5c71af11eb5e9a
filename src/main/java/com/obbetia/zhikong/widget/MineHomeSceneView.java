/*
 * Shows a list of scenes and, depending on the mode set by refresh, either offers to run a tapped
 * scene or reports the tapped position to a PositionListener. In mode 0, when the network is
 * available, a tap opens a confirm dialog, and confirming calls SceneApi.executeScene, with
 * progress and the result shown in a message dialog. A failure message containing the phrase
 * checked in onFail opens a second dialog that can launch SceneAddActivity with the scene
 * attached. In any other mode the tap only forwards the position to the listener set through
 * setItemUpdateListener.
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
import com.obbetia.zhikong.adapter.MineHomeSceneAdapter;
import com.obbetia.zhikong.api.SceneApi;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.PositionListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.NetworkUtil;

import java.util.List;

public class MineHomeSceneView extends LinearLayout  {
    private NormalRecyclerView recyclerView;
    private TextView allSceneView;
    private MineHomeSceneAdapter adapter;
    private List<CnSceneData> sceneList;
    private MessageDialog tipToast;
    /**
     * Both dialogs are kept in fields so that their own button handlers can dismiss them; each
     * show method replaces the field with a newly built dialog.
     */
    private AlertDialog noticeDialog;
    private AlertDialog addDeviceDialog;
    private Context context;

    public MineHomeSceneView(Context context) {
        this(context, null);
    }

    public MineHomeSceneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineHomeSceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // initViews must run first, because initData reads recyclerView to attach the click
        // listener and to fetch the adapter.
        initViews();
        initData();
    }
    private void initViews() {
        View view=View.inflate(context, R.layout.widget_mine_home_scene,this);
        recyclerView=(NormalRecyclerView) view.findViewById(R.id.normal_recyclerview);
        allSceneView=(TextView) view.findViewById(R.id.txt_all_scene);
    }
    /**
     * 0 means a tap runs the scene, and any other value means a tap selects the item for
     * itemUpdateListener; only refresh changes it.
     */
    private int mode=0;
    private void initData() {
        tipToast = new MessageDialog(context);
        recyclerView.setItemViewClickListener(new ItemClickListener<CnSceneData>() {
            @Override
            public void onItemClick(View view, final int position, final CnSceneData data) {
                if(mode==0){
                    // With no network the tap is ignored and no message is shown.
                    if(NetworkUtil.isNetworkAvailable()){
                        showStartDialog(data);
                    }
                }else{
                    if(itemUpdateListener!=null)
                        itemUpdateListener.onPositionSelected(position);
                }
            }
        });
        // The adapter is taken from the recycler view rather than created here, so the cast holds
        // only if NormalRecyclerView already carries a MineHomeSceneAdapter; any other adapter
        // type throws ClassCastException.
        adapter = (MineHomeSceneAdapter) recyclerView.getAdapter();
    }

    public void refresh(int mode,List<CnSceneData> sceneDataList) {
        this.mode=mode;
        // The adapter gets the new mode before the list is replaced, so rows bound from the new
        // data already see it.
        adapter.setShowRemove(mode);
        this.sceneList=sceneDataList;
        recyclerView.setData(sceneDataList);
    }
    /**
     * Replaces the list but keeps the current mode, unlike refresh.
     */
    public void setData(List<CnSceneData> sceneDataList) {
        this.sceneList=sceneDataList;
        recyclerView.setData(sceneDataList);
    }
    private PositionListener itemUpdateListener;
    public void setItemUpdateListener(PositionListener itemUpdateListener){
        this.itemUpdateListener=itemUpdateListener;
    }

    /**
     * 执行对应场景
     * @param data
     */
    private void showStartDialog(final CnSceneData data) {
        noticeDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_device_add_notice, null);
        ((TextView) view.findViewById(R.id.txt_title)).setText("启动提示");
        TextView msgTxt = (TextView) view.findViewById(R.id.txt_msg);
        TextView cancleTxt = (TextView) view.findViewById(R.id.txt_cancle);
        msgTxt.setText("是否开启 " + data.getSceneName()+" 场景");
        msgTxt.setGravity(Gravity.CENTER);
        cancleTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        TextView okTxt = (TextView) view.findViewById(R.id.txt_ok);
        okTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                executeScene(data);
                noticeDialog.dismiss();
            }
        });
        noticeDialog.setView(view);
        noticeDialog.show();
    }

    private void executeScene(final CnSceneData data) {
        // The callback shows a "using" message in onStart and casts the success result to
        // CommonResponse before showing the success message.
        SceneApi.executeScene(data.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSuccess((CommonResponse) result);
            }

            @Override
            public void onStart() {
                tipToast.showMessage("使用:" + data.getSceneName());
            }

            public void handleSuccess(CommonResponse response) {
                tipToast.showMessage("使用成功").dismissDelayed(500);
            }

            @Override
            public void onFail(String msg) {
                // A null or empty message skips this branch and is shown unchanged by the else
                // branch.
                if (!TextUtils.isEmpty(msg) &&
                        (msg.contains("没有设备"))) {
                    // The shortest delay used here, so the message gives way almost at once to the
                    // add-device dialog.
                    tipToast.showMessage(msg).dismissDelayed(1);
                    showAddDeviceDialog(data);
                } else {
                    tipToast.showMessage(msg).dismissDelayed(500);
                }
            }
        });
    }
    private void showAddDeviceDialog(final CnSceneData data) {
        addDeviceDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_device_add_notice, null);
        TextView msgTxt = (TextView) view.findViewById(R.id.txt_msg);
        TextView cancleTxt = (TextView) view.findViewById(R.id.txt_cancle);
        msgTxt.setText("场景中没有设备,去添加设备?");
        cancleTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addDeviceDialog.dismiss();
            }
        });
        TextView okTxt = (TextView) view.findViewById(R.id.txt_ok);
        okTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addDeviceDialog.dismiss();
                openSceneAdd(data);
            }
        });
        addDeviceDialog.setView(view);
        // Touches outside the dialog are ignored, so it closes only through one of its two
        // buttons.
        addDeviceDialog.setCanceledOnTouchOutside(false);
        addDeviceDialog.show();
    }

    private void openSceneAdd(CnSceneData data) {
        Intent intent=new Intent(context, SceneAddActivity.class);
        // The scene object travels as the "toScene" extra, which putExtra accepts only for a
        // Serializable or Parcelable type.
        intent.putExtra("toScene", data);
        context.startActivity(intent);
    }



}
