/*
 * Runs the app by hand from its start page and prints each screen it walks to. start() points the
 * app's static addresses at two local servers and launches the start page. It then loops: print
 * the current activity, ask next for the one it launches, and stop once four seconds pass with no
 * launch. print writes the class name and title, and printTexts walks the view tree depth-first,
 * writing visible texts, the hints of empty EditTexts and a page count for each ViewPager.
 */
package com.obbetia.zhikong;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.zhikong.activity.StarPageActivity;
import com.obbetia.zhikong.fragment.ShoppingFragment;
import com.obbetia.zhikong.gateway.net.GatewayAddress;
import com.obbetia.zhikong.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import gatewaylan.GatewayLanServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): the backend and gateway-LAN stand-ins
 * on loopback, ApiClient and GatewayAddress pointed at them, StarPageActivity launched as the launcher does, and each screen the
 * app reaches by itself printed with its title and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        // backend.start() yields the base URL; the slash and WeChat variants and the mall page are
        // all derived from it, so every address the app uses reaches the same server.
        ApiClient.baseUrl = backend.start();
        ApiClient.baseUrlWithSlash = ApiClient.baseUrl + "/";
        ApiClient.wechatBaseUrl = ApiClient.baseUrl + "/";
        ShoppingFragment.mallUrl = ApiClient.baseUrl + "/shop/index.html";
        System.out.println("backend stand-in at " + ApiClient.baseUrl);
        // A gateway out of the box, on its access point: known to the backend, not bound yet.
        backend.addGateway(0x12345678L, "KEY123");
        // The LAN server gets the same gateway id and key the backend registered, plus a third
        // identifier string; GatewayAddress is then aimed at its loopback port.
        GatewayLanServer lan = new GatewayLanServer(0x12345678L, "KEY123", "AABBCCDDEEFF");
        GatewayAddress.host = "127.0.0.1";
        GatewayAddress.port = lan.start();
        Activity screen = Robolectric.buildActivity(StarPageActivity.class).setup().get();
        // Each pass prints the current screen before following it, so the last screen reached is
        // still printed before next's null ends the loop.
        while (screen != null) {
            print(screen);
            screen = next(screen);
        }
        backend.stop();
        lan.stop();
    }

    /** The screen the app opens by itself within a few seconds, or null. */
    private static Activity next(Activity from) throws InterruptedException {
        // Polls for up to 4 seconds in 50 ms steps; each round idles the main looper first so
        // posted callbacks get the chance to start the next activity.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(from).getNextStartedActivity();
            // An intent without a component is dropped and polling goes on; getNextStartedActivity
            // has already removed it from the queue.
            if (intent != null && intent.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    // The activity is built with the launching intent so that its extras reach it,
                    // and it is set up through resume before it is returned.
                    return Robolectric.buildActivity(type, intent).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName()
                + (screen.getTitle() == null ? "" : " (" + screen.getTitle() + ")"));
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A ViewPager is reported only by its page count, and its children are not walked.
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            System.out.println("   [" + ((ViewPager) view).getAdapter().getCount() + " pages]");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString().trim();
            // An empty EditText prints its hint in brackets instead, so input fields still show up
            // in the listing.
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (!shown.isEmpty()) {
                System.out.println("   " + shown);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
