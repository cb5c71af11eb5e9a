/*
 * Starts several screens directly with Robolectric and checks what they show and what they start.
 * These are the QR code screen in its about and family modes, the camera-add chooser, the
 * community and shopping web pages, the share targets and the test screen's server calls. The web
 * screens share one back rule: back steps through the web view's history while it can go back, and
 * it closes the screen once it can't. Screens that need a signed-in user are reached by seeding
 * the backend and logging in first, and each asynchronous result is awaited with waitUntil or a
 * toast wait.
 */
package com.obbetia.zhikong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.widget.MyToolBar;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens written against the other version's base contract (@ActivityConfig), started with
 * their intents.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest extends AppTestSupport {

    /**
     * Casts the custom toolbar so its title text can be read; the cast fails on a screen whose
     * mytoolbar view has another type.
     */
    private static MyToolBar toolbar(Activity activity) {
        return (MyToolBar) activity.findViewById(R.id.mytoolbar);
    }

    @Test
    public void qrCodeScreenRunsItsHooksAndItsHandlerMessageDrawsTheFamilyCode() {
        // Without a mode extra, the screen shows the about-us code with the app name as its title
        // and no save button.
        QRCodeActivity about = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        assertEquals(about.getString(R.string.mine_about_us_wx), toolbar(about).getTitleText());
        assertEquals(about.getString(R.string.app_name), text(about.getWindow().getDecorView(), R.id.title01));
        assertEquals(View.GONE, about.findViewById(R.id.btn_save).getVisibility());

        // The family id and name are set before the mode 1 screen starts, because that screen
        // shows them when it draws the family code.
        UserBeanUtil.setCurrentFamilyId(7);
        UserBeanUtil.setCurrentFamilyName("新家");
        QRCodeActivity family = Robolectric.buildActivity(QRCodeActivity.class,
                new Intent().putExtra("mode", 1)).setup().get();
        // The family code comes from a handler message, so the main looper is run 200 ms ahead
        // before the title is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("新家", text(family.getWindow().getDecorView(), R.id.title01));
        family.findViewById(R.id.btn_save).performClick();
        assertEquals(family.getString(R.string.family_code_save_success), ShadowToast.getTextOfLatestToast());

        // The toolbar's back icon finishes the screen.
        family.findViewById(R.id.img_toolbar_left_root).performClick();
        assertTrue(family.isFinishing());
    }

    @Test
    public void selectCameraAddShowsItsAnnotatedTitleAndTheWiredWayOpensCameraAdd() {
        SelectCameraAddActivity select = Robolectric.buildActivity(SelectCameraAddActivity.class).setup().get();
        assertEquals(select.getString(R.string.lab_camera_add_select), toolbar(select).getTitleText());
        assertEquals(View.VISIBLE, select.findViewById(R.id.img_toolbar_left_root).getVisibility());

        // The wired option starts camera adding with justAdd set to true.
        select.findViewById(R.id.img_eth_add).performClick();
        Intent started = shadowOf(select).getNextStartedActivity();
        assertEquals(CameraAddActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("justAdd", false));
    }

    @Test
    public void communityLoadsItsPageFromTheBackendAndBackWalksHistoryThenCloses() {
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        // The page loads after a posted step, hence the 200 ms of looper time; its URL begins with
        // the backend's login path and a username parameter.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ShadowWebView web = shadowOf((WebView) community.findViewById(R.id.my_web));
        assertTrue(web.getLastLoadedUrl().startsWith(ApiClient.baseUrl + "/community/mobileLogin?username="));

        // Two history entries give the web view exactly one step back: the first back key calls
        // goBack and keeps the screen, and the second, with no history left, finishes it.
        web.pushEntryToHistory("a");
        web.pushEntryToHistory("b");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        community.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(community.isFinishing());
        community.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(community.isFinishing());
    }

    /** The shopping screen, started by itself for a new user with a family, once logged in. */
    private ShoppingActivity shoppingOf(String phone, String name, long gateway) {
        // Each caller passes its own phone, name and gateway. The screen is built only after login
        // reaches the main screen, so it runs as a signed-in user.
        long user = backend.addUser(phone, "123456", name);
        backend.addGateway(gateway, "gw");
        backend.addFamily(user, "家", gateway);
        nextActivity(loginWithCode(phone), MainActivity.class);
        return Robolectric.buildActivity(ShoppingActivity.class).setup().get();
    }

    @Test
    public void shoppingLoadsFromTheBackendFetchesTheShopsAndTheBackIconWalksHistoryThenCloses() throws Exception {
        ShoppingActivity shopping = shoppingOf("13900000005", "王五", 50);
        final ShadowWebView web = shadowOf((WebView) shopping.findViewById(R.id.my_web));
        // The first page loaded is the backend's websites endpoint.
        assertEquals(ApiClient.baseUrl + "/v1/api/websites", web.getLastLoadedUrl());

        // Shop 1 loads the JD shop page once the asynchronous lookup returns; fetch then checks
        // that the backend serves that page with status 200.
        shopping.fetchShopUrls(1);
        waitUntil("the JD shop page", new Condition() {
            @Override
            public boolean holds() {
                return (ApiClient.baseUrl + "/shop/jd").equals(web.getLastLoadedUrl());
            }
        });
        assertTrue(fetch(web.getLastLoadedUrl()).startsWith("200 "));

        web.pushEntryToHistory("a");
        web.pushEntryToHistory("b");
        // The toolbar's back icon follows the same history rule as the community screen's back
        // key.
        shopping.findViewById(R.id.img_toolbar_left_root).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(shopping.isFinishing());
        shopping.findViewById(R.id.img_toolbar_left_root).performClick();
        assertTrue(shopping.isFinishing());
    }

    @Test
    public void shoppingOpensTheTmallShopWhenAskedForIt() {
        ShoppingActivity shopping = shoppingOf("13900000006", "赵六", 51);
        final ShadowWebView web = shadowOf((WebView) shopping.findViewById(R.id.my_web));
        // Shop 2 loads the Tmall page.
        shopping.fetchShopUrls(2);
        waitUntil("the Tmall shop page", new Condition() {
            @Override
            public boolean holds() {
                return (ApiClient.baseUrl + "/shop/tmall").equals(web.getLastLoadedUrl());
            }
        });
    }

    @Test
    public void eachShareTargetGoesToTheWeChatOrQqStandInWithThePage() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        String page = "http://sj.qq.com/myapp/detail.htm?apkName=com.obbetia.zhikong";
        // The two WeChat rows are checked in order, and each row's position is the scene it sends:
        // 0 for the first row and 1 for the second.
        int[] wechat = {R.id.ll1, R.id.ll2};
        for (int scene = 0; scene < wechat.length; scene++) {
            share.findViewById(wechat[scene]).performClick();
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
            assertEquals(scene, req.scene);
            assertEquals(page, req.message.mediaObject.webpageUrl);
            assertEquals(share.getString(R.string.app_name), req.message.title);
            // Each request carries the page link, the app name as its title and a non-empty
            // thumbnail.
            assertTrue(req.message.thumbData.length > 0);
        }

        // The QQ share runs after a posted step, so the looper is idled first. The share names qq
        // as its target, passes the page as targetUrl and writes its image to a file.
        share.findViewById(R.id.ll3).performClick();
        idle();
        assertEquals("qq", Tencent.getLastShareTarget());
        Bundle qq = Tencent.getLastShare();
        assertEquals(page, qq.getString("targetUrl"));
        assertTrue(new File(qq.getString("imageUrl")).isFile());

        // Qzone receives the image paths as a list, and the first path must be an existing file.
        share.findViewById(R.id.ll4).performClick();
        idle();
        assertEquals("qzone", Tencent.getLastShareTarget());
        assertTrue(new File(Tencent.getLastShare().getStringArrayList("imageUrl").get(0)).isFile());
    }

    /** Taps a TestActivity button (named by its onClick) and waits for the answer's toast. */
    private static void answer(TestActivity test, int buttonIndex, String toast) {
        // Clearing the toasts first keeps an earlier toast with the same text from satisfying the
        // wait.
        ShadowToast.reset();
        ViewGroup content = (ViewGroup) test.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(buttonIndex).performClick();
        waitForToast(toast);
    }

    @Test
    public void theTestScreensStrangerAndFaceCallsReachTheServerAndItShowsTheAnswers() {
        backend.addUser("13900000009", "123456", "赵六");
        // Login with no family lands on gateway binding, which is enough to give the test screen a
        // signed-in user for its calls.
        nextActivity(loginWithCode("13900000009"), CnBindActivity.class);
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Buttons: SD card, friends, strangers, new stranger, remove stranger, new face, remove face.
        answer(test, 3, "onSuccess");
        assertEquals(1, backend.faces(123L, 1));
        answer(test, 2, "onSuccess");
        answer(test, 4, "onFail");
        // Adding a face makes the count under 2 reach one; the first removal brings it back to
        // zero, and a second removal fails because nothing is left to remove.
        answer(test, 5, "onSuccess");
        assertEquals(1, backend.faces(123L, 2));
        answer(test, 6, "onSuccess");
        assertEquals(0, backend.faces(123L, 2));
        answer(test, 6, "onFail");
    }
}
