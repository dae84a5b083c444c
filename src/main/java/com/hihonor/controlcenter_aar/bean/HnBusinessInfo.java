/*
 * Holds one business's switch state, connection status, management level and per-device connection
 * records on a local device, and parses a delimited device string into those records.
 * setConnectDeviceId passes the string to parseConnectDeviceInfo, which raises innerVersion to 2
 * when a status section is present. It then saves the old map values as the previous list before
 * refilling the map. keepStatusConsistent can then overwrite each device's status with the
 * business-wide status, depending on profileParseVersion and innerVersion. The level checks read
 * managementLevel as a single value when the profile version is null or "1.00", and as a bit set
 * otherwise.
 */
package com.hihonor.controlcenter_aar.bean;

import android.text.TextUtils;
import android.util.Log;

import zenravik.util.Logger;
import com.hihonor.controlcenter_aar.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Business state and connected devices of one business.
 */
public class HnBusinessInfo {
    private static final Logger LOG = Logger.getInstance();

    public static final String BID_CONTROL_CENTER = "DccControlCenter";

    public static final String BID_CONTROL_CENTER_V2 = "DccControlCenterV2";

    public static final String BID_FILE_CIRCULATION = "DccFileCirculation";

    public static final String BID_AET_SERVICE = "DccAETService";

    public static final String BID_FILE_SHARE = "DccFileShare";

    public static final String BID_HONOR_SHARE = "DccHonorShare";

    public static final String BID_MY_WATCH_PANEL = "DccMyWatchPanel";

    public static final String BID_PC_PAD_ACCOMPANYING = "DccPcPadAccompanying";

    public static final String BID_PC_TV_CAST = "DccPcTVCast";

    public static final String BID_PHONE_OR_PAD_MIRACAST = "DccPhoneOrPadMiracast";

    public static final String BID_PHONE_OR_PAD_CAST_PLUS = "DccPhoneOrPadCastPlus";

    public static final String BID_PHONE_PC_COLLABORATION = "DccPhonePcCollaboration";

    public static final String BID_PHONE_PAD_COLLABORATION = "DccPhonePadCollaboration";

    public static final String BID_REMOTE_CONTROLLER = "DccRemoteController";

    public static final String BID_SUPER_DESKTOP = "DccSuperDesktop";

    public static final String BID_SUPER_NOTIFICATION = "superNotification";

    public static final String BID_SUPER_HAND_OFF = "superHandoff";

    public static final String BID_SUPER_CALL = "superCall";

    public static final String BID_HN_COLLECT_SYNC = "hnCollectSync";

    public static final String BID_PRINT_SHARE = "printShare";

    public static final String BID_HN_NETWORK_SHARE = "HnNetworkShare";

    public static final String BID_VIRTUAL_COLLABORATION = "DccVirtualCollaboration";

    public static final String BID_SUPER_IO = "superIo";

    public static final String BID_CROSS_DEVICE_SERVICE_SHARE = "crossDeviceServiceShare";

    public static final String BID_CROSS_DEVICE_HARDWARE_SHARE = "crossDeviceHardwareShare";

    public static final String BID_CROSS_OCR_SCAN_SERVICE_SHARE = "crossOcrScanServiceShare";

    public static final String BID_PAD_OSD_CAST = "DccPadOsdCast";

    public static final String BID_PAD_SINK_MIRACAST = "DccPadSinkMiracast";

    public static final String BID_DCC_DFS = "DccDFS";

    public static final String BID_SUPER_NOTIFICATION_OSD_CAST = "DccSuperNotificationOsdCast";

    /**
     * Values for businessSwitch; isRunning and isConnecting both require BUSINESS_SWITCH_ON on top
     * of the status check.
     */
    public static final int BUSINESS_SWITCH_UNKNOWN = -1;

    public static final int BUSINESS_SWITCH_UNSUPPORTED = 0;

    public static final int BUSINESS_SWITCH_OFF = 1;

    public static final int BUSINESS_SWITCH_ON = 2;

    /**
     * Used both for the business-wide connectStatus and for each DeviceConnectionInfo status; only
     * CONNECTING arms the deadline in setConnectStatus.
     */
    public static final int CONNECT_STATUS_UNKNOWN = -1;

    public static final int CONNECT_STATUS_OFF = 0;

    public static final int CONNECT_STATUS_RUNNING = 1;

    public static final int CONNECT_STATUS_CONNECTING = 2;

    public static final int CONNECT_MODE_UNKNOWN = -1;

    public static final int CONNECT_MODE_ACCOMPANYING_MIRROR = 0;

    public static final int CONNECT_MODE_ACCOMPANYING_EXTEND = 1;

