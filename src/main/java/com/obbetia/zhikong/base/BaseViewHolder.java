/*
 * Row holder that looks up child views by id once and caches them in a SparseArray, with typed
 * getters that cast the result.
 */
package com.obbetia.zhikong.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 列表项的ViewHolder, 按id缓存子View
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A missing id caches null, which the next call treats as a miss and searches again.
            views.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        // Throws ClassCastException if the view is another type.
        return (TextView) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    public RelativeLayout getRelativeLayout(int id) {
        return (RelativeLayout) getView(id);
    }
}
