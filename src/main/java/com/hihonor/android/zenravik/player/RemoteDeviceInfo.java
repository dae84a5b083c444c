/*
 * Gathers what separate discoveries know about one sink into one list entry: a DLNA renderer, a
 * Miracast display, an app stream frame and a CastPlus device. getCapability ORs bits from
 * whichever sources are present. getProtocol picks a protocol per mode, preferring CastPlus when
 * its capability has the matching bit. createProjectionDevice packs name, id, priority, capability
 * and scene into a ProjectionDevice. equals and hashCode keep Object's identity, so matching the
 * same sink goes through isSameMiracastDevice and isSameDmrDevice.
 */
package com.hihonor.android.zenravik.player;

import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.application.AirSharingApplication;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.miracast.MiracastDisplay;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;

import com.hihonor.android.zenravik.welink.CommandFrame;
import device.TorriNiaDevice;
import zenravik.util.CastUtils;
import zenravik.util.Logger;

public class RemoteDeviceInfo {

	private static Logger logger = Logger.getInstance();

	/**
	 * 存放device的更新时间
	 */
	private long updateTime;

	private IRemoteDmrDevice dlnaDevice = null;

	private MiracastDisplay miracastDevice = null;

	private CommandFrame appStreamDevice = null;

	private TorriNiaDevice castPlusDevice = null;

	// 标识列表中的这个device是否已经准备好
	private boolean ready = false;

	private int priority;

	private int projectionScene = 1;

	// The entry of the customized device a caller asked for (a sink read from a scanned code)
	private boolean qrCodeDevice = false;

	public final void markReady(){
		ready = true;
	}

	public final void setMiracastDevice(MiracastDisplay display){
		miracastDevice = display;
	}

	public final void setDmrDevice(IRemoteDmrDevice dmrDevice){
		dlnaDevice = dmrDevice;
	}

	public final void setCastPlusDevice(TorriNiaDevice newDevice){
		castPlusDevice = newDevice;
	}

	public final void setPriority(int priority){
		this.priority = priority;
	}

	public final void setQrCodeDevice(boolean qrCodeDevice){
		this.qrCodeDevice = qrCodeDevice;
	}

	public final boolean isQrCodeDevice(){
		return qrCodeDevice;
	}

	/**
	 * 设置device的投屏scene
	 *
	 * @param scene 投屏场景
	 */
	public void setProjectionScene(int scene){
		projectionScene = scene;
	}

	/**
	 * CastPlus wins when its capability has 0x20 for MIRROR or 0x10 for MEDIA_RESOURCE; otherwise
	 * Miracast or DLNA is used if present. For example, CastPlus capability 0x10 with a Miracast
	 * display gives MIRACAST for MIRROR and CASTPLUS for media. No match, or any other mode, gives
	 * INVALID.
	 */
	public EProjectionProtocol getProtocol(EProjectionMode mode){
		EProjectionProtocol ret = EProjectionProtocol.INVALID;
		if (mode == EProjectionMode.MIRROR){
			// CastPlus和Miracast
			if (!(((castPlusDevice != null) && ((castPlusDevice.getCapability() & 0x20) != 0)))){
				if (miracastDevice != null){
					ret = EProjectionProtocol.MIRACAST;
				} else {
					logger.warn("DeviceInfo", "no matching mirror protocol");
				}
			} else {
				ret = EProjectionProtocol.CASTPLUS;
			}

		}
		else if (mode == EProjectionMode.MEDIA_RESOURCE){
			// CastPlus和DLNA
			if (!(((castPlusDevice != null) && ((castPlusDevice.getCapability() & 0x10) != 0)))){
				if (dlnaDevice != null) {
					ret = EProjectionProtocol.DLNA_OVER_LAN;
				} else {
					logger.warn("DeviceInfo", "no matching app stream protocol");
				}
			} else {
				ret = EProjectionProtocol.CASTPLUS;
			}
		}
		else{
			logger.warn("DeviceInfo", "createProjectionProtocol invalid mode");
		}
		return ret;
	}

