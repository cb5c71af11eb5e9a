package com.obbetia.zhikong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltezo.a.b.b_2;
import com.eltezo.a.b.c_2;
import com.eltezo.a.b.e;
import com.eltezo.zllctl.DeviceInfo;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand list screen. It loads brand and command data once into static fields that
 * IrSetpKnowTvActivity reads, then lists the matching brands.
 */
@ActivityInitParams(
        layoutId = R.layout.activity_ir_brand,
        hasDrawer = false,
        hasToolbar = true,
        titleRes = R.string.lab_select_brand,
        leftIconRes = R.drawable.selector_back
)
public class IrTvBrandActivity extends BaseActivity implements b_2, c_2 {
    private String type = "";
    private NormalRecyclerView brandRecycler;
    private LinearLayout loadingLayout;
    private TextView messageView;
    private DeviceInfo deviceInfo;

    /**
     * Static so the step screen can read them. A non-empty cmdData also makes later visits skip
     * the load.
     */
    public static List<String> cmdData;
    public static List<String> brandList;
    public static List<String> obbetiaBrands = new ArrayList<>();
    private int brandCount;

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 1:
                loadBrandData();
                break;
            case 2:
                showBrands();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.before);
        brandRecycler = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        messageView = (TextView) findViewById(R.id.txt_msg);
        messageView.setText("首次加载,大约需要6秒,请稍后.");
    }

    @Override
    protected void initData() {
        handler.sendEmptyMessage(1);
        brandRecycler.setItemViewClickListener(new ItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int datas, String deviceTable) {
                Intent intent = new Intent(IrTvBrandActivity.this, IrSetpKnowTvActivity.class);
                intent.putExtra("type", deviceTable);
                intent.putExtra("deviceInfo", deviceInfo);
                startActivity(intent);
            }
        });
    }

    private void loadBrandData() {
        // Loads only when cmdData is empty. obbetiaBrands is cleared first so a reload does not
        // append duplicates.
        if (cmdData == null || cmdData.size() == 0) {
            showLoading(true);
            obbetiaBrands.clear();
            e.a((Context) this, (c_2) this);
            // The cmds callback posts message 2, and the brand callback does too when the command
            // data is already in, so the list appears once both have arrived.
            e.a((Context) this, (b_2) this);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private void showBrands() {
        showLoading(false);
        brandRecycler.setData(obbetiaBrands);
    }


    private void showLoading(boolean status) {
        if (status) {
            loadingLayout.setVisibility(View.VISIBLE);
            brandRecycler.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            brandRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void a(List<String> brandName, List<List<String>> brandCode) {
        System.out.println("loadBrand == ");
        // Falls back to the first code group. Every entry matching the fixed name overrides it,
        // with the last match winning, and adds that name to obbetiaBrands. brandName and
        // brandCode must align by index.
        brandList = brandCode.get(0);
        for (int i = 0; i < brandName.size(); i++) {
            String name = brandName.get(i);
            if ("创维".equals(name)) {
                brandList = brandCode.get(i);
                obbetiaBrands.add(name);
            }
        }
        brandCount = brandList.size();
        // If the command data is already in, refresh the list now that the brand names are filled.
        if (cmdData != null && cmdData.size() > 0) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void a(List<String> cmds) {
        System.out.println("loadCmdData == ");
        cmdData = cmds;
        handler.sendEmptyMessage(2);
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }
}
