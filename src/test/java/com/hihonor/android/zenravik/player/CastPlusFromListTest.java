package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.android.zenravik.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastPlusFromListTest {
    private AppStart start;

    @After
    public void tearDown() throws Exception {
        start.close();
    }

    /**
     * A new user taps the Cast+ sink in the picker. The sink's kit is not certified, so the picker asks whether to go
     * on; going on, the sink asks for the code it shows. A mistyped code brings the wrong-code notice, the right one
     * starts the cast, the picker closes and the sink plays the phone's screen. Disconnected from the notification, the
     * sink paired before takes the phone back on a second tap without a PIN.
     */
    @Test
    public void tapPairsWithThePinAndCasts() throws Exception {
        start = AppStart.launch();
        start.castSinkBus.setKitUncertified(true);
        DeviceListActivity picker = start.activity;
        ListView list = picker.dialog.findViewById(R.id.device_list_view);
        assertTrue(AppStart.await(() -> AppStartTest.rows(list).contains("Living room"), 30000));
        tap(list, "Living room");

        assertTrue("kit notice", AppStart.await(() -> picker.kitAuthShowing, 30000));
        TextView message = picker.dialog.findViewById(R.id.message_text);
        assertEquals(String.format(Locale.ROOT, picker.getString(R.string.kit_auth_error_out_of_control), "Living room"),
                message.getText().toString());
        picker.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // go on
        assertTrue("PIN asked", AppStart.await(() -> picker.authCodeEdit.getVisibility() == View.VISIBLE, 30000));
        String pin = start.castSinkBus.getShownPin();
        String wrong = (pin.charAt(0) == '1' ? "2" : "1") + pin.substring(1);
        enterCode(picker, wrong);
        assertTrue("wrong code", AppStart.await(() -> picker.connectFailedShown, 30000));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(picker.getString(R.string.android_kit_protect_exit_message), message.getText().toString());
        assertEquals(View.GONE, picker.authCodeEdit.getVisibility());

        picker.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // retry
        assertTrue("PIN asked again", AppStart.await(() -> picker.authCodeEdit.getVisibility() == View.VISIBLE, 30000));
        enterCode(picker, pin);
        assertTrue(start.castSink.getState(), AppStart.await(() -> "SETUP".equals(start.castSink.getState()), 30000));
        assertTrue("picker closes", AppStart.await(picker::isFinishing, 30000));
        start.stopPicker();
        start.castSink.play();
        assertTrue(start.castSink.getState(), start.castSink.awaitState("PLAYING", 30000));

        disconnect(start);
        start.sendLauncherIntent();
        DeviceListActivity again = start.activity;
        ListView rows = again.dialog.findViewById(R.id.device_list_view);
        assertTrue(AppStart.await(() -> AppStartTest.rows(rows).contains("Living room"), 30000));
        tap(rows, "Living room");
        assertTrue("kit notice again", AppStart.await(() -> again.kitAuthShowing, 30000));
        again.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(start.castSink.getState(), AppStart.await(() -> "SETUP".equals(start.castSink.getState()), 30000));
        assertEquals("no PIN box", View.GONE, again.authCodeEdit.getVisibility());
        assertEquals("no new PIN shown", pin, start.castSinkBus.getShownPin());
    }

    /** Taps the named device's row in the picker's list. */
    static void tap(ListView list, String name) {
        int row = AppStartTest.rows(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
    }

    /** Presses Disconnect in the cast's notification and waits for the sink to tear the session down. */
    static void disconnect(AppStart start) throws Exception {
        pressDisconnect(start);
        assertTrue(start.castSink.getState(), AppStart.await(() -> "TEARDOWN".equals(start.castSink.getState()), 30000));
    }

    /** Presses Disconnect in the cast's notification. */
    static void pressDisconnect(AppStart start) throws Exception {
        NotificationManager shade = (NotificationManager) start.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppStart.await(() -> !shadowOf(shade).getAllNotifications().isEmpty(), 10000));
        Notification.Action disconnect = shadowOf(shade).getAllNotifications().get(0).actions[0];
        assertEquals(start.app.getString(R.string.notification_disconnect), disconnect.title.toString());
        disconnect.actionIntent.send();
    }

    /** Types the code into the picker's PIN box and confirms it. */
    static void enterCode(DeviceListActivity picker, String code) {
        picker.authCodeEdit.setText(code);
        picker.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