	public ProjectionDevice createProjectionDevice(){
		// Capability is recomputed from the present sources here, and the device type is copied
		// only from a CastPlus device.
		ProjectionDevice device = new ProjectionDevice(getDeviceName(), getDeviceId(), priority,
				 getCapability(), 0, projectionScene);
		if (castPlusDevice != null){
			device.setDeviceType(castPlusDevice.getDeviceType());
		}

		logger.debug("DeviceInfo", "createProjectionDevice priority:" + priority + ", capability:" + getCapability());
		return device;
	}

	/**
	 * Example: a Miracast display plus an audio-only DLNA sink gives 0x21 | 0x14 | 0x1000 =
	 * 0x1035. A CastPlus device of type 7 adds its own full capability; any other type adds only
	 * 0x20.
	 */
	public int getCapability(){
		int capability = 0x00000000;

		if (miracastDevice != null){
			capability |= 0x0021;// 1 | 1 << 5;
		}

		if (dlnaDevice != null){
			capability |= 0x0014;// 1 << 2 | 1 << 4;
			if (dlnaDevice.getSinkCapability() == 1){
				logger.debug("DeviceInfo", "DLNA sink only support audio in");
				capability |= 0x1000;
			}
		}

		if (appStreamDevice != null) {
			capability |= 0x40 | 0x20;
		}

		if (castPlusDevice != null) {
			// Use CastPlus device's type
			if (castPlusDevice.getDeviceType() == 7) {
				capability |= castPlusDevice.getCapability();
			} else {
				capability |= 0x20;
			}
		}


		return capability;
	}

	public final long getUpdateTime(){
		return updateTime;
	}

	public final void setUpdateTime(long updateTime){
		this.updateTime = updateTime;
	}

	public final String getMiracastId(){
		String id = "";
		if (miracastDevice != null) {
			id = miracastDevice.getDeviceId();
		}
		return id;
	}

	@Override
	public boolean equals(Object obj){
		return super.equals(obj);
	}

	public int getIconRes(){
		// Precedence is CastPlus, then Miracast, then DLNA; an entry with none of them gets the
		// desktop icon.
		return castPlusDevice != null ? R.drawable.ic_home_tv : miracastDevice != null ? R.drawable.ic_device_desktop : dlnaDevice != null ? R.drawable.ic_3rd_mirrortv : R.drawable.ic_device_desktop;
	}

	public int getTitleRes(){
		if (castPlusDevice != null || miracastDevice != null || appStreamDevice != null) {
			// desktop_name is returned only when both CastUtils flags are set; every other
			// non-DLNA case uses phone_name.
			if (CastUtils.isWfdPcMode) {
				if (CastUtils.isDesktopMode) {
					return R.string.desktop_name;
				} else {
					return R.string.phone_name;
				}
			} else {
				return R.string.phone_name;
			}
		} else if (dlnaDevice != null) {
			if (CastUtils.hasMusic4DlnaApp(AirSharingApplication.getAppContext())) {
				return R.string.dlna_name;
			}
			return R.string.dlnaph_name;
		} else {
			return R.string.phone_name;
		}

	}

	public final IRemoteDmrDevice getDmrDevice(){
		return dlnaDevice;
	}

	@Override
	public int hashCode(){
		return super.hashCode();
	}

	public final TorriNiaDevice getCastPlusDevice(){
		return castPlusDevice;
	}

	/**
	 * Get device id, Miracast device as first priority, then DLNA, CastPlus device last
	 *
	 * @return device id
	 */
	public String getDeviceId(){
		// Returns an empty string when none of the three sources is present; the app stream frame
		// is not consulted.
		if (miracastDevice != null) {
			return miracastDevice.getDeviceId();
		}
		if (dlnaDevice != null) {
			return dlnaDevice.getUDN();
		}
		if (castPlusDevice != null) {
			return castPlusDevice.getUuid();
		}
		return "";
	}

