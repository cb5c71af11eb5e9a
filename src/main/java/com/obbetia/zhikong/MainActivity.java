/*
 * Main screen: it swaps one fragment container as the bottom-bar selection changes. It also holds
 * process-wide static state read elsewhere, namely device and scene lists, the allowed device ids
 * and an encoded gateway key. onCreate marks the app initialized, starts MainService, builds the
 * gateway key and broadcasts a finish action. Back is handed to the community or shopping fragment
 * when one of them is current; otherwise it closes the drawer or needs a second press within 1.5
 * seconds to finish.
 */
package com.obbetia.zhikong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.p2p.common.MainService;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.BaseFragment;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.base.ModuleFactory;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CnSceneData;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.SelectListener;
import com.obbetia.zhikong.push.PushMessageHandler;
import com.obbetia.zhikong.fragment.CommunityFragment;
import com.obbetia.zhikong.fragment.ShoppingFragment;
import com.obbetia.zhikong.util.ByteEncoder;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MyBottomBar;

import java.util.ArrayList;

/**
 * 主页面,通过底部导航切换Fragment
 */
@ActivityInitParams(layoutId = R.layout.activity_main, hasDrawer = true, hasToolbar = false)
public class MainActivity extends BaseActivity {

    /**
     * These statics outlive any single activity instance; onDestroy clears only the fragment
     * modules and leaves these values as they are.
     */
    public static boolean isLoggedIn;
    public static boolean isForeground = false;
    public static ArrayList<CnDeviceInfo> deviceList = new ArrayList<CnDeviceInfo>();
    public static boolean isActivityActive = false;
    public static ArrayList<CnSceneData> sceneList = new ArrayList<CnSceneData>();
    public static ArrayList<CnSceneData> localScenes = new ArrayList<CnSceneData>();
    public static ArrayList<CnSceneData> remoteScenes = new ArrayList<CnSceneData>();
    //允许的设备列表
    public static long[] allowedIds = new long[0];
    //网关Key,需要buildGatewayKey()方法得到,
    public static String gatewayKey = "";

    private MyBottomBar bottomBar;
    /**
     * The start value 0 means the first Back press always shows the exit hint.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any code that runs inside super.onCreate already sees them
        // set.
        MyApplication.initialized = true;
        isActivityActive = true;
        startService(new Intent(this, MainService.class));
        super.onCreate(savedInstanceState);
        buildGatewayKey();  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        sendFinishBroadcast();
    }

    @Override
    protected void initViews() {
        bottomBar = (MyBottomBar) findViewById(R.id.bottom_bar);
    }

    @Override
    protected void initData() {
        // Each selection replaces the content with the module ModuleFactory returns for that
        // index.
        bottomBar.setMyBottomBarChangeListener(new SelectListener() {
            @Override
            public void onSelected(int index) {
                handleSubscribeEvent(ModuleFactory.getModule(index));
            }
        });
        // Fired after the listener is attached, so the first tab's module is shown through the
        // same replace path.
        bottomBar.setCheck(0);
        PushMessageHandler.loadHome(true,null);

    }

    private void handleSubscribeEvent(BaseFragment module) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment the container holds, so only one module is attached at
        // a time. The transaction is not added to the back stack, so Back never returns to a
        // previous tab.
        transaction.replace(R.id.home_framelayout_content, module);
        transaction.commit();
    }
    /**
     * Joins the family id and gateway snid with "##", e.g. 12 and A1 give "12##A1", then replaces
     * that with ByteEncoder's encoding of its UTF-8 bytes. If encoding throws, the plain joined
     * string is kept.
     */
    public static void buildGatewayKey(){
        gatewayKey = UserBeanUtil.getCurrentFamilyId()+"##"+UserBeanUtil.getGatewaySnid();
        try {
            gatewayKey = new ByteEncoder().encode(gatewayKey.getBytes("UTF8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On these two tabs the fragment gets the key while handle stays true, so Back never
            // finishes the activity from there.
            if(ModuleFactory.getCurrentModule() instanceof CommunityFragment ||
                    ModuleFactory.getCurrentModule() instanceof ShoppingFragment){
                ModuleFactory.getCurrentModule().onKeyDown(keyCode,event);
            }else{
                DrawerLayout drawerLayout = getDrawerLayout();
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    long now = System.currentTimeMillis();
                    // A press 1500 ms or more after the last hint shows the hint again and
                    // restarts the window. For example, presses at t and t+1200 ms finish the
                    // activity, while presses at t and t+1600 ms show the hint twice.
                    if (now - lastBackPressTime >= 1500) {
                        lastBackPressTime = now;
                        ToastUtils.showToast("在按一次退出应用!");
                    } else {
                        finish();
                    }
                }
            }
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    /**
     * 根据UID判断用户是否允许操作该设备
     * */
    public static boolean isDeviceAllowed(long uid) {
        // A user whose state in the current family is 1 may operate any device. Anyone else may
        // operate only the UIDs in allowedIds, and a null or empty list allows none.
        boolean allowed = false;
        // User inside family.
        if(UserBeanUtil.getUserInFamilyState(""+UserBeanUtil.getCurrentFamilyId()) == 1) {
            allowed = true;
        } else if(MainActivity.allowedIds != null && MainActivity.allowedIds.length > 0){
            try {
                long id = uid;
                for (long allowedId : MainActivity.allowedIds) {
                    if (allowedId == id) {
                        allowed = true;
                        break;
                    }
                }
            } catch (Exception e) {
                allowed = false;
            }
        }
        return allowed;
    }

    public void sendFinishBroadcast(){
        Intent intent = new Intent("action.base.finish");
        sendBroadcast(intent);
    }

    /**
     * Messages passed to this handler are ignored.
     */
    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        ModuleFactory.clearModules();
        super.onDestroy();
    }
}