    public static final int CONNECT_MODE_ACCOMPANYING_SHARE = 2;

    public static final int LEVEL_UNKNOWN = -1;

    public static final int LEVEL_SCHEDULABLE = 0;

    public static final int LEVEL_DISPLAYABLE = 1;

    public static final int LEVEL_RECORD_ONLY = 2;

    public static final int PHYSICAL_CONNECT_TYPE_BLUETOOTH = 1;

    public static final int PHYSICAL_CONNECT_TYPE_WIFI_P2P = 2;

    public static final int PHYSICAL_CONNECT_TYPE_WLAN = 4;

    /**
     * Apart from ONEHOP (0 here, 1 below), each SUPPORT_CONNECT_TYPE value is double the matching
     * BUSINESS_CONNECT_TYPE value, for example MAGICLINK 1 versus 2 and EASY_MAGICLINK 16 versus
     * 32.
     */
    public static final int BUSINESS_CONNECT_TYPE_ONEHOP = 0;

    public static final int BUSINESS_CONNECT_TYPE_MAGICLINK = 1;

    public static final int BUSINESS_CONNECT_TYPE_OTHER = 2;

    public static final int BUSINESS_CONNECT_TYPE_INTERNET = 4;

    public static final int BUSINESS_CONNECT_TYPE_PRINT_CONNECT = 8;

    public static final int BUSINESS_CONNECT_TYPE_EASY_MAGICLINK = 16;

    public static final int SUPPORT_CONNECT_TYPE_UNKNOWN = -1;

    public static final int SUPPORT_CONNECT_TYPE_ONEHOP = 1;

    public static final int SUPPORT_CONNECT_TYPE_MAGICLINK = 2;

    public static final int SUPPORT_CONNECT_TYPE_OTHER = 4;

    public static final int SUPPORT_CONNECT_TYPE_INTERNET = 8;

    public static final int SUPPORT_CONNECT_TYPE_PRINT_CONNECT = 16;

    public static final int SUPPORT_CONNECT_TYPE_EASY_MAGICLINK = 32;

    public static final int SUPPORT_CONNECT_TYPE_NO_PRIORITY = -2;

    public static final String TAG = "HnBusinessInfo";

    /**
     * Volatile so a write from one thread is seen by readers on others without locking; it is only
     * read and written through its accessor pair.
     */
    private volatile boolean isCreatedByPropertyChanged = false;

    private final String businessId;

    private final String localDeviceId;

    /**
     * Starts at 0 and is raised only by upgradeInnerVersion, to 1 after a device string without a
     * status section and to 2 after one with it; keepStatusConsistent treats below 2 as "device
     * statuses were never supplied".
     */
    private int innerVersion;

    private String packageName;

    private int businessSwitch;

    private int connectStatus;

    private String connectMode;

    /**
     * A negative value makes every level check (schedulable, displayable, record-only) return
     * false before the profile version is looked at.
     */
    private int managementLevel;

    private int physicalConnectType;

    private int businessConnectType;

    private int supportConnectType;

    private int dccAccess;

    private boolean isLaunchedByControlCenter;

    private List remoteDeviceTypeSupported;

    private int maxConnectDeviceNum;

    /**
     * Raw map from device id to DeviceConnectionInfo; the primary constructor makes it a
     * ConcurrentHashMap, the deprecated one a HashMap, and setConnectDeviceId refills it in place
     * rather than replacing it.
     */
    private Map connectDeviceIdMap;

    /**
     * Set by setConnectDeviceId to a list of the map's values from just before the refill; it
     * holds the same info objects, not copies, and stays null until the first call.
     */
    private List previousConnectionInfoList;

    /**
     * Wall-clock milliseconds 30000 ms after the last switch to CONNECTING, or 0 for any other
     * status.
     */
    private long connectingStatusInvalidTime;

    /**
     * Bit mask tested by isPreferredDevice against a product type's index.
     */
    private int preferredDeviceType;

    private List conflictSvcList;

    private List requiredSvcList;

    private String businessName;

    /**
     * Kept as text; null or "1.00" selects the single-value level rules, and
     * getProfileParseVersionNum parses it for the 3.0 threshold in keepStatusConsistent.
     */
    private String profileParseVersion;

    /**
     * Starts every state as unknown, allows up to 99 devices and uses a concurrent device map;
     * innerVersion stays 0 and profileParseVersion null, so the old level rules apply until a
     * version is set.
     */
    public HnBusinessInfo(String businessId, String localDeviceId) {
        this.businessId = businessId;
        this.localDeviceId = localDeviceId;
        this.businessSwitch = BUSINESS_SWITCH_UNKNOWN;
        this.connectStatus = CONNECT_STATUS_UNKNOWN;
        this.managementLevel = LEVEL_UNKNOWN;
        this.maxConnectDeviceNum = 99;
        this.connectDeviceIdMap = new ConcurrentHashMap();
        this.previousConnectionInfoList = null;
        this.remoteDeviceTypeSupported = new ArrayList<>();
    }

