/*
 * Drives the main screen under Robolectric against the backend that AppTestSupport provides. logIn
 * seeds one user whose family sits on gateway 30 with one device on it, then follows the SMS-code
 * login until MainActivity opens, and most tests start from there. The tests check where the start
 * page goes from the stored tokens, what a session the backend has ended does, and that the four
 * bottom-bar tabs swap fragments. They also cover the two-press Back exit, the shop and community
 * web pages with their history, and a toast requested from a worker thread.
 */
package com.obbetia.zhikong;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.obbetia.zhikong.activity.CodeLoginActivity;
import com.obbetia.zhikong.activity.StarPageActivity;
import com.obbetia.zhikong.base.ModuleFactory;
import com.obbetia.zhikong.fragment.CommunityFragment;
import com.obbetia.zhikong.fragment.DevicesFragment;
import com.obbetia.zhikong.fragment.MineFragment;
import com.obbetia.zhikong.fragment.ShoppingFragment;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /**
     * Phone of the logged-in user; the community test swaps it inside the page URL to reach
     * another account.
     */
    private static final String PHONE = "13900000002";

    /**
     * The gateway id 30 ties the family and the device together, so the user lands in a family
     * that holds the device; the result is the MainActivity that nextActivity yields after the
     * code login.
     */
    private MainActivity logIn() {
        long user = backend.addUser(PHONE, "123456", "李四");
        backend.addGateway(30, "gw-pass");
        backend.addFamily(user, "新家", 30);
        backend.addDevice(30, 101, "卧室插座");
        return nextActivity(loginWithCode(PHONE), MainActivity.class);
    }

    @Test
    public void startingAgainAfterALoginGoesStraightToTheMainScreen() {
        MainActivity main = logIn();
        // The first run ends once its main screen has loaded, with the default scenes it uploads.
        waitForHomeScenes(main, 4);
        // The first MainActivity is finished before the start page is built, so the second
        // MainActivity can only come from StarPageActivity acting on the tokens the login stored.
        main.finish();
        StarPageActivity star = Robolectric.buildActivity(StarPageActivity.class).setup().get();
        nextActivity(star, MainActivity.class);
    }

    @Test
    public void storedTokensTheBackendDoesNotKnowLeadToTheCodeLogin() {
        // With newApp false and both tokens set to a value the backend never issued, the start
        // page has to end at the code login and not at the main screen.
        PrefsUtil.putBoolean("newApp", false);
        PrefsUtil.putString("access_token", "old");
        PrefsUtil.putString("refresh_token", "old");
        StarPageActivity star = Robolectric.buildActivity(StarPageActivity.class).setup().get();
        nextActivity(star, CodeLoginActivity.class);
    }

    @Test
    public void anEndedSessionSendsTheUserBackToTheLogin() {
        logIn();
        // Ending the session leaves the stored tokens in place but unknown to the backend, so a
        // freshly built MainActivity is expected to send the user to CodeLoginActivity and clear
        // the access token.
        backend.endSession(backend.userId(PHONE));
        Robolectric.buildActivity(MainActivity.class).setup();
        final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] started = new Intent[1];
        // The redirect happens asynchronously, so the test polls the application's started
        // activities; getNextStartedActivity removes the intent it returns, which is why the
        // one-element array keeps it for the assertion below.
        waitUntil("the login screen", new Condition() {
            @Override
            public boolean holds() {
                started[0] = app.getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(CodeLoginActivity.class.getName(), started[0].getComponent().getClassName());
        assertNull(PrefsUtil.getString("access_token", null));
    }

    @Test
    public void theFourTabsSwitchTheirFragments() {
        MainActivity main = logIn();
        Class<?>[] expected = {DevicesFragment.class, ShoppingFragment.class, CommunityFragment.class, MineFragment.class};
        int[] tabs = {R.id.bottombar_item_0, R.id.bottombar_item_1, R.id.bottombar_item_2, R.id.bottombar_item_3};
        // The tabs are clicked from last to first, so even the first tab is reached from another
        // tab; both the factory's current module and the fragment in the content frame must match.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            idle();
            assertTrue(expected[i].isInstance(ModuleFactory.getCurrentModule()));
            assertTrue(expected[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.home_framelayout_content)));
        }
    }

    @Test
    public void backTwiceClosesTheMainScreen() {
        MainActivity main = logIn();
        // The first Back only shows the press-again toast and leaves the activity running; the
        // second Back finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("在按一次退出应用!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theShopAndCommunityTabsLoadFromTheBackendAndBackWalksTheHistoryThenExits() throws Exception {
        MainActivity main = logIn();
        main.findViewById(R.id.bottombar_item_1).performClick();
        idle();
        WebView shop = (WebView) main.findViewById(R.id.my_web);
        assertEquals(ApiClient.baseUrl + "/shop/index.html", Shadows.shadowOf(shop).getLastLoadedUrl());
        // The fetched response starts with its status code, so this shows the backend serves the
        // very page the WebView was told to load.
        assertTrue(fetch(ApiClient.baseUrl + "/shop/index.html").startsWith("200 "));
        // The view with id before stays visible until the WebViewClient reports the page finished;
        // Robolectric loads nothing, so onPageFinished is called by hand.
        assertEquals(View.VISIBLE, main.findViewById(R.id.before).getVisibility());
        Shadows.shadowOf(shop).getWebViewClient().onPageFinished(shop, Shadows.shadowOf(shop).getLastLoadedUrl());
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.before).getVisibility());

        main.findViewById(R.id.bottombar_item_2).performClick();
        idle();
        ShadowWebView community = Shadows.shadowOf((WebView) main.findViewById(R.id.my_web));
        assertTrue(community.getLastLoadedUrl().startsWith(ApiClient.baseUrl + "/community/mobileLogin?username=" + PHONE));
        // The page logs in the user whose phone the token holds, and no one else.
        backend.addUser("13900000003", "123456", "王五");
        assertTrue(fetch(community.getLastLoadedUrl()).matches("(?s)200 .*李四.*"));
        assertTrue(fetch(community.getLastLoadedUrl().replace(PHONE, "13900000003")).startsWith("403 "));
        // With two entries pushed, one goBack leaves nothing to go back to, so the second Back
        // falls through to the press-again toast and the third finishes the activity.
        community.pushEntryToHistory("a");
        community.pushEntryToHistory("b");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, community.getGoBackInvocations());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("在按一次退出应用!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aToastAskedForOnAWorkerThreadShowsAndLetsTheThreadEnd() throws Exception {
        // The join is capped at 2 seconds, so a worker still alive afterwards means showToast
        // blocked its thread; the toast is then awaited, since it can only appear once the main
        // looper runs.
        Thread worker = new Thread() {
            @Override
            public void run() {
                ToastUtils.showToast("设置成功");
            }
        };
        worker.start();
        worker.join(2000);
        assertFalse(worker.isAlive());
        waitForToast("设置成功");
    }
}
