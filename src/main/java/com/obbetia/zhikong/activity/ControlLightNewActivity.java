/*
 * Follows a finger dragged on a light-color marker image and logs how far it moved between
 * consecutive move events. The start fields are reset to the current point after each move, so
 * each logged value is the step since the previous event, not since the press.
 */
package com.obbetia.zhikong.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.util.DisplayUtil;
import com.obbetia.zhikong.util.LogUtil;

@ActivityInitParams(layoutId = R.layout.widget_select_light_color, hasDrawer = false, hasToolbar = true, rightTextRes = R.string.lab_save, leftIconRes = R.drawable.selector_back)
public class ControlLightNewActivity extends BaseActivity {
    private ImageView lightFlag;
    private int diameter;
    /**
     * Touch coordinates relative to the marker view. start holds the previous event's point and
     * current holds the latest one.
     */
    float startX=0,startY=0,currentX=0,currentY=0;

    @Override
    protected void handleUiMessage(Message message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        lightFlag = (ImageView) findViewById(R.id.img_light_flag);
    }

    @Override
    protected void initData() {
        // Marker size computed from 40 dp.
        diameter = DisplayUtil.dpToPx(this, 40);
        lightFlag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(diameter, diameter);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Coordinates are cast to int, which drops the fractions, before being
                        // stored in the float fields.
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentX = (int) event.getX();
                        currentY = (int) event.getY();
                        // Deltas are previous minus current, so they are positive when the finger
                        // moves left or up. For example, a down at x 40 followed by a move to 55
                        // gives sx = -15.
                        float sx = startX - currentX;
                        float sy = startY - currentY;
                        LogUtil.logError("ZM", "sx = " + sx);
                        LogUtil.logError("ZM", "sy = " + sy);
                        // Resetting the start here makes the next delta relative to this event.
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                }
                // Returning true consumes the down event, which is what lets the view keep
                // receiving the move events that follow.
                return true;
            }
        });
    }
}
