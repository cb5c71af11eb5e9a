/*
 * Lists the two appliance types offered here and opens the matching screen for the tapped one. The
 * choice goes by row position, so the order of the labels in initData must stay in step with the
 * branches in the click listener: position 0 opens IRTvMatchActivity and position 1 opens
 * IRAirMatchActivity.
 */
package com.obbetia.zhikong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;

@ActivityInitParams(layoutId = R.layout.activity_ir_select_electric, hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_select_electric, leftIconRes = R.drawable.selector_back)
public class IrSelectElectricActivity extends BaseActivity {
    /**
     * In the same order as the labels: TV first, then air conditioner.
     */
    public static int deviceTypeIcons[] = {R.drawable.icon_device_type_tv, R
            .drawable.icon_device_type_air};
    private NormalRecyclerView typeRecycler;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        typeRecycler = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
    }

    @Override
    protected void initData() {

        ArrayList<String> strings = new ArrayList<>();
        // The TV label goes first and the air-conditioner label second, matching the positions the
        // click listener checks.
        strings.add("电视");
        strings.add("空调");

        typeRecycler.setData(strings);

        typeRecycler.setItemViewClickListener(new ItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int position, String item) {
                // Any other position does nothing.
                if (position == 1) {
                    Intent intent = new Intent(IrSelectElectricActivity.this, IRAirMatchActivity.class);
                    startActivity(intent);
                } else if (position == 0) {
                    Intent intent = new Intent(IrSelectElectricActivity.this, IRTvMatchActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void leftIconClick(View view) {
        finish();
    }
}
