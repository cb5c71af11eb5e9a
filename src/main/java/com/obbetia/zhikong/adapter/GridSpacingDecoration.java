/*
 * Adds spacing around grid items; nothing is drawn. Each item's column comes from its adapter
 * position and the fixed spanCount, and one of five SpacingMode rules sets the offsets. Only the
 * fields each mode assigns are changed in outRect.
 */
package com.obbetia.zhikong.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public enum SpacingMode {
        ALL,
        HEIGHT,
        WIDTH,
        EDGA,
        RIGHT_BOTTOM
    }

    private int spanCount;

    private int spacing;

    private SpacingMode spacingMode = SpacingMode.ALL;

    public GridSpacingDecoration(int spanCount, int spacing, SpacingMode spacingMode) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.spacingMode = spacingMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The column formula assumes each item takes one span and items fill spans in order.
        int pos = parent.getChildAdapterPosition(view);
        int column = pos % spanCount;// 计算这个child 处于第几列

        if (spacingMode == SpacingMode.ALL) {
            // 如果是四周都有间隙

            outRect.left = spacing - column * spacing / spanCount;

            outRect.right = (column + 1) * spacing / spanCount;

            if (pos < spanCount) { // top edge
                outRect.top = spacing;
            }

            outRect.bottom = spacing; // item bottom

        } else if (spacingMode == SpacingMode.HEIGHT) {
            // 上下有间隙

            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            if (pos >= spanCount) {
                outRect.top = spacing;
            }

        } else if (spacingMode == SpacingMode.EDGA) {
            // 边缘有间隙

            outRect.left = spacing - column * spacing / spanCount;

            outRect.right = (column + 1) * spacing / spanCount;

            outRect.bottom = spacing;

        } else if (spacingMode == SpacingMode.WIDTH) {
            // 左右有间隙

            outRect.left = spacing - column * spacing / spanCount;

            outRect.right = (column + 1) * spacing / spanCount;

            outRect.bottom = spacing;
        } else if(spacingMode == SpacingMode.RIGHT_BOTTOM){
            // 右边和下边间隙

            outRect.left= 0;

            outRect.right = 0;

            outRect.bottom = spacing;
        }
    }

}
