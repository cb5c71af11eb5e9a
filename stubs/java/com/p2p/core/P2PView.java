package com.p2p.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the P2P camera SDK's video view. The stand-in cameras send no picture, so it is a
 * black view that keeps the size its layout gives it. type and scale are the picture's kind and
 * scale from the last accepted call.
 */
public class P2PView extends View {

    public static int type;
    public static int scale;

    public P2PView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public P2PView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Full screen and half screen change nothing here: the activity hides its other views.
     */
    public void fullScreen() {
        requestLayout();
    }

    public void halfScreen() {
        requestLayout();
    }

    /**
     * Asks for the picture of the connected call or playback to be shown.
     */
    public void sendStartBrod() {
        P2PHandler.getInstance().showVideo();
    }
}
