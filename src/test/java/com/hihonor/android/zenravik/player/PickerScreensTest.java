package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hihonor.android.zenravik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import zenravik.util.CastUtils;

@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {
    /** Without an agreement the picker hands over to the disclaimer; OK stores it and reopens the picker. */
    @Test
    public void disclaimerGateStoresAgreement() {
        Application app = RuntimeEnvironment.getApplication();
        // An activity finishing in onCreate is not resumed, so only create runs.
        DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class).create().get();
        assertTrue(picker.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), next.getComponent().getClassName());

        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, next).setup().get();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("disclaimer", 0).getBoolean("has_disclaimer", false));
        assertEquals(DeviceListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(disclaimer.isFinishing());
    }

    /** The help screen numbers its three steps and fills the notes as written; the third shows with the cast feature only. */
    @Test
    public void helpShowsThreeSteps() {
        HelpNotesActivity help = Robolectric.buildActivity(HelpNotesActivity.class).setup().get();
        for (int step = 1; step <= 3; step++) {
            int id = step == 1 ? R.id.help_title_1 : step == 2 ? R.id.help_title_2 : R.id.help_title_3;
            assertEquals("Step " + step, ((TextView) help.findViewById(id)).getText().toString());
        }
        String first = ((TextView) help.findViewById(R.id.help_notes_1)).getText().toString();
        assertTrue(first.contains(help.getString(R.string.help_notes_first)));
        String second = ((TextView) help.findViewById(R.id.help_notes_2)).getText().toString();
        assertFalse(second.trim().isEmpty());
        // The notes are shown as they stand, so none may hold a placeholder.
        assertFalse(first + second, (first + second).contains("%"));
        assertEquals(CastUtils.isCastFeatureEnabled ? View.VISIBLE : View.GONE,
            help.findViewById(R.id.help_notes_3).getVisibility());
    }
}
