/*
 * Runtime-visible class annotation read by BaseActivity.onCreate to set the layout, toolbar and
 * drawer.
 */
package com.obbetia.zhikong.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面初始化参数: 布局、抽屉、标题栏。资源id为-1表示未设置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityInitParams {
    /**
     * No default, so every annotated page must give a layout.
     */
    int layoutId();

    boolean hasDrawer() default false;

    boolean hasToolbar() default false;

    int titleRes() default -1;

    int leftIconRes() default -1;

    int rightIconRes() default -1;

    int rightTextRes() default -1;
}
