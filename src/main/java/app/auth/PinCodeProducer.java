/*
 * Derives a six-digit pin from two serial strings; the same two inputs in the same order always
 * give the same pin.
 */
package app.auth;

import zenravik.util.Logger;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PinCodeProducer {
    private static Logger logger = Logger.getInstance();

    /**
     * Takes hex characters 10 to 15 of the SHA-256 of both hashes concatenated, reads them as a
     * number from 0 to 16777215 and keeps six digits. Swapping the arguments changes the result.
     * For example, ffffff gives 16777215, cut to 167772, and 00ff00 gives 65280, padded to 065280.
     */
    public static String createPinCode(String targetPinCodeSN, String receivedPinCodeSN){
        String pinCode = sha256Hex(sha256Hex(targetPinCodeSN) + sha256Hex(receivedPinCodeSN)).substring(10, 16);
        String digits = new BigInteger(pinCode, 16).toString();
        // A number under 100000 has fewer than six digits: pad it with leading zeros.
        return digits.length() < 6 ? "000000".substring(digits.length()) + digits : digits.substring(0, 6);
    }

    /**
     * Encodes the SHA-256 of the UTF-8 text as 64 lowercase hex characters, padding each byte to
     * two; returns an empty string if the algorithm is unavailable.
     */
    private static String sha256Hex(String text) {
        String result;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(text.getBytes(StandardCharsets.UTF_8));
            byte[] digest = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                int i = b & 0xFF;
                String temp = Integer.toHexString(i);
                if (temp.length() == 1) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(temp);
            }
            result = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            logger.error("TorriNia-PinCodeProducer", "NoSuchAlgorithmException");
            result = "";
        }
        return result;
    }
}
