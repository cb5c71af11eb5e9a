package com.obbetia.zhikong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.obbetia.zhikong.activity.CodeLoginActivity;
import com.obbetia.zhikong.activity.StarPageActivity;
import com.obbetia.zhikong.base.ModuleFactory;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.fragment.ShoppingFragment;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.PrefsUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in on loopback, with ApiClient pointed at it.
 */
public abstract class AppTestSupport {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // PrefsUtil keeps the preferences of the first app it was given, and ModuleFactory the tab
        // fragments of the first main screen; each test starts without them.
        PrefsUtil.clear();
        ModuleFactory.clearModules();
        backend = new BackendServer();
        String url = backend.start();
        // Drops the services cached with an earlier address, then points the client here.
        ApiClient.toggleServer();
        ApiClient.baseUrl = url;
        ApiClient.baseUrlWithSlash = url + "/";
        ApiClient.wechatBaseUrl = url + "/";
        ShoppingFragment.mallUrl = url + "/shop/index.html";
        WXAPIFactory.setSignedInUser(null);
        PushServiceFactory.getCloudPushService().unbindAccount(null);
        // Screens of earlier tests stay subscribed to the default EventBus; each test gets a new one.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Leaves the first-run guide behind: StarPage opens the code login screen after 2 s. */
    protected CodeLoginActivity openCodeLogin() {
        PrefsUtil.putBoolean("newApp", false);
        StarPageActivity star = Robolectric.buildActivity(StarPageActivity.class).setup().get();
        return nextActivity(star, CodeLoginActivity.class);
    }

    protected Activity loginWithCode(String phone) {
        CodeLoginActivity login = openCodeLogin();
        type(login, R.id.input_name, phone);
        type(login, R.id.input_code, smsCode(login, phone));
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Logs in with an SMS code into the main screen and waits for what a first visit does there:
     * the default scenes are uploaded and the home reloads.
     */
    protected ActivityController<MainActivity> loginToMain(String phone) {
        ActivityController<MainActivity> main = nextScreen(loginWithCode(phone), MainActivity.class);
        waitForHomeScenes(main.get(), 4);
        return main;
    }

    /** The device as the home list holds it (the extra the program hands a device's screen), once listed. */
    protected static CnDeviceInfo homeListed(final long id) {
        final CnDeviceInfo[] found = new CnDeviceInfo[1];
        waitUntil("the device in the home list", new Condition() {
            @Override
            public boolean holds() {
                for (CnDeviceInfo device : MainActivity.deviceList) {
                    if (device.getId() == id) {
                        found[0] = device;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits for the home scene strip to show that many scenes (a first visit uploads four). */
    protected static void waitForHomeScenes(MainActivity main, final int count) {
        final RecyclerView scenes = (RecyclerView) main.findViewById(R.id.homeSceneView).findViewById(R.id.recy_normal);
        waitUntil(count + " home scenes", new Condition() {
            @Override
            public boolean holds() {
                return scenes.getAdapter() != null && scenes.getAdapter().getItemCount() == count;
            }
        });
    }

    /**
     * Asks for an SMS code with the screen's code button and waits for the answer (the countdown
     * starts); answers the code "sent".
     */
    protected String smsCode(Activity screen, final String phone) {
        final TextView check = (TextView) screen.findViewById(R.id.txt_check);
        check.performClick();
        waitUntil("the SMS code", new Condition() {
            @Override
            public boolean holds() {
                return backend.lastCaptcha(phone) != null && check.getText().toString().trim().endsWith(" s");
            }
        });
        return backend.lastCaptcha(phone);
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on it); its clock
     * moves on as the real one does, so delayed messages come too.
     */
    protected static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another one, then creates and shows it. */
    protected static <T extends Activity> T nextActivity(Activity from, Class<T> expected) {
        return nextScreen(from, expected).get();
    }

    /** As nextActivity, with the controller that moves the new screen through its lifecycle. */
    protected static <T extends Activity> ActivityController<T> nextScreen(final Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitUntil("an activity started by " + from.getClass().getSimpleName(), new Condition() {
            @Override
            public boolean holds() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertNotNull(started[0].getComponent());
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got "
                    + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** Clicks the button, answers its confirm dialog with OK and waits for the screen to close. */
    protected static void clickAndConfirm(final Activity screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen.getClass().getSimpleName() + " to close", new Condition() {
            @Override
            public boolean holds() {
                return screen.isFinishing();
            }
        });
    }

    /** The latest dialog's own view, once it holds the view with this id. */
    protected static View dialogWith(final int id) {
        waitUntil("a dialog", new Condition() {
            @Override
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(id) != null;
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /** The list's row at the position, laid out as on a 480 px wide screen. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names under a member list's heads, once it holds that many. */
    protected static List<String> memberNames(final RecyclerView list, final int count) {
        waitUntil(count + " members", new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(text(row(list, i), R.id.name));
        }
        return names;
    }

    protected static void type(Activity activity, int inputViewId, String text) {
        EditText edit = (EditText) activity.findViewById(inputViewId).findViewById(R.id.edt_input);
        edit.setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for this toast, which an answer from a stand-in brings. */
    protected static void waitForToast(final String text) {
        waitUntil("the toast " + text, new Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** What the server answers a WebView's GET of the url: its status, then its page. */
    protected static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return status + " ";
        }
        Scanner page = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return status + " " + (page.hasNext() ? page.next() : "");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected interface Condition {
        boolean holds();
    }
}
