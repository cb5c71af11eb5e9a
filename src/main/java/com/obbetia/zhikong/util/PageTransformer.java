/*
 * At position 0.5 a page shows at scale 0.85 and alpha 0.75; pages more than one page away are
 * hidden.
 */
package com.obbetia.zhikong.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 引导页切换效果: 离开中间的页面渐隐并缩小
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else {
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1 - Math.abs(position) / 2);
        }
    }
}
