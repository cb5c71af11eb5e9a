/*
 * Renders CnSceneData scenes as rows with a name, an icon chosen from the scene name, and an
 * optional add icon toggled by showAdd. Taps on the row and taps on the add icon both reach the
 * same item-click listener with identical position and bean, so the listener must tell them apart
 * by the clicked View.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.CnSceneData;

import java.util.List;

public class AllSceneAdapter extends BaseAdapter<CnSceneData> {
    /**
     * Visibility flag for the add icon: 1 shows it and any other value hides it. Rows are hidden
     * by default.
     */
    private int showAdd = 0;

    public AllSceneAdapter(Context context, int layoutId, List<CnSceneData> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Read only inside convert, so the new value affects rows as they are next bound, not rows
     * already drawn.
     */
    public void setShowAdd(int showAdd) {
        this.showAdd = showAdd;
    }

    @Override
    public void convert(BaseViewHolder holder, final CnSceneData bean, final int position) {


        TextView txt_scene_name = holder.getTextView(R.id.txt_scene_name);
        txt_scene_name.setText(bean.getSceneName());

        ImageView img_bg = holder.getImageView(R.id.img_bg);

        String sceneName = bean.getSceneName();

        // Four exact scene names each get their own drawable. Any other name, including a null or
        // empty one, falls back to icon_sc. Matching is exact, so a name with extra whitespace
        // also gets icon_sc.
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

        RelativeLayout root = (RelativeLayout) holder.getView(R.id.root);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(v,position,bean);
                }
            }
        });

        // Gets the same callback as the root. The listener distinguishes the two by the View
        // argument, and once the icon is GONE it receives no taps.
        ImageView img_add = holder.getImageView(R.id.img_add);
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(v,position,bean);
                }
            }
        });

        // Set on every bind so a reused holder does not keep an earlier item's visibility.
        if (showAdd == 1) {
            img_add.setVisibility(View.VISIBLE);
        } else {
            img_add.setVisibility(View.GONE);
        }


    }

}
