/*
 * Binds FmMember rows to a round avatar and a name label, with a special "add" entry that shows a
 * fixed icon. Other avatars load through Fresco from ApiClient.baseUrlWithSlash plus the member's
 * head image path, over a placeholder color. Taps on the avatar go to itemClickListener with the
 * row's position and member.
 */
package com.obbetia.zhikong.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.base.BaseViewHolder;
import com.obbetia.zhikong.bean.FmMember;
import com.obbetia.zhikong.network.ApiClient;

import java.util.List;

public class MemberAdapter extends BaseAdapter<FmMember> {
    /**
     * Five placeholder colors picked by position % 5, so rows 0 and 5 share a color.
     */
    private int[] bgColors = new int[]{R.color.member_list_bg1,R.color.member_list_bg2,R.color.member_list_bg3,R.color.member_list_bg4,R.color.member_list_bg5};
    public MemberAdapter(Context context, int layoutId, List<FmMember> datas) {
        super(context, layoutId, datas);
    }



    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void convert(final BaseViewHolder holder, final FmMember memberInfo, final int position) {
        SimpleDraweeView img = (SimpleDraweeView)holder.getImageView(R.id.img_head);
        TextView txNikeName = holder.getTextView(R.id.name);
        // A state of 1 shows a fixed label in place of the member's name.
        if(memberInfo.getState() == 1){
            txNikeName.setText("家主");
        }else{
            txNikeName.setText(memberInfo.getName());
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(v,position,memberInfo);
                }
            }

        });
        // The null check comes first, so a member without a type falls through to the avatar
        // branch. The add entry gets a white placeholder with no fade.
        if(memberInfo.getType()!= null && memberInfo.getType().equals("add")){


            img.setHierarchy(buildHierarchy(R.color.white_ff, 0));
            img.setActualImageResource(R.drawable.icon_add_member);

        }else{
            img.setHierarchy(buildHierarchy(bgColors[position % 5], 1000));
            // The base URL is prepended only when a head image path exists; otherwise an empty
            // string is parsed.
            String url = memberInfo.getHeadImg() == null ? "" : ApiClient.baseUrlWithSlash+memberInfo.getHeadImg() ;
            Uri uri = Uri.parse(url);
            img.setImageURI(uri);

         }

    }

    /**
     * 根据占位图 和渐变幅度构造hierarchy
     * @param fadeTime 渐变幅度
     */
    public GenericDraweeHierarchy buildHierarchy(int colorId, int fadeTime) {

        // Circle rounding with colorId as the placeholder drawable and fadeTime as the fade
        // duration in milliseconds.
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setRoundingParams(RoundingParams.asCircle())
                .setPlaceholderImage(colorId)
                .setFadeDuration(fadeTime)
                .build();
    }
}
