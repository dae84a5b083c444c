/*
 * Wraps one WifiDisplayWrapper as a MiracastDisplay, answering the id, name, connection and
 * log-text queries from that wrapper alone. The capability value is kept in the inherited deviceId
 * field, so getPort reads back whatever setCapability last stored.
 */
package zenravik.linkspeed;

import android.content.Context;

import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.miracast.MiracastDisplay;

import app.keys.HwReflectUtil;
import zenravik.util.Logger;
import app.reflect.ReflectDisplayManager;
import app.reflect.WifiDisplayWrapper;

import java.util.Objects;

/**
 * process display adapter
 *
 */
public final class DisplayAdapter extends MiracastDisplay {
    private static Logger mLogger = Logger.getInstance();

    /**
     * Given once by the constructor; getDeviceId, getMacAddress, isConnected, setDisplayName and
     * toString all dereference it.
     */
    private WifiDisplayWrapper mDeviceInfo = null;

    /**
     * constructor
     *
     * @param deviceInfo device info
     */
    public DisplayAdapter(WifiDisplayWrapper deviceInfo) {
        // MiraCastEngine must already hold a context here, since the display service is looked up
        // through it during construction.
        Object service = MiraCastEngine.getInstance().getContext().getSystemService(Context.DISPLAY_SERVICE);
        ReflectDisplayManager mDisplay = new ReflectDisplayManager(service);
        mDeviceInfo = deviceInfo;
        // the display manager wrapper is only built and turned into a string, nothing keeps it
        Objects.toString(mDisplay);
    }

    @Override
    public int getPort() {
        return deviceId;
    }

    @Override
    public String getDeviceId() {
        return mDeviceInfo.getDeviceAddress();
    }

    @Override
    public String getMacAddress() {
        return mDeviceInfo.getDeviceName();
    }

    @Override
    public boolean isConnected() {
        // Answers from the wrapper's own canConnect result rather than searching the display
        // manager's available displays as ReflectiveDisplay does.
        return mDeviceInfo.canConnect();
    }

    @Override
    public void setCapability(int capability) {
        deviceId = capability;
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void setDisplayName(String name) {
        port = mDeviceInfo.getDeviceName();
    }

    @Override
    public String toString() {
        String str;
        str = "deviceName: " + HwReflectUtil.maskLastTwo(mDeviceInfo.getDeviceName());
        str += ", capability " + capability + ", device type " + deviceType;
        // The alias segment is added only when an alias exists, so a device without one yields no
        // alias text.
        if (mDeviceInfo.getDeviceAlias() != null) {
            str += ", alias " + mDeviceInfo.getDeviceAlias();
        }
        str += ", isAvailable " + mDeviceInfo.isAvailable();
        str += ", canConnect " + mDeviceInfo.canConnect();
        str += ", isRemembered " + mDeviceInfo.isRemembered();
        return str;
    }
}
