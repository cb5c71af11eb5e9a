/*
 * Shows an infrared device passed as "toDetail" with its name and online state, and lists the
 * IrTvData rows stored in the database; tapping a row opens ControlTvActivity with that row and
 * the device. On start, message 1 decides whether the shared command and brand lists in
 * IrTvBrandActivity's static fields still need loading, and message 2 hides the loading view and
 * shows the list. The two a overrides fill those static fields, and only the single-list one sends
 * message 2 to end loading.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltezo.a.b.b_2;
import com.eltezo.a.b.c_2;
import com.eltezo.a.b.e;
import com.eltezo.zllctl.DeviceInfo;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.IrTvData;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_control_ir, hasDrawer = false, hasToolbar = true,
        leftIconRes = R.drawable.selector_back)
public class ControlIrActivity extends BaseActivity implements b_2, c_2 {

    private NormalRecyclerView recyclerView;
    private DeviceInfo deviceInfo;
    private int deviceStatus;
    private TextView stateText, msgText;
    private ImageView logoView;
    private LinearLayout afterLayout;
    private LinearLayout beforeLayout;
    private List<IrTvData> tvDataList;


    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 1:
                loadBrandData();
                break;
            case 2:
                refreshList();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.normal_recyclerview);
        afterLayout = findViewById(R.id.lin_after);
        beforeLayout = findViewById(R.id.before);
        stateText = findViewById(R.id.txt_devices_state);
        msgText = findViewById(R.id.txt_msg);
        logoView = findViewById(R.id.img_logo);
    }

    @Override
    protected void initData() {
        if (deviceInfo != null) {
            toolbar.setTitleText(deviceInfo.getDeviceName());
            deviceStatus = deviceInfo.getDeviceStatus();
            // Status 0 is shown as offline; every other value is shown as online.
            if (deviceStatus == 0) {
                logoView.setImageResource(R.drawable.icon_device_ir_off);
                stateText.setText("离线");
            } else {
                logoView.setImageResource(R.drawable.icon_device_ir_on);
                stateText.setText("在线");
            }
        }
        msgText.setText("首次加载,大约需要6秒,请稍后...");

        recyclerView.setItemViewClickListener(new ItemClickListener<IrTvData>() {
            @Override
            public void onItemClick(View itemView, int position, IrTvData item) {
                // Without a device the row opens nothing, because ControlTvActivity is given the
                // device along with the row.
                if (deviceInfo == null) {
                    ToastUtils.showToast("设备异常");
                } else {
                    Intent intent = new Intent(ControlIrActivity.this, ControlTvActivity.class);
                    intent.putExtra("tv", item);
                    intent.putExtra("deviceInfo", deviceInfo);
                    startActivity(intent);
                }
            }
        });
        // Loading is started through the handler, so loadBrandData runs later from handleUiMessage
        // rather than inside initData.
        handler.sendEmptyMessage(1);
    }


    @Override
    public void leftIconClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are read again on every resume, so rows saved on other screens appear when the user
        // returns; refreshList reuses this list instead of querying again.
        tvDataList = DbUtil.findAll2(IrTvData.class);
        recyclerView.setData(tvDataList);
    }

    private void loadBrandData() {
        // The command data lives in static fields of IrTvBrandActivity, so loading runs only while
        // it is null or empty, and later visits go straight to message 2. obbetiaBrands is cleared
        // first so a reload does not add duplicates.
        if (IrTvBrandActivity.cmdData == null || IrTvBrandActivity.cmdData.size() == 0) {
            showLoading(true);
            IrTvBrandActivity.obbetiaBrands.clear();
            e.a(this, (c_2) this);
            e.a(this, (b_2) this);
        } else {
            handler.sendEmptyMessage(2);
        }

    }

    private void refreshList() {
        showLoading(false);
        recyclerView.setData(tvDataList);
    }

    private void showLoading(boolean show) {
        if (show) {
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
        } else {
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void a(List<String> list) {
        System.out.println("loadCmdData == ");
        // Stores the command list in the shared static field, which makes later loadBrandData
        // calls skip loading, then sends message 2 to hide loading and show the rows.
        IrTvBrandActivity.cmdData = list;
        handler.sendEmptyMessage(2);
    }

    @Override
    public void a(List<String> list, List<List<String>> list1) {
        System.out.println("loadBrand == ");
        // Starts with the first group, then switches to the group at the index of each name equal
        // to the one fixed name and records that name. For example, names [A, fixed, C] select
        // list1.get(1) and add one name. An empty list1 throws IndexOutOfBoundsException here.
        IrTvBrandActivity.brandList = list1.get(0);
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            if ("创维".equals(s)) {
                IrTvBrandActivity.brandList = list1.get(i);
                IrTvBrandActivity.obbetiaBrands.add(s);
            }
        }
    }
}
