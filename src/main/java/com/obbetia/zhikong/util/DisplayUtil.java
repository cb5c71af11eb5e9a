/*
 * Converts dp to pixels by the screen density, rounding half up: 10 dp at density 1.5 gives 15 px.
 */
package com.obbetia.zhikong.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to pixels, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
