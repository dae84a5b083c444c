package app.veltano;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import zenravik.util.Logger;

/**
 * Reads the vendor information element a sink sends with its P2P peer info (and that a caller
 * hands over as hex for a customized device). The element is the sink's 6-byte P2P device address
 * followed by attributes, each one byte of type, one byte of length and the value. The map holds
 * "address" (lower-case "aa:bb:cc:dd:ee:ff") and one entry per attribute keyed "0x" and the type
 * in two hex digits: 0x01 device, 0x02 udid, 0x30 product, 0x31 manufacturer as text, and 0x42
 * the capability bits as hex text ("41" for 0x41), the same keys DataBaseManager stores.
 */
public final class VeltaNoTool {
    /**
     * No IE type chosen yet for a customized connect.
     */
    public static final int NONE = 0;

    private static final int ADDRESS_LENGTH = 6;

    private static final int TYPE_CAPABILITY = 0x42;

    private static final Logger LOGGER = Logger.getInstance();

    private VeltaNoTool() {
    }

    /**
     * Returns an empty map when the data is shorter than an address or an attribute runs past its
     * end, so callers never see a partly read element.
     */
    public static Map parseHwDeviceInfo(byte[] ie) {
        HashMap info = new HashMap();
        if (ie == null || ie.length < ADDRESS_LENGTH) {
            LOGGER.error("VeltaNoTool", "ie too short");
            return info;
        }
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < ADDRESS_LENGTH; i++) {
            address.append(i == 0 ? "" : ":").append(String.format(Locale.ENGLISH, "%02x", ie[i] & 0xff));
        }
        info.put("address", address.toString());
        int index = ADDRESS_LENGTH;
        while (index < ie.length) {
            if (index + 2 > ie.length || index + 2 + (ie[index + 1] & 0xff) > ie.length) {
                LOGGER.error("VeltaNoTool", "attribute exceeds ie at " + index);
                return new HashMap();
            }
            int type = ie[index] & 0xff;
            int length = ie[index + 1] & 0xff;
            String value;
            if (type == TYPE_CAPABILITY) {
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    hex.append(String.format(Locale.ENGLISH, "%02x", ie[index + 2 + i] & 0xff));
                }
                value = hex.toString();
            } else {
                value = new String(ie, index + 2, length, StandardCharsets.UTF_8);
            }
            info.put(String.format(Locale.ENGLISH, "0x%02x", type), value);
            index += 2 + length;
        }
        return info;
    }
}
