/*
 * Checks that createPinCode turns a secret and a salt into a six-digit PIN: the derived number is
 * cut to its first six digits, or padded on the left with zeros when it has fewer.
 */
package app.auth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinCodeProducerTest {
    @Test
    public void pinIsFirstSixDigitsOfDerivedNumber() {
        // hex digits 10-15 of the digest give 12123958
        assertEquals("121239", PinCodeProducer.createPinCode("secret", "salt0"));
    }

    @Test
    public void numberUnderSixDigitsIsPaddedWithZeros() {
        // this salt derives 18944
        assertEquals("018944", PinCodeProducer.createPinCode("secret", "salt327"));
    }
}
