/*
 * Shows a refreshable list of scenes, and what a tap does depends on mode. In mode 0 a tap opens a
 * dialog to run, edit or delete the scene; in any other mode the tapped position goes to the
 * PositionListener. Running and deleting call SceneApi with callbacks that report progress and
 * results through one MessageDialog, and after a delete the list is rebound from
 * MainActivity.remoteScenes. Callers supply data through showScenes, which also sets the mode, or
 * through setScenes, which keeps it.
 */
package com.obbetia.zhikong.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.AllSceneAdapter;
import com.obbetia.zhikong.activity.SceneAddActivity;
import com.obbetia.zhikong.api.SceneApi;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.PositionListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessageHandler;
import com.obbetia.zhikong.util.LogUtil;

import java.util.List;

public class AllSceneView extends LinearLayout {

    private NormalRecyclerView recyclerView;
    private Context context;
    private MessageDialog toast;
    private AlertDialog dialog;
    private List<CnSceneData> scenes;
    /**
     * 0 selects the options dialog; the same value also goes to the adapter through showScenes.
     */
    private int mode = 0;
    private AllSceneAdapter adapter;

    public AllSceneView(Context context) {
        this(context, null);
    }

    public AllSceneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllSceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initListeners();
    }

    private void initView() {
        View view = inflate(context, R.layout.widget_all_scene, this);
        recyclerView = (NormalRecyclerView) view.findViewById(R.id.normal_recyclerview);
    }

    private void initListeners() {
        toast = new MessageDialog(context);
        recyclerView.setItemViewClickListener(new ItemClickListener<CnSceneData>() {
            @Override
            public void onItemClick(View view, int position, final CnSceneData scene) {
                LogUtil.logDebug("HomeSceneView", "onItemViewClick = " + position);
                if (mode == 0) {
                    showOptionsDialog(scene);

                } else {
                    // With no listener set, taps in non-zero modes do nothing.
                    if (AllSceneView.this.itemUpdateListener != null) {
                        itemUpdateListener.onPositionChanged(position);
                    }
                }
            }
        });
        // The cast requires that the list in widget_all_scene already holds an AllSceneAdapter
        // when this view is built, or construction fails.
        adapter = (AllSceneAdapter) recyclerView.getAdapter();
    }

    public void showScenes(int mode, List<CnSceneData> scenes) {
        this.mode = mode;
        // The same mode value goes to the adapter's setShowAdd, so mode changes go through here
        // rather than through setScenes.
        adapter.setShowAdd(mode);
        this.scenes = scenes;
        recyclerView.setData(scenes);
    }

    public void setScenes(List<CnSceneData> scenes) {
        this.scenes = scenes;
        recyclerView.setData(scenes);
    }

    private PositionListener itemUpdateListener;

    public void setItemUpdateListener(PositionListener itemUpdateListener) {
        this.itemUpdateListener = itemUpdateListener;
    }

    private void showOptionsDialog(final CnSceneData scene) {
        // A new dialog is built for each tap and stored in the field that the option handlers
        // dismiss before acting.
        dialog = new AlertDialog.Builder(getContext()).create();
        View view = inflate(getContext(), R.layout.dialog_delete_edit, null);
        TextView txt_del = (TextView) view.findViewById(R.id.txt_delete);
        TextView txt_edit = (TextView) view.findViewById(R.id.txt_edit);
        TextView txt_useitem = (TextView) view.findViewById(R.id.txt_use);
        txt_useitem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                useScene(scene);
            }
        });
        txt_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(context, SceneAddActivity.class);
                // Edit hands the scene to SceneAddActivity under "toScene" and starts it from the
                // context the view was built with.
                intent.putExtra("toScene", scene);
                context.startActivity(intent);
            }
        });
        txt_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteScene(scene);
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    public void setOnRrfreshListener(SwipeRefreshLayout.OnRefreshListener onRrfreshListener) {
        recyclerView.setOnRefreshListener(onRrfreshListener);
    }


    public void refresh() {
        // Only ends the pull-to-refresh indicator; new data must come through setScenes or
        // showScenes.
        recyclerView.stopRefreshing();
    }


    private void deleteScene(final CnSceneData scene) {
        // Success of this SceneApi call triggers the local removal below; onStart first shows a
        // message with the scene name.
        SceneApi.getSceneById(scene.getId(), new ResultCallback() {
            @Override
            public void onStart() {
                toast.showMessage("删除:" + scene.getSceneName());
            }

            @Override
            public void onSuccess(Object commonResponse) {
                handleDeleteSuccess((CommonResponse) commonResponse);
            }

            public void handleDeleteSuccess(CommonResponse response) {
                toast.showMessage("删除成功").dismissDelayed(500);
                // Removes the scene through PushMessageHandler, then rebinds from
                // MainActivity.remoteScenes without changing mode.
                PushMessageHandler.removeScene(scene);
                setScenes(MainActivity.remoteScenes);
            }

            @Override
            public void onFail(String message) {
                // A failure shows the message text from the callback and leaves the list
                // unchanged.
                toast.showMessage(message).dismissDelayed(500);
            }

        });
    }

    private void useScene(final CnSceneData scene) {
        // Running a scene only reports status; the list and mode are not touched on success or
        // failure.
        SceneApi.executeScene(scene.getId(), new ResultCallback() {
            @Override
            public void onStart() {
                toast.showMessage("使用:" + scene.getSceneName());
            }

            @Override
            public void onSuccess(Object commonResponse) {
                handleUseSuccess((CommonResponse) commonResponse);
            }

            public void handleUseSuccess(CommonResponse response) {
                toast.showMessage("使用成功").dismissDelayed(500);
            }

            @Override
            public void onFail(String message) {
                toast.showMessage(message).dismissDelayed(500);
            }

        });
    }

}