    /**
     * Unlike the primary constructor, the device map here is a plain HashMap and the
     * connectDeviceId argument is not read; supported remote types come from the bit mask instead
     * of a list.
     */
    @Deprecated
    public HnBusinessInfo(String businessId, String packageName, String localDeviceId, String businessName,
            int businessSwitch, int connectStatus, String connectMode, int managementLevel, int physicalConnectType,
            int businessConnectType, boolean isLaunchedByControlCenter, int remoteDeviceTypeSupportedBit,
            int maxConnectDeviceNum, List connectDeviceId, int dccAccess, int supportConnectType) {
        this.businessId = businessId;
        this.packageName = packageName;
        this.localDeviceId = localDeviceId;
        this.businessName = businessName;
        this.businessSwitch = businessSwitch;
        this.connectStatus = connectStatus;
        this.connectMode = connectMode;
        this.managementLevel = managementLevel;
        this.physicalConnectType = physicalConnectType;
        this.businessConnectType = businessConnectType;
        this.isLaunchedByControlCenter = isLaunchedByControlCenter;
        this.dccAccess = dccAccess;
        this.supportConnectType = supportConnectType;
        this.maxConnectDeviceNum = maxConnectDeviceNum;
        this.connectDeviceIdMap = new HashMap();
        this.remoteDeviceTypeSupported = new ArrayList();
        // Clears the list made on the previous line, then adds each product type whose index
        // shares a bit with the mask.
        setRemoteDeviceTypeSupportedByBit(remoteDeviceTypeSupportedBit);
    }

    /**
     * Trims before parsing, so " 1" gives 1, while "x" logs and gives -1 (CONNECT_STATUS_UNKNOWN);
     * callers pass pieces of String.split, which are never null.
     */
    private Integer convertStrToInt(String statusStr) {
        try {
            return Integer.parseInt(statusStr.trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "parse int e: " + statusStr);
            return Integer.valueOf(CONNECT_STATUS_UNKNOWN);
        }
    }

    /**
     * Keeps first-seen order and drops empty pieces and repeats, so "a;;b;a" gives [a, b]; null or
     * empty input gives a new empty list. The separator is a regular expression for String.split.
     */
    private List convertStrToList(String str, String separator) {
        if (TextUtils.isEmpty(str)) {
            return new ArrayList();
        }
        String[] arr = str.split(separator);
        List difNoRepeatList = new ArrayList();
        for (String tmp : arr) {
            if (!TextUtils.isEmpty(tmp) && !difNoRepeatList.contains(tmp)) {
                difNoRepeatList.add(tmp);
            }
        }
        return difNoRepeatList;
    }

