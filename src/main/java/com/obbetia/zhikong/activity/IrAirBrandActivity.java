/*
 * Shows a brand list built from two callbacks this activity implements, and opens
 * IrSetpKnowTvActivity for the tapped brand. initData posts message 1. loadBrands then either
 * calls e.a twice, passing this object once as c_2 and once as b_2, or, when cmdDataList already
 * holds data from an earlier visit, posts message 2 at once. The brand callback keeps only names
 * equal to one literal and picks that entry's model list; the command-data callback stores its
 * list. Both results go into static fields that outlive the activity, and message 2 hides the
 * loading view and shows brandNames.
 */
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

@ActivityInitParams(layoutId = R.layout.activity_ir_brand, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_select_brand, leftIconRes = R.drawable.icon_back)
public class IrAirBrandActivity extends BaseActivity implements b_2, c_2 {
    /**
     * Static cache: once it has entries, later visits skip the e.a calls and show brandNames as it
     * stands.
     */
    public static List<String> cmdDataList;
    public static List<String> brandModels;
    /**
     * Static, so it outlives this activity. loadBrands clears it before each reload because the
     * brand callback appends to it.
     */
    public static List<String> brandNames = new ArrayList<>();
    private String type = "";
    private LinearLayout loadingLayout;
    private NormalRecyclerView brandRecycler;
    private int brandCount;
    private DeviceInfo deviceInfo;
    private TextView loadingText;
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 1:
                loadBrands();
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
        loadingText = (TextView) findViewById(R.id.txt_msg);
        loadingText.setText("首次加载,大约需要6秒,请稍后.");
    }

    @Override
    protected void initData() {
        handler.sendEmptyMessage(1);
        brandRecycler.setItemViewClickListener(new ItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int position, String brand) {
                // The tapped brand is passed on under the "type" key, together with the deviceInfo
                // this screen received.
                Intent intent = new Intent(IrAirBrandActivity.this, IrSetpKnowTvActivity.class);
                intent.putExtra("type", brand);
                intent.putExtra("deviceInfo", deviceInfo);
                startActivity(intent);
            }
        });
    }

    private void loadBrands() {
            // Null or empty cached command data triggers a new load, and the static brandNames is
            // rebuilt by the brand callback.
            if (cmdDataList == null || cmdDataList.size() == 0) {
                setLoading(true);
                /**先清空*/
                brandNames.clear();
                e.a((Context) this, (c_2) this);
                e.a((Context) this, (b_2) this);
            } else {
                handler.sendEmptyMessage(2);
            }
    }

    private void showBrands() {
            setLoading(false);
            brandRecycler.setData(brandNames);
    }

    private void setLoading(boolean flag) {
        if (flag) {
            loadingLayout.setVisibility(View.VISIBLE);
            brandRecycler.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            brandRecycler.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void leftIconClick(View view) {
        finish();
    }

    @Override
    public void a(List<String> brandNamesData, List<List<String>> brandModelsData) {
        System.out.println("loadBrand == ");
        // Starts with the first model list as a fallback; each name equal to the literal replaces
        // it with the list at the same index and adds that name. For example, names [A, literal,
        // B] give brandNames [literal] and the models at index 1; with no match, brandNames stays
        // empty and the first list is kept.
        brandModels = brandModelsData.get(0);
        for (int i = 0; i < brandNamesData.size(); i++) {
            String model = brandNamesData.get(i);
            if ("创维".equals(model)) {
                brandModels = brandModelsData.get(i);
                brandNames.add(model);
            }
        }
        brandCount = brandModels.size();
        // If the command data is already in, refresh the list now that the brand names are filled.
        if (cmdDataList != null && cmdDataList.size() > 0) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void a(List<String> networkCmdData) {
        System.out.println("loadCmdData == ");
        cmdDataList = networkCmdData;
        // This callback always posts message 2, so whichever callback runs last, the list is
        // redrawn after both have run.
        handler.sendEmptyMessage(2);
    }
}
