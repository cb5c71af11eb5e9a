/*
 * Lists the cameras of the current family and opens a live view for a tapped one. Each onResume
 * fetches the list again through DeviceApi.getFamily, so a camera added on CameraAddActivity
 * appears on return. The empty view stays up until the request ends. showCameraList then converts
 * each CameraData into a P2P Contact and hands the list to the recycler. A tap passes that Contact
 * on to CameraMonitorActivity. The add icon is hidden when MainActivity.isDeviceAllowed(-1)
 * returns false.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.p2p.common.Contact;
import com.p2p.common.P2pGlobals;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CameraData;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_camera_list, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_camera,
        leftIconRes = R.drawable.selector_back, rightIconRes = R.drawable.selector_device_add)
public class CameraListActivity extends BaseActivity {

    private LinearLayout emptyView;
    private NormalRecyclerView recyclerView;
    /**
     * Last list received from the server. It is null until the first successful load and keeps its
     * value when a later load fails.
     */
    private List<CameraData> cameras;

    @Override
    protected void handleUiMessage(Message msg) {
    }

    @Override
    protected void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.before);
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
    }

    @Override
    protected void initData() {
        recyclerView.setItemViewClickListener(new ItemClickListener<Contact>() {
            @Override
            public void onItemClick(View view, int position, Contact data) {
                openMonitor(data);
            }
        });
        // Only the add icon is hidden; the list and the live view stay usable.
        if (!MainActivity.isDeviceAllowed(-1)) {
            toolbar.setRightIconVisiable(View.GONE);
        }
    }

    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    public void rightIconClick(View v) {
        Intent intent = new Intent(activityContext, CameraAddActivity.class);
        activityContext.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCameraList();
    }

    public void openMonitor(Contact data) {
        Intent intent = new Intent();
        intent.setClass(CameraListActivity.this, CameraMonitorActivity.class);
        intent.putExtra("contact", data);
        // The monitor receives the Contact built by toContacts and connection type 0.
        // FLAG_ACTIVITY_NEW_TASK starts it as a new task.
        intent.putExtra("connectType", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void refreshCameraList() {
        // The empty view is shown while the request runs. showCameraList replaces it when the request
        // either succeeds or fails.
        toggleEmptyView(true);
        loadCameraList();
    }

    private void showCameraList() {
        toggleEmptyView(false);
        recyclerView.setData(toContacts(cameras));
    }

    private void loadCameraList() {
        DeviceApi.getFamily(UserBeanUtil.getCurrentFamilyId(), new ResultCallback() {
            @Override
            public void onStart() {
                LogUtil.logDebug("ZM", "loadCameraList onStart");
            }

            @Override
            public void onSuccess(Object value) {
                // The unchecked cast assumes getFamily delivers a CommonResponse wrapping a list
                // of CameraData.
                onListLoaded((CommonResponse<List<CameraData>>) value);
            }

            @Override
            public void onFail(String errorMsg) {
                LogUtil.logDebug("ZM", "loadCameraList error = " + errorMsg);
                // A failed load still swaps the empty view for the list. The list then shows
                // whatever cameras the previous load left in the field, or none on the first open.
                showCameraList();
            }

            public void onListLoaded(CommonResponse<List<CameraData>> value) {
                LogUtil.logDebug("ZM", "loadCameraList onSuccess");
                cameras = value.getData();
                showCameraList();
            }
        });
    }

    /**
     * After each call exactly one of the two views is visible.
     */
    private void toggleEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private List<Contact> toContacts(List<CameraData> src) {
        List<Contact> result = null;
        // A null or empty source returns null rather than an empty list, and that null goes
        // straight to recyclerView.setData.
        if (src != null && src.size() != 0) {
            result = new ArrayList<>();
            for (CameraData camera : src) {
                Contact contact = new Contact();
                // Appending "" turns the username into a String whatever its declared type; a null
                // reference would become the text "null".
                contact.username = camera.getUsername() + "";
                // The live view and the list's thumbnails read the P2P id from these fields.
                contact.contactId = contact.cameraId = contact.username;
                contact.name = camera.getName();
                contact.password = camera.getPassword();
                contact.serverType = P2pGlobals.SERVER_TYPE;
                result.add(contact);
            }
        }
        return result;
    }
}
