/*
 * Checks HnPinEditText by inflating it from a layout into a started activity and driving it with
 * key events. One test shows that typing stops at six digits with the cursor after the last one.
 * The other shows that disabled input drops keys but keeps existing digits, and that
 * clearWithAnimation empties the text.
 */
package com.hihonor.uikit.hwedittext.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.android.zenravik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HnPinEditTextTest {
    private static HnPinEditText inflatePin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.uikit_pin_entry, null);
        activity.setContentView(root);
        HnPinEditText pin = root.findViewById(R.id.pin_code_edittext);
        // Focus is taken before typing, as a field receiving key input would have it.
        pin.requestFocus();
        return pin;
    }

    private static void type(HnPinEditText pin, String keys) {
        for (char c : keys.toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so the digit '7' gives KEYCODE_0 + 7; only
            // digit characters map to a valid code here.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            // Each key is sent as a down event followed by an up event, as a keyboard sends it.
            pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    @Test
    public void typedPinStopsAtSixDigitsWithCursorAtEnd() {
        HnPinEditText pin = inflatePin();
        // Seven digits are typed; the seventh is dropped, leaving "123456" with the selection at
        // 6.
        type(pin, "1234567");
        assertEquals("123456", pin.getText().toString());
        assertEquals(6, pin.getSelectionStart());
    }

    @Test
    public void blockedInputKeepsDigitsAndClearEmptiesThem() {
        HnPinEditText pin = inflatePin();
        type(pin, "12");
        // The "3" typed while input is disabled must leave the text at "12".
        pin.setInputEnabled(false);
        type(pin, "3");
        assertEquals("12", pin.getText().toString());
        pin.clearWithAnimation();
        assertEquals("", pin.getText().toString());
    }
}