    // Parses "devId;devId;status:s,s;role:r,r" into connection infos keyed by device id.
    private Map parseConnectDeviceInfo(String connectDeviceInfo) {
        // Empty input returns early and leaves innerVersion unchanged.
        if (TextUtils.isEmpty(connectDeviceInfo)) {
            return new HashMap();
        }
        String statusTage = "status:";
        String roleTage = "role:";
        String status = null;
        String role = null;
        String deviceIdsInfo = connectDeviceInfo;
        int roleIndex = -1;
        // The tag is found in a lowercased copy, so "STATUS:" also matches; the index is then
        // applied to the original string.
        int statusIndex = connectDeviceInfo.toLowerCase(Locale.US).indexOf(statusTage);
        // A tag at index 0 is not taken as a status section, so "status:1" becomes one device id
        // as a whole.
        if (statusIndex > 0) {
            // The status value runs to the next ';' after the tag, or to the end of the string.
            int splitIndex = connectDeviceInfo.indexOf(";", statusIndex);
            if (splitIndex > statusIndex) {
                status = connectDeviceInfo.substring(statusIndex + statusTage.length(), splitIndex);
            } else {
                status = connectDeviceInfo.substring(statusIndex + statusTage.length());
            }
            // Device ids are everything before the character preceding the tag: for
            // "A;B;status:1,2;role:source,sink" the tag is at 4, giving ids "A;B", status "1,2"
            // and role "source,sink".
            deviceIdsInfo = connectDeviceInfo.substring(0, statusIndex - 1);
            // Role is looked for only after a status tag; without a status section a "role:" part
            // stays in the id text and becomes a device id.
            roleIndex = connectDeviceInfo.toLowerCase(Locale.US).indexOf(roleTage, statusIndex);
        }
        if (roleIndex > 0) {
            int splitIndex2 = connectDeviceInfo.indexOf(";", roleIndex);
            if (splitIndex2 > roleIndex) {
                role = connectDeviceInfo.substring(roleIndex + roleTage.length(), splitIndex2);
            } else {
                role = connectDeviceInfo.substring(roleTage.length() + roleIndex);
            }
        }
        // String.split drops trailing empty pieces, so a string of only separators such as ";;"
        // gives an empty array and an empty map.
        String[] arry = deviceIdsInfo.split(";");
        if (arry == null || arry.length == 0) {
            LOG.warn(TAG, "parseCntDevInfo, status: " + status + ", role: " + role);
            return new HashMap();
        }
        Integer[] deviceStatusArry = null;
        // Any non-empty status section raises innerVersion to 2 even if some values fail to parse
        // (they become -1); otherwise it is raised to 1.
        if (!TextUtils.isEmpty(status)) {
            String[] strgArry = status.split(",");
            deviceStatusArry = new Integer[strgArry.length];
            for (int i = 0; i < strgArry.length; i++) {
                deviceStatusArry[i] = convertStrToInt(strgArry[i]);
            }
            upgradeInnerVersion(2);
        } else {
            upgradeInnerVersion(1);
        }
        String[] roleArry = null;
        if (!TextUtils.isEmpty(role)) {
            roleArry = role.split(",");
        }
        Map connectInfomap = new HashMap();
        String deviceIds = "";
        // Statuses and roles match ids by position, and empty ids still use up a position:
        // "A;;B;status:1,2,3" gives A status 1 and B status 3. Ids with no matching entry keep
        // status -1 and role "unknown".
        for (int i2 = 0; i2 < arry.length; i2++) {
            DeviceConnectionInfo info = new DeviceConnectionInfo();
            if (!TextUtils.isEmpty(arry[i2])) {
                info.setDeviceId(arry[i2]);
                if (deviceStatusArry != null && i2 < deviceStatusArry.length) {
                    info.setStatus(deviceStatusArry[i2].intValue());
                }
                if (roleArry != null && i2 < roleArry.length && !TextUtils.isEmpty(roleArry[i2])) {
                    info.setRole(roleArry[i2].trim());
                }
                // A repeated id overwrites the earlier record, so the last position wins.
                connectInfomap.put(info.getDeviceId(), info);
                // Ids reach the log only through AppUtils.getPrivacyPrint.
                deviceIds = deviceIds + AppUtils.getPrivacyPrint(info.getDeviceId()) + ";";
            }
        }
        LOG.warn(TAG, "parseCntDevInfo, devId: " + deviceIds + " status: " + status + "; role: " + role);
        return connectInfomap;
    }

    /**
     * Only raises the value, so once a status section has been seen innerVersion stays 2 after
     * later strings without one.
     */
    private void upgradeInnerVersion(int version) {
        if (version > this.innerVersion) {
            this.innerVersion = version;
        }
    }

    /**
     * Identity is businessId, localDeviceId and packageName only, so switch, status and devices do
     * not affect it; businessId and localDeviceId must be non-null on this side or equals throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass() || !(o instanceof HnBusinessInfo)) {
            return false;
        }
        HnBusinessInfo that = (HnBusinessInfo) o;
        if (!this.businessId.equals(that.businessId) || !this.localDeviceId.equals(that.localDeviceId)
                || !Objects.equals(this.packageName, that.packageName)) {
            return false;
        }
        return true;
    }

    public int getBusinessConnectType() {
        return this.businessConnectType;
    }

    public String getBusinessId() {
        return this.businessId;
    }

    public String getBusinessName() {
        return this.businessName;
    }

    public int getBusinessSwitch() {
        return this.businessSwitch;
    }

    public List getConflictSvcList() {
        return this.conflictSvcList;
    }

    /**
     * Joins the map keys with ';' in map iteration order and drops the trailing ';'; an empty map
     * gives "".
     */
    @Deprecated
    public String getConnectDeviceId() {
        String deviceids = "";
        for (Object key : this.connectDeviceIdMap.keySet()) {
            deviceids = deviceids + (String) key + ";";
        }
        return deviceids.endsWith(";") ? deviceids.substring(0, deviceids.length() - 1) : deviceids;
    }

    /**
     * Returns the map's live key-set view, so later map changes show through it and removing from
     * it removes records.
     */
    public Set getConnectDeviceIdSet() {
        if (this.connectDeviceIdMap == null) {
            return new HashSet();
        }
        return this.connectDeviceIdMap.keySet();
    }

