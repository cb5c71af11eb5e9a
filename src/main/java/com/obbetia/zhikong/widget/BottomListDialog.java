/*
 * Shows a full-width dialog containing a RecyclerView list supplied by the caller, with an
 * optional title and an optional cancel button. The constructor only stores the activity and
 * adapter. showBottomList builds the view, wires the list and window, and shows the dialog, so it
 * must run before setCancelVisible has any effect.
 */
package com.obbetia.zhikong.widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;

public class BottomListDialog extends Dialog {

    private Button cancelButton;
    private Activity activity;
    /**
     * Given once at construction and attached to a new RecyclerView on every showBottomList call.
     */
    private RecyclerView.Adapter adapter;

    private TextView titleView;

    public BottomListDialog(Activity context, int theme,RecyclerView.Adapter adapter) {
        super(context, theme);
        this.activity = context;
        this.adapter = adapter;

    }

    /**
     * Each call inflates a fresh layout and replaces the content view. A null or empty title or
     * cancel text leaves that view at the layout's default visibility. The click listener is
     * attached only when cancel text is given.
     */
    public void showBottomList(String title, String cancel, View.OnClickListener listener) {

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_list,null);

        //设置Content布局
        setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(title)) {
            titleView = (TextView) view.findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        cancelButton = (Button) view.findViewById(R.id.cancel_takeapicture);
        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancel);
            cancelButton.setOnClickListener(listener);
        }

        RecyclerView normalRecyclerView = (RecyclerView) view.findViewById(R.id.normal_recyclerview);
        normalRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        normalRecyclerView.setAdapter(adapter);

        //获得窗体对象
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialog_animate);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The vertical offset is the full display height, read from the activity's window manager.
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.FILL_PARENT;
        //设置窗口高度为包裹内容
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗体
        this.onWindowAttributesChanged(wl);
        this.show();

    }


    /**
     * Does nothing until showBottomList has looked up the cancel button.
     */
    public void setCancelVisible(boolean visible) {
        if (null != cancelButton) {
            cancelButton.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }



}
