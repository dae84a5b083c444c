/*
 * Drives the PIN flow for a casting app when no picker is on screen. The movie app's package is
 * registered as running under the pid that AnotherApp uses; it then subscribes, scans and connects
 * to the Cast+ sink. The test answers the service's PIN dialog wrongly once and rightly once. The
 * wrong code is built from the code the sink shows, so the first try always fails and the retry
 * path runs before the sink reaches SETUP.
 */
package com.hihonor.android.zenravik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.widget.EditText;
import android.widget.TextView;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.player.AppStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoAppPinTest {
    private AppStart start;

    @After
    public void tearDown() throws Exception {
        start.close();
    }

    /**
     * The video app casts to the Cast+ sink through the binder with no picker open: the service asks for the sink's
     * code in its own dialog. A wrong code brings the wrong-code dialog, its retry asks again, and the right code casts.
     */
    @Test
    public void videoAppGetsThePinDialogsAndCasts() throws Exception {
        start = AppStart.launch();
        AnotherApp.awaitAppFinds("Living room");
        // With the picker stopped, the PIN prompt has to come from the service's own dialog.
        start.stopPicker();
        ActivityManager activities = (ActivityManager) start.app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(activities.getRunningAppProcesses());
        // Pid 4321 matches the AnotherApp created below, so the caller's pid resolves to the movie
        // package.
        processes.add(new ActivityManager.RunningAppProcessInfo(GtaPkgNameConstant.GTA_PACKAGE_NAME_MOVIE, 4321, null));
        shadowOf(activities).setProcesses(processes);
        AnotherApp video = new AnotherApp(start.app, 4321);
        video.subscribe(48);
        assertTrue(video.call(IBinder.FIRST_CALL_TRANSACTION + 61, data -> data.writeInt(48)).readInt() != 0);
        ProjectionDevice sink = video.awaitDevice("Living room");
        assertEquals(1, video.connect(sink));

        Dialog pinDialog = awaitDialog(R.id.pin_code_edittext);
        String pin = start.castSinkBus.getShownPin();
        // Only the first digit is changed, so the code always differs from the shown one: 1234
        // becomes 2234, and 4821 becomes 1821.
        enterCode(pinDialog, (pin.charAt(0) == '1' ? "2" : "1") + pin.substring(1));
        Dialog wrongCode = awaitDialog(R.id.auth_message_text);
        assertEquals(start.app.getString(R.string.auth_retry_wrong_code),
                ((TextView) wrongCode.findViewById(R.id.auth_message_text)).getText().toString());
        wrongCode.findViewById(R.id.auth_right_button).performClick(); // retry
        enterCode(awaitDialog(R.id.pin_code_edittext), pin);
        assertTrue(start.castSink.getState(), AppStart.await(() -> "SETUP".equals(start.castSink.getState()), 30000));
    }

    /** The newest dialog once it shows the given view. */
    private static Dialog awaitDialog(int viewId) throws InterruptedException {
        // The latest dialog must be showing and must hold the view, so a dismissed dialog or one
        // of the other kind is not returned. Polling lasts up to 30 seconds.
        assertTrue(AppStart.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
        }, 30000));
        return ShadowDialog.getLatestDialog();
    }

    private static void enterCode(Dialog pinDialog, String code) {
        ((EditText) pinDialog.findViewById(R.id.pin_code_edittext)).setText(code);
        pinDialog.findViewById(R.id.button0).performClick();
    }
}
