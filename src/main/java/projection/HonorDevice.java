/*
 * Wraps a remote display device found through DLNA, Miracast or the TorriNia discovery path into
 * one record with a device id, a capability bit mask and a projection scene. Each constructor sets
 * the id from its own source, and the TorriNia one can also attach a LAN cast-plus DeviceInfo and
 * extra capability bits. The capability mask, changed through addCapability and removeCapability,
 * drives protocol choice in getProtocol, the icon in getIconRes and the ProjectionDevice built by
 * createProjectionDevice.
 */
package projection;

import app.keys.HwReflectUtil;
import zenravik.util.CastUtils;
import zenravik.util.Logger;
import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.miracast.MiracastDisplay;
import com.hihonor.android.zenravik.player.RemoteDeviceInfo;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.BaseRemoteDevice;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.hihonor.hwddmp.discover.Capability;
import com.hihonor.hwddmp.discover.ConnectAddr;
import com.hihonor.hwddmp.discover.ConnectType;
import com.hihonor.hwddmp.discover.DeviceInfo;
import device.TorriNiaDevice;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * honor设备的device
 *
 */
public final class HonorDevice extends RemoteDeviceInfo {
    private static Logger logger = Logger.getInstance();

    /**
     * Bit mask of supported features. It starts at 0 unless the TorriNia constructor copies it in,
     * and bits 0x20 and 0x10 are kept tied to 0x1 and to 0x4/0x8.
     */
    private int capability;

    /**
     * Returned as the device id and passed into every ProjectionDevice this object creates; where
     * it comes from differs by constructor.
     */
    private String udid;

    /**
     * Starts at 1 and is copied into each ProjectionDevice made later, so setProjectionScene must
     * be called before createProjectionDevice to take effect.
     */
    private int projectionScene = 1;

    /**
     * from {@link IRemoteDmrDevice}
     *
     * @param dmr {@link IRemoteDmrDevice}
     */
    public HonorDevice(IRemoteDmrDevice dmr) {
        super(dmr);
        // Only a BaseRemoteDevice exposes a udid; for any other type udid stays null and only a
        // warning is logged.
        if (dmr instanceof BaseRemoteDevice) {
            udid = ((BaseRemoteDevice) dmr).getUdid();
        } else {
            logger.warn("HonorInfo", "dmr devcie is not BaseRemoteDevice");
        }
    }

    /**
     * from {@link MiracastDisplay}
     *
     * @param dis {@link MiracastDisplay}
     */
    public HonorDevice(MiracastDisplay dis) {
        super(dis);
        // The Miracast display's name is used as the udid.
        udid = dis.getName();
    }

    /**
     * @param hidev from {@link TorriNiaDevice}
     */
    public HonorDevice(TorriNiaDevice hidev) {
        super(hidev);
        udid = hidev.getUuid();

        // Only devices with flag 101 get a capability copy and a synthesized cast-plus DeviceInfo;
        // for all others capability starts at 0.
        if (hidev.getDeviceFlag() == 101) {
            hidev.setDeviceType();
            capability = hidev.getCapability();
            LinkedList<ConnectAddr> connectAddrList = new LinkedList<ConnectAddr>();
            connectAddrList.add(new ConnectAddr(ConnectType.LAN, ""));
            LinkedList<Capability> capabilityList = new LinkedList<Capability>();
            capabilityList.add(Capability.CAST_PLUS);
            HashMap<Capability, byte[]> customData = new HashMap<Capability, byte[]>();
            byte[] byteCustomData = new byte[2];
            // Sets bit 0x2 in the first byte; the second byte stays 0.
            byteCustomData[0] = (byte) (byteCustomData[0] | 2);
            customData.put(Capability.CAST_PLUS, byteCustomData);

            DeviceInfo.DeviceInfoBuilder deviceInfoBuilder = new DeviceInfo.DeviceInfoBuilder();
            deviceInfoBuilder.setDevIdHash(hidev.getUuid());
            deviceInfoBuilder.setSmartTvType();
            deviceInfoBuilder.setDeviceName(hidev.getName());
            deviceInfoBuilder.setConnectAddrs(connectAddrList);
            deviceInfoBuilder.setCapabilityList(capabilityList);
            deviceInfoBuilder.setCustDataMap(customData);
            DeviceInfo deviceInfo = deviceInfoBuilder.build();

            // Registers the built info under the LAN key in the cast-plus device's map.
            getCastPlusDevice().getDeviceInfo().put(ConnectType.LAN, deviceInfo);
            int serverSubType = 0;
            try {
                // The device type hex code is read in base 16, e.g. "9C" gives 156; if it is not
                // valid hex, the subtype stays 0.
                serverSubType = Integer.parseInt(deviceInfo.getDeviceType().getHexCode(), 16);
            } catch (NumberFormatException e) {
                logger.error("HonorInfo", "subscribeServers serverType is not number");
            }
            getCastPlusDevice().setSubDeviceType(serverSubType);
        }
        // 0x2000 and 8192 are the same bit; going through addCapability also applies the dependent
        // bits.
        if ((hidev.getCapability() & 0x2000) != 0) {
            logger.debug("HonorInfo", "add distribution to device");
            addCapability(8192);
        }
    }

