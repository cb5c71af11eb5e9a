/*
 * Lists the key types of a door lock and opens the binding screen for the type the user taps. The
 * lock's device record comes from the "toDetail" intent extra. initData wires the item click and
 * fetches the types. Both success and failure end in refreshList, which swaps the before layout
 * for the after layout and shows the empty notice when no types are held. A tap forwards the
 * tapped item's device type and the same device record to DoorUserBindActivity.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.DoorKeyTypeData;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(layout = R.layout.v2_activity_key_type,
        fullScreen = false,
        showToolbar = true,
        leftIcon = R.drawable.selector_back,
        title = R.string.device_doorlock_key_list)
public class V2_DoorLockKeyTypeActivity extends BaseActivity {

    private NormalRecyclerView recyclerView;
    private LinearLayout beforeLayout;
    private RelativeLayout afterLayout;
    private LinearLayout emptyLayout;

    private CnDeviceInfo deviceInfo;

    private List<DoorKeyTypeData> keyTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so it is set if the base class runs initData, whose request
        // and click handler both use it.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void initView() {
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        beforeLayout = (LinearLayout) findViewById(R.id.before);
        afterLayout = (RelativeLayout) findViewById(R.id.rl_after);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_none_record);
    }

    @Override
    protected void initData() {
        // The listener is registered before the load, so taps work as soon as rows appear.
        recyclerView.setItemViewClickListener(new ItemClickListener<DoorKeyTypeData>() {
            @Override
            public void onItemClick(View view, int id, DoorKeyTypeData bean) {
                Intent intent = new Intent(V2_DoorLockKeyTypeActivity.this, DoorUserBindActivity.class);
                intent.putExtra("type", bean.getDeviceType());
                intent.putExtra("toDetail", deviceInfo);
                V2_DoorLockKeyTypeActivity.this.startActivity(intent);
            }
        });
        loadKeyTypes();
    }

    private void loadKeyTypes() {
        DeviceApi.getDoorKeyTypes(deviceInfo.getId(), new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((CommonResponse<List<DoorKeyTypeData>>) response);
            }

            private void handleResponse(CommonResponse<List<DoorKeyTypeData>> response) {
                // A null payload keeps whatever list was held before, and the list is still
                // redrawn.
                if (response.getData() != null) {
                    keyTypes.clear();
                    keyTypes.addAll(response.getData());
                }
                V2_DoorLockKeyTypeActivity.this.refreshList();
            }

            @Override
            public void onFail(String msg) {
                // A failed load still redraws, so the before layout gives way to the empty notice
                // or the list held before.
                V2_DoorLockKeyTypeActivity.this.refreshList();
                ToastUtils.showToast(msg);
            }
        });
    }

    @Override
    public void leftIconClick(View view) {
        // Base handling runs first, then this activity is closed.
        super.leftIconClick(view);
        finish();
    }

    /**
     * The two layouts are shown one at a time; refreshList only ever passes false, which shows the
     * after layout.
     */
    private void setBeforeVisible(boolean visible) {
        if (visible) {
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshList() {
        // Old rows are cleared before the current keyTypes list is handed over.
        recyclerView.clearData();
        setBeforeVisible(false);
        recyclerView.setData(keyTypes);
        // The recycler stays visible in both branches; only the empty notice changes, and it is
        // shown when the list is empty.
        if (keyTypes == null || keyTypes.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