    public String getConnectMode() {
        return this.connectMode;
    }

    public int getConnectStatus() {
        return this.connectStatus;
    }

    public long getConnectingStatusInvalidTime() {
        return this.connectingStatusInvalidTime;
    }

    /**
     * Null for an empty id or when there is no record for it.
     */
    public DeviceConnectionInfo getConnectionInfo(String devId) {
        if (!TextUtils.isEmpty(devId) && this.connectDeviceIdMap != null && !this.connectDeviceIdMap.isEmpty()) {
            return (DeviceConnectionInfo) this.connectDeviceIdMap.get(devId);
        }
        return null;
    }

    public int getDccAccess() {
        return this.dccAccess;
    }

    /**
     * A new list on each call, but it holds the same info objects as the map.
     */
    public List getDeviceConnectionInfoList() {
        if (this.connectDeviceIdMap == null) {
            return new ArrayList();
        }
        List infoList = new ArrayList();
        infoList.addAll(this.connectDeviceIdMap.values());
        return infoList;
    }

    public String getLocalDeviceId() {
        return this.localDeviceId;
    }

    public int getManagementLevel() {
        return this.managementLevel;
    }

    public int getMaxConnectDeviceNum() {
        return this.maxConnectDeviceNum;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getPhysicalConnectType() {
        return this.physicalConnectType;
    }

    public int getPreferredDeviceType() {
        return this.preferredDeviceType;
    }

    public List getPreviousConnectionInfoList() {
        return this.previousConnectionInfoList;
    }

    public String getProfileParseVersion() {
        return this.profileParseVersion;
    }

    /**
     * "3.00" gives 3.0f and null or empty gives 0.0f; non-numeric text throws
     * NumberFormatException out of this method.
     */
    public float getProfileParseVersionNum() {
        if (TextUtils.isEmpty(this.profileParseVersion)) {
            return 0.0f;
        }
        return Float.parseFloat(this.profileParseVersion);
    }

    public List getRemoteDeviceTypeSupported() {
        return this.remoteDeviceTypeSupported;
    }

    public List getRequiredSvcList() {
        return this.requiredSvcList;
    }

    public int getSupportConnectType() {
        return this.supportConnectType;
    }

    /**
     * Hashes the same three fields equals compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.businessId, this.localDeviceId, this.packageName});
    }

    public boolean isConnectDeviceIdMapEmpty() {
        if (this.connectDeviceIdMap == null) {
            return true;
        }
        return this.connectDeviceIdMap.isEmpty();
    }

    /**
     * Old profiles: call type 1 is true only when the level equals 0, and other types are false.
     * Newer profiles: type 1 tests bit 8 and type 2 tests bit 1024, so level 1032 passes both and
     * level 8 passes only type 1.
     */
    public boolean isConnectSchedulable(int profileCallType) {
        if (this.managementLevel < 0) {
            LOG.error(TAG, "get managementLevel error, return !");
            return false;
        } else if (this.profileParseVersion == null || "1.00".equals(this.profileParseVersion)) {
            if (profileCallType == 1) {
                return this.managementLevel == 0;
            } else {
                LOG.warn(TAG,
                        "profile version: " + this.profileParseVersion + " scheduleType:" + profileCallType + " is not ConnectSchedulable, return!");
                return false;
            }
        } else if (profileCallType == 1) {
            return 8 == (this.managementLevel & 8);
        } else {
            if (profileCallType == 2) {
                return 1024 == (this.managementLevel & 1024);
            }
            LOG.warn(TAG, "isConnectSchedulable, input data error, return false");
            return false;
        }
    }

    /**
     * True for a record in any status, including off or unknown; on the ConcurrentHashMap a null
     * id throws instead of returning false.
     */
    public boolean isConnectWithDevice(String deviceId) {
        if (this.connectDeviceIdMap == null || !this.connectDeviceIdMap.containsKey(deviceId)) {
            return false;
        }
        return true;
    }

    /**
     * True only when the device's own status is CONNECT_STATUS_RUNNING, whatever the business-wide
     * status is.
     */
    public boolean isConnectedWithDevice(String deviceId) {
        if (this.connectDeviceIdMap == null) {
            return false;
        }
        DeviceConnectionInfo info = (DeviceConnectionInfo) this.connectDeviceIdMap.get(deviceId);
        if (info == null) {
            return false;
        }
        if (info.getStatus() == CONNECT_STATUS_RUNNING) {
            return true;
        }
        return false;
    }

    /**
     * Business-wide only; it ignores device records and does not compare
     * connectingStatusInvalidTime with the clock.
     */
    public boolean isConnecting() {
        return this.businessSwitch == BUSINESS_SWITCH_ON && this.connectStatus == CONNECT_STATUS_CONNECTING;
    }

    public boolean isConnectingWithDevice(String deviceId) {
        if (this.connectDeviceIdMap == null) {
            return false;
        }
        DeviceConnectionInfo info = (DeviceConnectionInfo) this.connectDeviceIdMap.get(deviceId);
        if (info == null) {
            return false;
        }
        if (info.getStatus() == CONNECT_STATUS_CONNECTING) {
            return true;
        }
        return false;
    }

    public boolean isCreatedByPropertyChanged() {
        return this.isCreatedByPropertyChanged;
    }

    /**
     * Old profiles use the same rule as isConnectSchedulable (type 1 and level 0); newer ones test
     * bit 4 for type 1 and bit 512 for type 2.
     */
    public boolean isDisconnectSchedulable(int profileCallType) {
        if (this.managementLevel < 0) {
            LOG.error(TAG, "get managementLevel error, return !");
            return false;
        } else if (this.profileParseVersion == null || "1.00".equals(this.profileParseVersion)) {
            if (profileCallType == 1) {
                return this.managementLevel == 0;
            } else {
                LOG.warn(TAG, "profile version: " + this.profileParseVersion + " scheduleType:" + profileCallType
                        + " is not DisconnectSchedulable, return!");
                return false;
            }
        } else if (profileCallType == 1) {
            return 4 == (this.managementLevel & 4);
        } else {
            if (profileCallType == 2) {
                return 512 == (this.managementLevel & 512);
            }
            LOG.warn(TAG, "isDisconnectSchedulable, input data error, return false");
            return false;
        }
    }

    /**
     * Old profiles: type 1 and a level equal to 1. Newer ones: bit 2 for type 1 and bit 256 for
     * type 2, so level 258 is displayable for both.
     */
    public boolean isDisplayable(int profileCallType) {
        if (this.managementLevel < 0) {
            LOG.error(TAG, "get managementLevel error, return!");
            return false;
        } else if (this.profileParseVersion == null || "1.00".equals(this.profileParseVersion)) {
            if (profileCallType == 1) {
                return this.managementLevel == 1;
            } else {
                LOG.warn(TAG, "profile version: " + this.profileParseVersion + " scheduleType:" + profileCallType
                        + " is not displayable, return!");
                return false;
            }
        } else if (profileCallType == 1) {
            return 2 == (this.managementLevel & 2);
        } else {
            if (profileCallType == 2) {
                return 256 == (this.managementLevel & 256);
            }
            LOG.warn(TAG, "isDisplayable, input data error, return false");
            return false;
        }
    }

    public boolean isLaunchedByControlCenter() {
        return this.isLaunchedByControlCenter;
    }

    /**
     * Every bit of the type's index must be set: mask 6 matches index 2 but not index 1. A type
     * whose index is 0 always matches, and a null type throws.
     */
    public boolean isPreferredDevice(HnDeviceProductType deviceType) {
        return (this.preferredDeviceType & deviceType.getIndex()) == deviceType.getIndex();
    }

    /**
     * Level 2 in the old profile. For newer profiles, call type 2 tests bit 128, while call type 1
     * tests bit 1.
     */
    public boolean isRecordOnly(int profileCallType) {
        if (this.managementLevel < 0) {
            LOG.error(TAG, "get managementLevel error, return !");
            return false;
        } else if (this.profileParseVersion == null || "1.00".equals(this.profileParseVersion)) {
            if (profileCallType == 1) {
                return this.managementLevel == 2;
            } else {
                LOG.warn(TAG, "profile version: " + this.profileParseVersion + " scheduleType:" + profileCallType
                        + " is not RecordOnly, return!");
                return false;
            }
        } else if (profileCallType == 1) {
            return 1 == (this.managementLevel & 1);
        } else {
            if (profileCallType == 2) {
                return 128 == (this.managementLevel & 128);
            }
            LOG.warn(TAG, "isDisplayable, input data error, return false");
            return false;
        }
    }

    public boolean isRunning() {
        return this.businessSwitch == BUSINESS_SWITCH_ON && this.connectStatus == CONNECT_STATUS_RUNNING;
    }

    /**
     * check only logs device records whose status differs from a running or off business status,
     * and changes nothing. sync overwrites every device status with the business status when the
     * parsed version is below 3.0 (null or empty counts as 0) or innerVersion is below 2. For
     * example, "2.00" overwrites, while "3.00" with innerVersion 2 keeps per-device statuses.
     */
    public void keepStatusConsistent(boolean sync, boolean check) {
        if (check) {
            int i = this.connectStatus;
            if (i == CONNECT_STATUS_RUNNING || i == CONNECT_STATUS_OFF) {
                for (DeviceConnectionInfo info : (Collection<DeviceConnectionInfo>) this.connectDeviceIdMap.values()) {
                    if (info.getStatus() != this.connectStatus) {
                        LOG.error(TAG, "inconsistent STATUS(" + AppUtils.getPrivacyPrint(this.localDeviceId) + "_"
                                + this.businessId + "): " + this.connectStatus + ", status(" + AppUtils.getPrivacyPrint(info.getDeviceId()) + "): "
                                + info.getStatus());
                    }
                }
            }
        }
        if (sync && (getProfileParseVersionNum() < 3.0f || this.innerVersion < 2)) {
            for (DeviceConnectionInfo info2 : (Collection<DeviceConnectionInfo>) this.connectDeviceIdMap.values()) {
                info2.setStatus(this.connectStatus);
                LOG.info(
                        TAG, AppUtils.getPrivacyPrint(this.localDeviceId) + "_" + this.businessId + ", update cntedDev: "
                                + AppUtils.getPrivacyPrint(info2.getDeviceId()) + ", status: " + this.connectStatus);
            }
        }
    }

    public void setBusinessConnectType(int businessConnectType) {
        this.businessConnectType = businessConnectType;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setBusinessSwitch(int businessSwitch) {
        this.businessSwitch = businessSwitch;
    }

    /**
     * Stores a new list of unique, non-empty ';'-separated names; null or empty input gives an
     * empty list.
     */
    public void setConflictSvc(String conflictSvcStr) {
        this.conflictSvcList = convertStrToList(conflictSvcStr, ";");
    }

    /**
     * Parsing runs first, so innerVersion is updated even though the map is then refilled. The
     * previous values are copied out before clear(), because clearing would otherwise lose them.
     * The returned map is the parsed HashMap, whose info objects are the same ones now in the
     * field map.
     */
    public Map setConnectDeviceId(String connectDeviceInfo) {
        Map infoMap = parseConnectDeviceInfo(connectDeviceInfo);
        if (this.connectDeviceIdMap == null) {
            this.connectDeviceIdMap = new ConcurrentHashMap();
        } else {
            this.previousConnectionInfoList = new ArrayList(this.connectDeviceIdMap.values());
            this.connectDeviceIdMap.clear();
        }
        if (infoMap != null) {
            this.connectDeviceIdMap.putAll(infoMap);
        }
        return infoMap;
    }

    public void setConnectMode(String connectMode) {
        this.connectMode = connectMode;
    }

    /**
     * Each call with CONNECTING pushes the deadline to now plus 30000 ms, and any other status
     * resets it to 0.
     */
    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
        if (connectStatus == CONNECT_STATUS_CONNECTING) {
            this.connectingStatusInvalidTime = System.currentTimeMillis() + 30000;
        } else {
            this.connectingStatusInvalidTime = 0;
        }
    }

    public void setCreatedByPropertyChanged(boolean isCreatedByPropertyChanged) {
        this.isCreatedByPropertyChanged = isCreatedByPropertyChanged;
    }

    public void setDccAccess(int dccAccess) {
        this.dccAccess = dccAccess;
    }

    public void setLaunchedByControlCenter(boolean launchedByControlCenter) {
        this.isLaunchedByControlCenter = launchedByControlCenter;
    }

    public void setManagementLevel(int managementLevel) {
        this.managementLevel = managementLevel;
    }

    public void setMaxConnectDeviceNum(int maxConnectDeviceNum) {
        this.maxConnectDeviceNum = maxConnectDeviceNum;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPhysicalConnectType(int physicalConnectType) {
        this.physicalConnectType = physicalConnectType;
    }

    public void setPreferredDeviceType(int preferredDeviceType) {
        this.preferredDeviceType = preferredDeviceType;
    }

    public void setProfileParseVersion(String profileParseVersion) {
        this.profileParseVersion = profileParseVersion;
    }

    /**
     * Stores the given list itself, so a later setRemoteDeviceTypeSupportedByBit clears and
     * refills that caller's list.
     */
    public void setRemoteDeviceTypeSupported(List remoteDeviceTypeSupported) {
        this.remoteDeviceTypeSupported = remoteDeviceTypeSupported;
    }

    /**
     * Adds types in the order HnDeviceProductType.values() returns them; a mask of 0 leaves the
     * list empty.
     */
    public void setRemoteDeviceTypeSupportedByBit(int bit) {
        if (this.remoteDeviceTypeSupported == null) {
            this.remoteDeviceTypeSupported = new ArrayList();
        } else {
            this.remoteDeviceTypeSupported.clear();
        }
        HnDeviceProductType[] arry = HnDeviceProductType.values();
        for (int i = 0; i < arry.length; i++) {
            if ((bit & arry[i].getIndex()) != 0) {
                this.remoteDeviceTypeSupported.add(arry[i]);
            }
        }
    }

    /**
     * Same parsing as setConflictSvc: unique, non-empty ';'-separated names.
     */
    public void setRequiredSvc(String requiredSvcStr) {
        this.requiredSvcList = convertStrToList(requiredSvcStr, ";");
    }

    public void setSupportConnectType(int supportConnectType) {
        this.supportConnectType = supportConnectType;
    }

    /**
     * Compact form without the local device id; each device entry ends with ", ", including the
     * last one before "]", and ids are passed through getPrivacyPrint.
     */
    public String toSimpleString() {
        String devInfos = "[";
        for (DeviceConnectionInfo info : (Collection<DeviceConnectionInfo>) this.connectDeviceIdMap.values()) {
            devInfos = devInfos + AppUtils.getPrivacyPrint(info.getDeviceId()) + "-" + info.getStatus() + "-"
                    + info.getRole() + ", ";
        }
        String devInfos2 = devInfos + "]";
        return "Bs{" + this.businessId + ", swi=" + this.businessSwitch + ", sta=" + this.connectStatus + ", md="
                + this.connectMode + ", man=" + this.managementLevel + ", con=" + devInfos2 + ", rmtSpt="
                + this.remoteDeviceTypeSupported + ", bConTp=" + this.businessConnectType + ", sConTp="
                + this.supportConnectType + "}";
    }

    /**
     * Drops the final ", " of the device list, so two devices print as "[x-1-source, y-1-sink]";
     * it shows the physical connect type rather than the supported one.
     */
    @Override
    public String toString() {
        String devInfos = "[";
        for (DeviceConnectionInfo info : (Collection<DeviceConnectionInfo>) this.connectDeviceIdMap.values()) {
            devInfos = devInfos + AppUtils.getPrivacyPrint(info.getDeviceId()) + "-" + info.getStatus() + "-"
                    + info.getRole() + ", ";
        }
        String devInfos2 = (devInfos.length() <= 2 || !devInfos.endsWith(", ")) ? devInfos
                : devInfos.substring(0, devInfos.length() - 2);
        String devInfos3 = devInfos2 + "]";
        return "BusiInfo{" + "BID=" + this.businessId + ", devId=" + AppUtils.getPrivacyPrint(this.localDeviceId)
                + ", switch=" + this.businessSwitch + ", status=" + this.connectStatus + ", mode=" + this.connectMode
                + ", manage=" + this.managementLevel + ", connectDevice=" + devInfos3 + ", remoteSupport="
                + this.remoteDeviceTypeSupported + ", bConType=" + this.businessConnectType + ", pConType="
                + this.physicalConnectType + '}';
    }

    /**
     * Per-device record that starts with status -1 (unknown) and role "unknown" until the parser
     * or setters fill it in.
     */
    public static class DeviceConnectionInfo {

        private String deviceId;

        private int status = HnBusinessInfo.CONNECT_STATUS_UNKNOWN;

        private String role = "unknown";

        /**
         * This overloads rather than overrides Object.equals, so collections and Objects.equals
         * still compare by identity. A record with an empty id never equals anything, and a null
         * role on this side throws.
         */
        public boolean equals(DeviceConnectionInfo src) {
            if (src == null || TextUtils.isEmpty(this.deviceId) || !this.deviceId.equals(src.getDeviceId())
                    || this.status != src.getStatus() || !this.role.equals(src.getRole())) {
                return false;
            }
            return true;
        }

        /**
         * Copies field by field into a new record; the strings are immutable, so sharing them is
         * harmless.
         */
        public DeviceConnectionInfo getCopy() {
            DeviceConnectionInfo info = new DeviceConnectionInfo();
            info.setDeviceId(this.deviceId);
            info.setStatus(this.status);
            info.setRole(this.role);
            return info;
        }

        public String getDeviceId() {
            return this.deviceId;
        }

        public String getRole() {
            return this.role;
        }

        public int getStatus() {
            return this.status;
        }

        /**
         * Exact, case-sensitive match; the parser trims roles but does not lowercase them, so
         * "Sink" is neither sink nor source.
         */
        public boolean isSink() {
            return TextUtils.equals("sink", this.role);
        }

        public boolean isSource() {
            return TextUtils.equals("source", this.role);
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
