/*
 * Robolectric tests that drive the gateway chain one piece at a time: SmartBroadcaster sends the
 * reports, and the tests check the broadcasts the app sends on, the notifications it posts, the
 * gateway info the receiver stores, and the service started on a time tick. notificationTitles and
 * broadcastActions read back what the shadow framework recorded for the application.
 */
package com.obbetia.lib.smart;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GatewayInfo;
import com.obbetia.lib.smart.receiver.SmartDataReceiver;
import com.obbetia.lib.smart.service.DaemonService;
import com.obbetia.lib.smart.service.PushService;
import com.obbetia.lib.smart.util.SmartBroadcaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gateway-SDK side chain, which nothing in the app starts: each part started by itself. */
@RunWith(RobolectricTestRunner.class)
public class SmartChainTest {

    /**
     * Every test uses Robolectric's application, and the broadcasts and notifications are read
     * back from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // A notification without EXTRA_TITLE is listed as the text "null" through
            // String.valueOf.
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void theDaemonsReceiverTurnsGatewayReportsIntoBroadcastsAndNotifications() {
        // DaemonService is created first so that its receiver is in place before any report is
        // sent.
        Robolectric.buildService(DaemonService.class).create();
        DeviceInfo lock = new DeviceInfo();
        lock.setUId(7);
        SmartBroadcaster.sendNewDevice(app, lock);
        // Broadcasts reach receivers only when the main looper runs, so each send is followed by
        // idling it.
        ShadowLooper.idleMainLooper();
        assertTrue(broadcastActions().contains("com.action.device.data.change"));

        // Cluster 0x0001, attribute 0x0035, bit 3 of the data set: the lock's battery is low.
        SmartBroadcaster.sendArriveReport(app, 7, 8, (char) 0x0001, (char) 0x0035);
        ShadowLooper.idleMainLooper();
        // This door-lock record for device 7 brings the second title in the assertion below.
        SmartBroadcaster.sendDoorLockData(app, 7, new byte[]{0x04, 0, 4}, 'a', 'b');
        ShadowLooper.idleMainLooper();
        // The titles are checked in posting order: battery first, then tamper.
        assertEquals("[门锁电量状态:低压, 门锁防拆异常]", notificationTitles().toString());
    }

    @Test
    public void aThreeByteDoorLockRecordIsStillBroadcast() {
        // The action is found among the sent intents straight after the call, without idling the
        // looper.
        SmartBroadcaster.sendDoorLockData(app, 7, new byte[]{0x01, 0x20, 0x02}, 'a', 'b');
        assertTrue(broadcastActions().contains("com.feibi.callback.update.door.lock.data"));
    }

    @Test
    public void theGatewaysInfoReachesTheReceiver() throws Exception {
        SmartDataReceiver receiver = new SmartDataReceiver(app);
        SmartBroadcaster.sendGatewayInfo(app, "1.0".getBytes(), "80".getBytes(), "gw".getBytes(), "pw".getBytes(),
                (byte) 3, (byte) 0, (byte) 0, (byte) 2, (byte) 0);
        ShadowLooper.idleMainLooper();
        // gatewayInfo is private, so reflection reads what the receiver stored from the broadcast.
        Field field = SmartDataReceiver.class.getDeclaredField("gatewayInfo");
        field.setAccessible(true);
        GatewayInfo info = (GatewayInfo) field.get(receiver);
        assertEquals("80", info.snid);
        assertEquals("gw", info.uname);
        // The first byte argument, 3, becomes DevSum, and the fourth, 2, becomes SceneSum.
        assertEquals(3, info.DevSum);
        assertEquals(2, info.SceneSum);
    }

    @Test
    public void thePushServiceStartsTheDaemonOnTheMinuteTick() {
        Robolectric.buildService(PushService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The start request may not come at once, so the test keeps idling the looper and polling
        // for up to five seconds.
        long end = System.currentTimeMillis() + 5000;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());
    }
}
