/*
 * Runtime-visible class annotation through which older pages set layout and toolbar resources,
 * often through several alias members.
 */
package com.obbetia.zhikong.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面配置(旧版本页面使用)。资源id为-1表示未设置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityConfig {
    /**
     * BaseActivity uses layoutId, falling back to layout when layoutId is -1.
     */
    int layoutId() default -1;

    int layout() default -1;

    boolean fullScreen() default false;

    boolean immersive() default false;

    boolean disableEventBus() default false;

    boolean showToolbar() default false;

    boolean showTitleBar() default false;

    boolean showTitle() default false;

    boolean showBack() default false;

    boolean showBackIcon() default false;

    boolean showRightIcon() default false;

    int title() default -1;

    int titleId() default -1;

    int titleRes() default -1;

    int titleTextId() default -1;

    /**
     * leftIcon, backIcon, leftIconId and leftIconRes are read in that order and the first that is
     * not -1 wins, e.g. backIcon 5 and leftIconRes 7 give 5 when leftIcon is -1.
     */
    int leftIcon() default -1;

    int backIcon() default -1;

    int leftIconId() default -1;

    int leftIconRes() default -1;

    int leftTextId() default -1;

    int rightIcon() default -1;

    int rightIconId() default -1;

    int rightIconRes() default -1;

    int rightText() default -1;

    int rightTextId() default -1;

    int rightTextRes() default -1;
}
