/*
 * Lists SenceInfo scenes by name. Tapping the name text calls the inherited item-click listener
 * with the position and the SenceInfo, and nothing happens when no listener is set.
 */
package com.obbetia.zhikong.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.eltezo.zllctl.SenceInfo;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;

import java.util.List;

public class HomeSceneAdapter extends BaseAdapter<SenceInfo> {

    public HomeSceneAdapter(Context context, int layoutId, List<SenceInfo> datas) {
        super(context, layoutId, datas);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void convert(BaseViewHolder holder, final SenceInfo bean, final int position) {

        TextView txt_scene_name = holder.getTextView(R.id.txt_scene_name);
        txt_scene_name.setText(bean.getSenceName());
        // The listener sits on the name TextView rather than on a root layout, and it is replaced
        // on each bind so it carries this row's position and bean.
        txt_scene_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, bean);
                }
            }
        });


    }
}
