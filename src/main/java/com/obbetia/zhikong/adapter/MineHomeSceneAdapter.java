/*
 * Binds CnSceneData scenes to tiles with a name, a background icon that depends on the name, and a
 * removal icon shown only when showRemove is 1. Taps on the background image and on the removal
 * icon call the same item-click listener with the same position and bean, so the receiver
 * separates them by the View passed in.
 */
package com.obbetia.zhikong.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CnSceneData;

import java.util.List;

public class MineHomeSceneAdapter extends BaseAdapter<CnSceneData> {
    /**
     * A value of 1 shows the removal icon on each bound row; 0 or any other value hides it.
     */
    private int showRemove = 0;

    public MineHomeSceneAdapter(Context context, int layoutId, List<CnSceneData> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Read during convert, so a change shows up only as rows are next bound.
     */
    public void setShowRemove(int showRemove) {
        this.showRemove = showRemove;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void convert(BaseViewHolder holder, final CnSceneData bean, final int position) {

        TextView txt_scene_name = holder.getTextView(R.id.txt_scene_name);

        ImageView img_bg = holder.getImageView(R.id.img_bg);

        String sceneName = bean.getSceneName();

        // Uses the same name-to-icon mapping as AllSceneAdapter: four exact names get dedicated
        // drawables, and any other name, including a null or empty one, gets icon_sc.
        if (!TextUtils.isEmpty(sceneName)) {
            if ("回家".equals(sceneName)) {
                img_bg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_bh));
            } else if ("离家".equals(sceneName)) {
                img_bg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_lh));
            } else if ("起床".equals(sceneName)) {
                img_bg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_gu));
            } else if ("上班".equals(sceneName)) {
                img_bg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_gw));
            } else {
                img_bg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sc));
            }
        } else {
            img_bg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sc));
        }

        txt_scene_name.setText(bean.getSceneName());
        // The background image, not the name text, is the tap target for the scene itself.
        img_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, bean);
                }
            }
        });

        ImageView img_remove = holder.getImageView(R.id.img_remove);

        img_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, bean);
                }
            }
        });

        // Reset on every bind so a reused holder cannot keep a removal icon shown for an earlier
        // item.
        if (showRemove == 1) {
            img_remove.setVisibility(View.VISIBLE);
        } else {
            img_remove.setVisibility(View.GONE);
        }

    }
}