    @Override
    public final void setProjectionScene(int scene) {
        projectionScene = scene;
    }

    // 能力位之间有依赖：0x1 带出 0x20，0x4 或 0x8 带出 0x10
    public final void addCapability(int capa) {
        // Example: starting from 0, addCapability(0x4) gives 0x4 | 0x10 = 0x14, and a later
        // addCapability(0x1) then gives 0x35.
        capability = capability | capa;
        if ((capability & 0x1) != 0) {
            capability = capability | 0x20;
        }
        if ((capability & 0x4) != 0 || (capability & 0x8) != 0) {
            capability = capability | 0x10;
        }
    }

    public final void removeCapability(int capa) {
        // Example: starting from 0x35, removeCapability(0x1) clears 0x1 and then 0x20, leaving
        // 0x14; 0x10 is cleared only once both 0x4 and 0x8 are clear.
        capability = capability & (~capa);
        if ((capability & 0x1) == 0) {
            capability = capability & (~0x20);
        }

        if ((capability & 0x4) == 0
                && (capability & 0x8) == 0) {
            capability = capability & (~0x10);
        }
    }

    public final void setUdid(String strUdid) {
        this.udid = strUdid;
    }

    @Override
    public final ProjectionDevice createProjectionDevice() {
        ProjectionDevice device = new ProjectionDevice(getDeviceName(), udid, getPriority(),
                capability, 2);
        device.setProjectionScene(projectionScene);
        StringBuilder sb = new StringBuilder("createProjectionDevice:");
        // The device name is masked with maskLastTwo before it is logged.
        sb.append(HwReflectUtil.maskLastTwo(this.getDeviceName())).append(", getPriority:");
        sb.append(getPriority()).append(", getCapability:").append(capability);
        logger.info("HonorInfo", sb.toString());
        return device;
    }

    @Override
    public final String getDeviceId() {
        return udid;
    }

    @Override
    public final int getCapability() {
        return capability;
    }

    @Override
    public final int getIconRes() {
        if (CastUtils.isCastFeatureEnabled) {
            // With the cast feature on, the phone icon is used whenever a cast-plus device is
            // attached or bit 0x800 is set.
            if (getCastPlusDevice() == null && (capability & 0x800) == 0) {
                return R.drawable.casting_pcmode_device_normal_icon;
            }
            return R.drawable.device_phone_icon;
        }

        return R.drawable.casting_pcmode_device_normal_icon;
    }

    @Override
    public final int getTitleRes() {

        if (CastUtils.isWfdPcMode) {
            if (CastUtils.isDesktopMode) {
                return R.string.multiscreen_ui_devicelist_pc_title;
            }
            return R.string.multiscreen_ui_devicelist_pc_title_multisession;
        }

        return R.string.multiscreen_ui_devicelist_pc_title_multisession;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("");
        sb.append("HonorInfo[").append("id").append(
                HwReflectUtil.maskLastTwo(udid)).append(",dmr:").append(
                        getDmrDevice() != null).append(",miracast:").append(getMiracastDevice() != null)
                .append(", capability:").append(capability).append(", dlnaOverP2p:").append((getDmrDevice() != null)
                        && getDmrDevice().isDlnaOverP2p()).append(" torrinia:").append(getCastPlusDevice() != null);

        sb.append(", deviceInfo").append(getCastPlusDevice() == null ? null : getCastPlusDevice().getDeviceInfo().keySet())
                .append(",projectionScene:").append(projectionScene);
        sb.append(",priority: ").append(getPriority()).append("]");
        return sb.toString();
    }

    @Override
    public final EProjectionProtocol getProtocol(EProjectionMode mode) {
        EProjectionProtocol protocol = EProjectionProtocol.INVALID;
        // Because && binds tighter than ||, cast-plus is chosen if the cast-plus device has bit
        // 0x20 or this mask has 0x800. Miracast needs bit 0x1, and otherwise INVALID is returned.
        if (mode == EProjectionMode.MIRROR) {
            if (getCastPlusDevice() != null
                    && (getCastPlusDevice().getCapability() & 0x20) != 0
                    || ((capability & 0x800) != 0)) {
                protocol = EProjectionProtocol.CASTPLUS;
            } else if (((capability & 1) == 1)) {
                protocol = EProjectionProtocol.MIRACAST;
            } else {
                logger.error("HonorInfo", "no matching mirror protocol");
            }
        } else if (mode == EProjectionMode.MEDIA_RESOURCE) {
            // LAN wins over P2P: a mask of 0x1C has both 4 and 8 set and gives DLNA_OVER_LAN.
            if ((capability & 4) == 4) {
                protocol = EProjectionProtocol.DLNA_OVER_LAN;
            } else if ((capability & 8) == 8) {
                protocol = EProjectionProtocol.DLNA_OVER_P2P;
            } else {
                logger.error("HonorInfo", "no matching app stream protocol");
            }
        } else {
            logger.error("HonorInfo", "chooseProjectionProtocol invalid mode");
        }
        return protocol;
    }

    @Override
    public final int getProjectionScene() {
        return projectionScene;
    }

    @Override
    public final int hashCode() {
        // Equality and hashing come wholly from RemoteDeviceInfo, so udid, capability and
        // projectionScene do not affect them.
        return super.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }
}
