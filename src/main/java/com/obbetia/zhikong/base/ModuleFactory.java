/*
 * Static cache of home-tab fragments keyed by index that also tracks the last one returned; the
 * cache lives as long as the class, so clearModules is the way to drop it.
 */
package com.obbetia.zhikong.base;

import android.util.SparseArray;

import com.obbetia.zhikong.fragment.CommunityFragment;
import com.obbetia.zhikong.fragment.DevicesFragment;
import com.obbetia.zhikong.fragment.MineFragment;
import com.obbetia.zhikong.fragment.ShoppingFragment;

/**
 * 主页底部导航对应的模块: 0 设备, 1 商城, 2 社区, 3 我的。模块创建一次后复用
 */
public class ModuleFactory {

    private static SparseArray<BaseFragment> modules = new SparseArray<>();
    private static BaseFragment currentModule;

    public static BaseFragment getModule(int index) {
        BaseFragment module = modules.get(index);
        if (module == null) {
            switch (index) {
                case 0:
                    module = new DevicesFragment();
                    break;
                case 1:
                    module = new ShoppingFragment();
                    break;
                case 2:
                    module = new CommunityFragment();
                    break;
                // Any index other than 0 to 2 gets a MineFragment cached under that index, e.g. 5
                // creates a second one separate from 3.
                default:
                    module = new MineFragment();
                    break;
            }
            modules.put(index, module);
        }
        // Set on cached hits too, so it always names the last requested module.
        currentModule = module;
        return module;
    }

    public static BaseFragment getCurrentModule() {
        return currentModule;
    }

    public static void clearModules() {
        modules.clear();
        currentModule = null;
    }
}
