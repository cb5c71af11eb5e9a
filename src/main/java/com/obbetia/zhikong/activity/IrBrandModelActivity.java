/*
 * initData posts message 1, which shows the loading view and calls e.a with this activity as its d
 * callback. The callback's first list becomes the displayed rows, and the map is only read to log
 * one entry's size. No click listener is set on the rows, so they are for display only.
 */
package com.obbetia.zhikong.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.eltezo.a.b.d;
import com.eltezo.a.b.e;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows a loading view while brand data is requested. The callback stores the model names, then
 * message 2 ends loading and lists them.
 */
@ActivityInitParams(layoutId = R.layout.activity_ir_brand_model, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_select_brand_model, leftIconRes = R.drawable.icon_back)
public class IrBrandModelActivity extends BaseActivity implements d {
    private String brandName = "";
    private LinearLayout loadingLayout;
    private NormalRecyclerView recycler;
    private List<List<String>> modelLists = new ArrayList<>();
    /**
     * Replaced as a whole by the callback's list rather than filled in place.
     */
    private List<String> brandNames = new ArrayList<>();

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 1:
                loadBrandModels();
                break;
            case 2:
                showBrandModels();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        brandName = getIntent().getStringExtra("type");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.before);
        recycler = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
    }

    @Override
    protected void initData() {
        handler.sendEmptyMessage(1);
    }

    private void loadBrandModels() {
        setLoading(true);
        e.a(this, this);
    }

    private void showBrandModels() {
        setLoading(false);
        recycler.setData(brandNames);
    }

    private void setLoading(boolean flag) {
        if (flag) {
            loadingLayout.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void leftIconClick(View view) {
        // Runs the base class's handling before finishing.
        super.leftIconClick(view);
        finish();
    }

    @Override
    public void a(List<String> combinedRemoteList, Map<String, List<List<String>>> map) {
        this.brandNames = combinedRemoteList;
        // Reads the "allTypeList" entry only for this log line; nothing else here uses the map.
        System.out.println("mBrandNameIsModelList = " + map.get("allTypeList").size());
        handler.sendEmptyMessage(2);


    }
}
