/*
 * Draws the theme's listDivider drawable as a strip below and a strip to the right of every
 * attached child, and reserves room for those strips in getItemOffsets. The drawing step runs for
 * all visible children alike. The offset step uses the span count and the adapter's item count to
 * drop the bottom or right space on the last row or column. The layout manager is read again on
 * every call, so the drawable is the only state kept.
 */
package com.obbetia.zhikong.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * RecyclerView分割线，包裹两种GridLayoutManager和StaggeredGridLayoutManager
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    //分割线
    private Drawable mDivider;
    //分割线构造函数
    public DividerItemDecoration(Context context){
        // ATTRS holds a single attribute, so index 0 is listDivider resolved against the context's
        // theme; the array is recycled only after the drawable is read.
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        mDivider = typedArray.getDrawable(0);
        //回收
        typedArray.recycle();
    }
    //属性集合
    private static  final int[] ATTRS = {android.R.attr.listDivider};

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // drawVertical paints the strip under each child and drawHorizontal the strip to its
        // right, despite the names.
        drawVertical(c,parent);
        drawHorizontal(c, parent);
    }

    //获取分割几列
    private int getSpanCount2(RecyclerView parent){
        //列
        int spanCount = -1;
        //获取布局管理器
        RecyclerView.LayoutManager LayoutManager = parent.getLayoutManager();
        //是否是网格视图
        if (LayoutManager  instanceof GridLayoutManager){
            //获取列数
            spanCount = ((GridLayoutManager) LayoutManager).getSpanCount();
        }else if(LayoutManager instanceof StaggeredGridLayoutManager){
            spanCount = ((StaggeredGridLayoutManager) LayoutManager).getSpanCount();
        }
        return spanCount;
    }
    /**
     * 绘制垂直分割线
     */
    public void drawVertical(Canvas canvas,RecyclerView parent){
        //1.获取子视图个数
        final int mCount = parent.getChildCount();

        //2.获取每个子视图，并绘制
        for (int i = 0;i < mCount;i ++){
            //i个子视图
            final  View child = parent.getChildAt(i);
            // The bottom strip spans from the child's left margin edge to past its right margin by
            // the divider width, so it meets the right strip at the corner. For example, with
            // right 100, margin 0 and a 2 px divider, it ends at x 102.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            //分割线左边位置
            final  int left = child.getLeft() - params.leftMargin;//子视图的左边 - 左边边距

            //分割线的右边
            final  int right = child.getRight() + params.rightMargin + mDivider.getIntrinsicWidth();

            //分割线顶边
            final int top = child.getBottom() + params.bottomMargin;

            //分割线底边
            final int bottom = top + mDivider.getIntrinsicHeight();

            //3.设置分割线边界
            mDivider.setBounds(left,top,right,bottom);
            //4.绘制
            mDivider.draw(canvas);
        }
    }

    /**
     * 绘制水平分割线
     */
    public void drawHorizontal(Canvas canvas, RecyclerView parent){
        final int childCount = parent.getChildCount();
        for (int i = 0; i<childCount;i++){
            final  View child = parent.getChildAt(i);
            // The right strip runs from the top margin edge to the bottom margin edge and is as
            // wide as the divider's intrinsic width.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;//子视图的右边 + 右边边距
            final int top = child.getTop() - params.topMargin;//子视图的顶部 - 顶部边距
            final  int bottom = child.getBottom() + params.bottomMargin;//子视图的底部 +底部边距
            final int right = left + mDivider.getIntrinsicWidth();//分割线左边 + 分割线宽度
            mDivider.setBounds(left,top,right,bottom);
            mDivider.draw(canvas);
        }
    }

    /**
     * 判断视图是否在最后一列
     */
    private boolean isLastColumn(RecyclerView parent,int pos,int spanCount,int childCount){
        //获取布局管理器
        RecyclerView.LayoutManager LayoutManager = parent.getLayoutManager();
        //网格视图
        if (LayoutManager instanceof GridLayoutManager){
            //是否是最后一列
            if ((pos+1) % spanCount == 0){
                return  true;
            }
        }else if( LayoutManager instanceof  StaggeredGridLayoutManager){
            // A vertical staggered grid uses the grid rule. A horizontal one treats the final
            // group as the last column: with 7 items and 3 spans, 7 % 3 = 1, so only position 6
            // qualifies. With 6 items the remainder is 0, so spanCount is used and positions 3 to
            // 5 qualify.
            int orientation = ((StaggeredGridLayoutManager)LayoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL){//瀑布流垂直滑动
                if ((pos+1) % spanCount == 0){
                    return true ;
                }
            }else{//瀑布流水平滑动
                //为最后一列处理
                //childCount  - childCount % spanCount 最后一列第一个视图的视图序号
                if (pos >= childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount)){
                    return true;
                }

            }
        }
        return false;

    }

    /**
     * 判断视图是否在最后一行
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount){
        //获取布局管理器
        RecyclerView.LayoutManager LayoutManager = parent.getLayoutManager();
        //网格视图
        if (LayoutManager instanceof GridLayoutManager){
            // The last row is the final partial or full group; 7 items in 3 spans gives pos >= 6,
            // and 6 items gives pos >= 3.
            if (pos  >= childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount)){
                return true;
            }
        }else if (LayoutManager instanceof StaggeredGridLayoutManager){
            //获取瀑布流布局样式
            int orientation = ((StaggeredGridLayoutManager) LayoutManager).getOrientation();
            if(orientation == StaggeredGridLayoutManager.VERTICAL){//瀑布流垂直样式
                if (pos >= childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount)){
                    return true;
                }
            }else{
                // In a horizontal staggered grid, rows run across spans, so the column rule of the
                // grid case marks the last row.
                if((pos+1) % spanCount == 0){
                   return true;
                }
            }
        }
        return false;

    }
     /**
      * 需要设置分割线间距
      * @param itemPosition 视图位置
      */
     @Override
     public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
     //判断是否为最后一行
        int spanCount = getSpanCount2(parent);//获取列数
        //子视图总数
        int childCount = parent.getAdapter().getItemCount();
        // Counts come from the adapter, not from the attached children. The last-row test runs
        // first, so an item in both the last row and the last column keeps its right offset and
        // loses only the bottom. Last-column items keep only the bottom offset, and all others get
        // both.
        if (isLastRow(parent,itemPosition,spanCount,childCount)){
            //不需要绘制底部分割线
            outRect.set(0,0, mDivider.getIntrinsicWidth(),0);
            //判断是否为最后一列
        }else if(isLastColumn(parent,itemPosition,spanCount,childCount)) {
            //不需要绘制分割线
            outRect.set(0,0, 0,mDivider.getIntrinsicHeight());
        }else{
            //全部绘制
            outRect.set(0,0, mDivider.getIntrinsicWidth(),mDivider.getIntrinsicHeight());
        }

     }
}
