/*
 * Wraps one WifiDisplayWrapper as a MiracastDisplay like DisplayAdapter, except that isConnected
 * asks the display manager, through reflection, whether the wrapped address is among the available
 * Wi-Fi displays. Other queries read the wrapper directly, and the capability value lives in the
 * inherited deviceId field returned by getPort.
 */
package zenravik.linkspeed;

import android.content.Context;
import android.util.Log;

import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.miracast.MiracastDisplay;

import app.keys.HwReflectUtil;
import app.reflect.ReflectDisplayManager;
import app.reflect.WifiDisplayStatus;
import app.reflect.WifiDisplayWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * process reflect display
 *
 */
public final class ReflectiveDisplay extends MiracastDisplay {
    private WifiDisplayWrapper mDeviceInfo;

    /**
     * Built once in the constructor from the display system service and reused by every
     * isConnected call.
     */
    private ReflectDisplayManager mDisplay = null;

    /**
     * constructor
     *
     * @param deviceInfo device info
     */
    public ReflectiveDisplay(WifiDisplayWrapper deviceInfo) {
        mDeviceInfo = deviceInfo;
        Object service = MiraCastEngine.getInstance().getContext().getSystemService(Context.DISPLAY_SERVICE);
        mDisplay = new ReflectDisplayManager(service);
    }

    /**
     * Linear scan comparing addresses with equals; an empty array gives false, and a wrapper whose
     * address is null throws NullPointerException.
     */
    private static boolean containsDevice(WifiDisplayWrapper[] availableDisplays,
            String remoteDeviceMac) {
        for (WifiDisplayWrapper wfdDevice : availableDisplays) {
            if (wfdDevice.getDeviceAddress().equals(remoteDeviceMac)) {
                return true;
            }
        }
        return false;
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
        WifiDisplayWrapper[] availableDeivces = WifiDisplayWrapper.EMPTY;
        boolean isAvalibale = false;
        // Status is requested on each call; the raw object it wraps is the receiver of the
        // reflective getAvailableDisplays call below.
        WifiDisplayStatus display = mDisplay.getWifiDisplayStatus();
        Log.d("MiraCastDisplayBase", "in isReadyConnect");

        try {
            Object reflectDisplayObject = display.getRawStatus();
            // getAvailableDisplays is looked up by name on the status class, so a platform lacking
            // it lands in the NoSuchMethodException branch.
            Method method = WifiDisplayStatus.getStatusClass().getMethod("getAvailableDisplays");
            Object[] devices = (Object[]) method.invoke(reflectDisplayObject);
            availableDeivces = WifiDisplayWrapper.wrapAll(devices);
            isAvalibale = containsDevice(availableDeivces, mDeviceInfo.getDeviceAddress());
            Log.d("MiraCastDisplayBase", "in IsReadyConnect os version jelly_bean isAvalibale = " + isAvalibale);
        } catch (IllegalArgumentException e) {
            Log.w("MiraCastDisplayBase", "IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.w("MiraCastDisplayBase", "InvocationTargetException");
        } catch (NoSuchMethodException e) {
            Log.w("MiraCastDisplayBase", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.w("MiraCastDisplayBase", "IllegalAccessException");
        }

        return isAvalibale;
    }

    @Override
    public void setCapability(int capability) {
        // Shares deviceId with getPort, so the port reported is the last capability set.
        deviceId = capability;
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void setDisplayName(String name) {
        port = name;
    }

    @Override
    public String toString() {
        String str;
        // The device name goes through maskLastTwo; the alias is added only when non-null.
        str = "deviceName: " + HwReflectUtil.maskLastTwo(mDeviceInfo.getDeviceName());
        str += ", capability " + capability + ", device type " + deviceType;
        if (mDeviceInfo.getDeviceAlias() != null) {
            str += ", alias " + mDeviceInfo.getDeviceAlias();
        }
        str += ", isAvailable " + mDeviceInfo.isAvailable();
        str += ", canConnect " + mDeviceInfo.canConnect();
        str += ", isRemembered " + mDeviceInfo.isRemembered();
        return str;
    }
}
