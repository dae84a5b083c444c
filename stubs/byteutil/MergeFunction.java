// Stand-in for the device-manager SDK's byte helper: an int as four bytes, most significant first
// (vendor SDK piece this tree lacks).
package byteutil;

public final class MergeFunction {
    private MergeFunction() {
    }

    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4 && bytes != null && i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
