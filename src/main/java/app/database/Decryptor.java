/*
 * Decrypts values stored by Encryptor, using the AES key held in the Android keystore under the
 * shared alias. The constructor loads the keystore once, and each decryptData call looks the key
 * up again. Decryption runs AES-GCM with the IV that was saved beside the ciphertext. Every
 * failure comes back as an empty string, which ConnectionRecord.fromCursor treats as an unreadable
 * row.
 */
package app.database;

import android.util.Log;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public final class Decryptor {
    /**
     * Stays null if loading failed in the constructor, and getSecretKey then reports no key.
     */
    private KeyStore keyStore;

    Decryptor() {
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
            this.keyStore.load(null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            Log.e("DeCryptor", "initKeyStore() failed:" + e.getLocalizedMessage());
        }
    }

    /**
     * Only reads the key and never generates one, so decryption yields empty strings until
     * Encryptor has created the key.
     */
    private Optional getSecretKey() {
        try {
            if (this.keyStore == null) {
                return Optional.empty();
            }
            KeyStore.Entry entry = this.keyStore.getEntry("com.hihonor.android.zenravik.DataBaseManager", null);
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                return Optional.empty();
            }
            return Optional.ofNullable(((KeyStore.SecretKeyEntry) entry).getSecretKey());
        } catch (Exception e) {
            Log.e("DeCryptor", "getSecretKey() failed:" + e.getLocalizedMessage());
            return Optional.empty();
        }
    }

    public final String decryptData(byte[] data, byte[] iv) {
        try {
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag is checked by doFinal, so a ciphertext, IV or key that doesn't match
            // throws and ends in the empty result.
            AlgorithmParameterSpec parameterSpec = new GCMParameterSpec(128, iv);
            Optional secretKey = getSecretKey();
            if (!secretKey.isPresent()) {
                return "";
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The plaintext is decoded as UTF-8, matching how
            // Encryptor encoded it.
            instance.init(2, (Key) secretKey.get(), parameterSpec);
            return new String(instance.doFinal(data), "UTF-8");
        } catch (Exception e) {
            Log.e("DeCryptor", "decryptData() failed:" + e.getLocalizedMessage());
            return "";
        }
    }
}
