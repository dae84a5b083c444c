// Stand-in for the device-manager SDK's byte-serialisable enum interface (vendor SDK piece this tree lacks).
package bytedata;

public interface ByteDataInteger {
    ByteDataInteger deserialize(byte[] bytes);

    byte[] serialize();
}