	public final String getDeviceName(){
		String name = "";

		// A Miracast entry is named by its getMacAddress value, and the order here (Miracast,
		// CastPlus, DLNA, app stream) differs from getDeviceId.
		if (miracastDevice != null) {
			name = miracastDevice.getMacAddress();
		} else if (castPlusDevice != null) {
			name = castPlusDevice.getName();
		} else if (dlnaDevice != null) {
			name = dlnaDevice.getName();
		} else if (appStreamDevice != null) {
			name = appStreamDevice.getName();
		}

		return name;
	}

	public final int getPriority(){
		return priority;
	}

	/**
	 * 获取device的投屏scene
	 * @return 投屏场景
	 */
	public int getProjectionScene(){
		return projectionScene;
	}

	public final String getDmrUdn(){
		String udn = "";
		if (dlnaDevice != null) {
			udn = dlnaDevice.getUDN();
		}
		return udn;
	}

	public final CommandFrame getAppStreamDevice(){
		return appStreamDevice;
	}

	public final MiracastDisplay getMiracastDevice(){
		return miracastDevice;
	}

	public final boolean isReady(){
		return ready;
	}

	public final boolean isDlnaOverP2p(){
		return dlnaDevice == null ? false : dlnaDevice.isDlnaOverP2p();
	}

	/**
	 * A renderer reached over the LAN is in the entry, so media can be pushed without starting DLNA
	 * over P2P first.
	 */
	public final boolean isWlanDlnaReady(){
		return dlnaDevice != null && !dlnaDevice.isDlnaOverP2p();
	}

	/**
	 * Whether a capability bit other than the DLNA ones (0x4 LAN, 0x8 P2P, 0x10 media, 0x1000
	 * audio only) is left, so the entry stays listed once its renderer is gone.
	 */
	public final boolean hasOtherCapability(){
		// Example: Miracast plus DLNA gives 0x35, which becomes 0x21 after masking, so the result
		// is true; DLNA alone gives 0x14, which becomes 0, so the result is false.
		return (getCapability() & ~0x101C) != 0;
	}

	public RemoteDeviceInfo(){
		// do nothing
	}

	public RemoteDeviceInfo(IRemoteDmrDevice dmrDevice){
		dlnaDevice = dmrDevice;
	}

	public RemoteDeviceInfo(MiracastDisplay miracastDevice){
		this.miracastDevice = miracastDevice;
	}

	public RemoteDeviceInfo(CommandFrame appStreamDevice){
		this.appStreamDevice = appStreamDevice;
	}

	public RemoteDeviceInfo(TorriNiaDevice castPlusDevice){
		this.castPlusDevice = castPlusDevice;
	}

	public final boolean isEmpty(){
		// The app stream frame is not checked, so an entry holding only one reports empty.
		return (dlnaDevice == null) && (miracastDevice == null) && (castPlusDevice == null);
	}

	public final boolean isCastPlus(){
		return castPlusDevice != null;
	}

	@Override
	public String toString(){
		return "DeviceInfo[ dmr:" + (dlnaDevice != null) + ", miracast:" + (miracastDevice != null)
				+ ", capability:" + getCapability() + ", dlnaOverP2p:" + ((dlnaDevice != null) && dlnaDevice.isDlnaOverP2p()) + ", projectionScene:" + projectionScene
				+ "]";
	}

	public final boolean isDmr(){
		return dlnaDevice != null;
	}

	public final boolean isMiracast(){
		return miracastDevice != null;
	}

	public final boolean isSameMiracastDevice(MiracastDisplay device){
		if (device == null) {
			return false;
		}

		// Delegates the comparison to MiracastDisplay.isSameDevice; false when this entry has no
		// display.
		return (miracastDevice != null) && (miracastDevice.isSameDevice(device));
	}

	public final boolean isSameDmrDevice(IRemoteDmrDevice device){
		logger.debug("DeviceInfo", "isTheSame dlnaDevice");
		if (device == null) {
			return false;
		}

		// Two renderers are the same when their UDN strings are equal.
		return (dlnaDevice != null) && dlnaDevice.getUDN().equals(device.getUDN());
	}

	public final boolean isAppStream(){
		return appStreamDevice != null;
	}

}
