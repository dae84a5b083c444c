/*
 * Encrypts text with an AES-GCM key held in the Android keystore and creates that key on first
 * use. encryptText fetches the key through getSecretKey and lets the cipher pick a fresh IV. It
 * returns both IV and ciphertext in an EncryptedData. ConnectionRecord.toContentValues stores the
 * two side by side, so Decryptor can reverse the step under the same alias.
 */
package app.database;

import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

public final class Encryptor {
    /**
     * Loads the keystore on every call. If the alias exists, its entry must be a secret key entry.
     * Otherwise a new AES key is generated with purposes 3 (encrypt plus decrypt), limited to GCM
     * without padding. The keystore provider keeps that key under the alias for later calls and
     * for Decryptor.
     */
    private static Optional getSecretKey() {
        String alias = "com.hihonor.android.zenravik.DataBaseManager";
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyStore.Entry entry;
            if (keyStore.containsAlias(alias)) {
                Log.d("EnCryptor", "get old secret key, where alias=\"com.hihonor.android.zenravik.DataBaseManager\"");
                entry = keyStore.getEntry(alias, null);
                if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                    return Optional.empty();
                }
                return Optional.ofNullable(((KeyStore.SecretKeyEntry) entry).getSecretKey());
            }
            Log.d("EnCryptor", "get new secret key, where alias=\"com.hihonor.android.zenravik.DataBaseManager\"");
            KeyGenerator instance = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            instance.init(new KeyGenParameterSpec.Builder(alias, 3).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).build());
            return Optional.ofNullable(instance.generateKey());
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableEntryException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            Log.e("EnCryptor", "getSecretKey failed:" + e.getLocalizedMessage());
            return Optional.empty();
        }
    }

    /**
     * Returns empty when no key is available or the cipher yields no IV. Mode 1 is
     * Cipher.ENCRYPT_MODE with no IV supplied, so each call gets a newly generated one. A null or
     * empty str gives an EncryptedData with an IV but no ciphertext. An exception after the object
     * is created returns that same IV-only object rather than empty.
     */
    public static Optional encryptText(String str) {
        EncryptedData encryptedData = null;
        try {
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            Optional secretKey = getSecretKey();
            if (!secretKey.isPresent()) {
                return Optional.empty();
            }
            instance.init(1, (Key) secretKey.get());
            byte[] iv = instance.getIV();
            if (iv == null) {
                return Optional.empty();
            }
            encryptedData = new EncryptedData();
            encryptedData.setIv(iv);
            if (!TextUtils.isEmpty(str)) {
                encryptedData.setCipherText(instance.doFinal(str.getBytes("UTF-8")));
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IOException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            Log.e("EnCryptor", "encryptText() failed :" + e.getLocalizedMessage());
        }
        return Optional.ofNullable(encryptedData);
    }

    /**
     * Holds IV and ciphertext as private copies. Setters clone their input and ignore null, and
     * getters return clones, so callers cannot change the stored bytes.
     */
    public static final class EncryptedData {
        private byte[] cipherText;
        private byte[] iv;

        public final byte[] getCipherText() {
            byte[] bytes = this.cipherText;
            // Null when no ciphertext was set, for example for empty input text.
            return bytes != null ? (byte[]) bytes.clone() : null;
        }

        public final byte[] getIv() {
            // Requires setIv to have been called with a non-null array; encryptText does so right
            // after creating the object.
            return (byte[]) this.iv.clone();
        }

        public final void setCipherText(byte[] bytes) {
            if (bytes != null) {
                this.cipherText = (byte[]) bytes.clone();
            }
        }

        public final void setIv(byte[] bytes) {
            if (bytes != null) {
                this.iv = (byte[]) bytes.clone();
            }
        }
    }
}
