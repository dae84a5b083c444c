/*
 * Checks that Encryptor.encryptText returns ciphertext along with the IV it used. It also checks
 * that Decryptor.decryptData needs that exact IV and returns an empty string when it can't
 * decrypt. A software keystore is installed before each test.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.database.Encryptor.EncryptedData;
import host.keystore.SoftAndroidKeyStore;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {
    @Before
    public void setUp() {
        SoftAndroidKeyStore.install();
    }

    @Test
    public void keystoreKeyDecryptsWithTheStoredIv() {
        Optional<EncryptedData> first = Encryptor.encryptText("Living room TV");
        Optional<EncryptedData> second = Encryptor.encryptText("Living room TV");
        EncryptedData data = first.get();
        // a fresh IV each time, so equal names never give equal ciphertext
        assertFalse(java.util.Arrays.equals(data.getCipherText(), second.get().getCipherText()));
        Decryptor decryptor = new Decryptor();
        assertEquals("Living room TV", decryptor.decryptData(data.getCipherText(), data.getIv()));
        // Using the other encryption's IV fails, and the failure comes back as "" rather than an
        // exception.
        assertEquals("", decryptor.decryptData(data.getCipherText(), second.get().getIv()));
    }

    @Test
    public void decryptorNeverCreatesTheKey() {
        byte[] iv = new byte[12];
        // In this test nothing was encrypted first, and decrypting still gives "" rather than an
        // exception.
        assertEquals("", new Decryptor().decryptData("x".getBytes(StandardCharsets.UTF_8), iv));
    }
}
