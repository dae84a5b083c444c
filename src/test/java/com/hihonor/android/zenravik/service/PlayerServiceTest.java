/*
 * Checks that the player service's foreground notification follows connection messages posted to
 * its static handler. A connected message that carries a device name brings a notification whose
 * first action is Disconnect. Sending that action clears the source manager's pending device, and
 * a disconnected message then stops the foreground. The steps must run in this order, since the
 * Disconnect action only exists once the connected message has been handled.
 */
package com.hihonor.android.zenravik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.player.PlayerSourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    /**
     * Connected puts the service in the foreground with a Disconnect action, whose broadcast has the source
     * manager drop the pending connect; disconnected leaves the foreground.
     */
    @Test
    public void notificationFollowsConnectionAndDisconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        // The handler PlayerSourceManager posts its connection messages to (PlayerManager.setEventHandler).
        Handler handler = ReflectionHelpers.getStaticField(PlayerService.class, "serverHandler");
        // Message 3 carries the device name in its data bundle, and this test uses it as the
        // connected message.
        Message connected = handler.obtainMessage(3);
        Bundle data = new Bundle();
        data.putString("device_name", "Living room");
        connected.setData(data);
        handler.sendMessage(connected);
        // Idling the main looper runs the queued work before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(app.getString(com.hihonor.android.zenravik.R.string.notification_disconnect), notification.actions[0].title.toString());

        PlayerSourceManager manager = PlayerSourceManager.getInstance();
        // The manager is initialised before its connector is read. The pending device is set so
        // that the Disconnect broadcast has something to drop.
        manager.init(app);
        manager.getProjectionConnector().setNeedConnectDevice(new ProjectionDevice("Living room", "uuid-1", 0, 7));
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getProjectionConnector().getNeedConnectDevice());

        handler.sendEmptyMessage(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
